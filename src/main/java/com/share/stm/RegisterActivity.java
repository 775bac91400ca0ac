/*
 * Registration screen: it collects the sign-up form, checks it, and sends a GET sign-up request
 * through a lazily created Volley queue. On success it logs the user into Applozic chat and opens
 * a one-time-code dialog, whose check-and-register request leads to a welcome popup and an
 * automatic login. The country, gender and ID type are picked first through listeners that fill
 * shared fields (countryNameAndCodeStr, countryCodeStr, genderStr, idTypeNameStr), and
 * doValidations then reads the text fields. ID-proof images come from the gallery or the camera
 * and are saved under the external "STM" folder, which is wiped in onCreate; when any were saved,
 * sendEmail mails them once registration succeeds.
 */
package com.share.stm;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.method.PasswordTransformationMethod;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.applozic.mobicomkit.uiwidgets.ApplozicSetting;
import com.share.mail.ErrorEmailTask;
import com.share.mail.GMail;
import com.share.mail.MailExceptionTask;
import com.share.mail.SendMailTask;
import com.share.validation.ErrorProcessTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements OnClickListener {

	EditText nameEditTv, eMailEditTv, mobileNumberEditTv, idProofEditTv, passwordEditTv, occupationEt;
	TextView maleBtnTv, femaleBtnTv, iAgreeTv, tAndcTvBtn, idProofSelectTv, signInTvBtn, uploadIdProofTv, showPasswdTvBtn;
	TextView selectedIdCardTv, ageGroupTvSpinner, occupationTvSpinner;
	View occupation_line;
	FrameLayout dobFrameLyt, occFlyt;
	CheckBox tcCheckView;
	ProgressBar registerProgessBar;
	/**
	 * idProofNumberStr holds the ID number with spaces stripped and becomes "NA" when left empty
	 * at sign-up; ageGroupStr and occStr follow the two spinners and are "" while the "-- Select
	 * --" placeholder is shown.
	 */
	String idProofNumberStr = "", ageGroupStr = "", occStr = "";
	/**
	 * Child index in the ID-type radio group to re-check when the dialog is reopened, or -1 when
	 * nothing is to be restored.
	 */
	int raidoBtnPosition = -1;
	Button signUpBtn;
	ImageView backImgViewBtn;
	AutoCompleteTextView countryCodeAutoTv, cityAutoText;
	ArrayAdapter countryCodesAdapter;
	Spinner ageGroupSpinner, occupationSpinner, countrySpinner;
	private Uri fileUri;
	/**
	 * Static so that the static getOutputMediaFile can use it in the camera file name; it also
	 * prefixes every saved image and the mail subject.
	 */
	static String idTypeNameStr = "";
	/**
	 * Filled by doValidations, except imeiStr (set in doSignUpTask) and cityNameStr (also set by a
	 * city pick); the later requests, the chat login and the auto-login intent read them, so
	 * sign-up must run first.
	 */
	String nameStr = "", emailStr, cityNameStr = "", mobileStr, passwdStr, imeiStr = null;
	private String android_id;
	/**
	 * imagesCount counts the ID images saved this session; it numbers the saved files and decides
	 * whether the images are mailed and what sendmail flag goes to the server.
	 */
	int imagesCount = 0, height, width;
	String genderStr = null;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor mEditor;
	/**
	 * The "first time" flags keep the spinners' first automatic selection callback from showing a
	 * warning toast; photoupLoadNow is set when the user stops adding photos with at least one
	 * saved.
	 */
	boolean isCityClickFirstTime = true, isAgeGrpClickFirstTime = true, isFirstTime = true, photoupLoadNow = false;
	String auto_citystr = "";
	/**
	 * Current city suggestions, replaced on the UI thread by AutoPlacesAdapter.publishResults and
	 * read by its getCount and getItem.
	 */
	ArrayList resultList;
	/**
	 * Kept as a field so the submit and skip handlers and processRegistrationCompleteResult can
	 * dismiss the same dialog.
	 */
	AlertDialog otpDialog;
	/**
	 * countryNameAndCodeStr holds a whole adapter entry of the form "Name (+code)"; for an entry
	 * "Country (+44)", countryCodeStr becomes "+44", the text between the brackets.
	 */
	String countryNameAndCodeStr = "", countryCodeStr = "";
	boolean isCountryFirstTime = true;
	String lclOccStr ="UNKNOWN";
	/**
	 * Created on first use by any of the three requests in this class and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the framework rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		// Shows the keyboard at start and resizes the layout so the focused field stays above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The sign-up request later reads the "gcmkey" preference from "userData" and sends "NA"
        // when it is missing.
        Intent regIntent = new Intent(this, RegistrationIntentService.class);
        startService(regIntent);


		// Clearing contents in storage folder
		File rootPath = new File(Environment.getExternalStorageDirectory(), "STM");
		// Clears images left by earlier runs. File numbering restarts at 1 with imagesCount, and
		// sendEmail works from this folder, so stale files would mix with new ones.
		if (rootPath.exists()) {
			deleteDir(rootPath);
		}
		sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
		occFlyt = (FrameLayout) findViewById(R.id.register_occ_flyt_id);
		occupationEt = (EditText) findViewById(R.id.occupation_edttxt_id);
		nameEditTv = (EditText) findViewById(R.id.name_id);
		dobFrameLyt = (FrameLayout) findViewById(R.id.dob_age_group_layout_id);
		eMailEditTv = (EditText) findViewById(R.id.email_id);
		mobileNumberEditTv = (EditText) findViewById(R.id.phone_id);
		passwordEditTv = (EditText) findViewById(R.id.password_id);
		showPasswdTvBtn = (TextView) findViewById(R.id.showpasswd_btn_id);
		maleBtnTv = (TextView) findViewById(R.id.male_btn_tv_id);
		femaleBtnTv = (TextView) findViewById(R.id.female_btn_tv_id);
		tcCheckView = (CheckBox) findViewById(R.id.tc_chxbox_id);
		iAgreeTv = (TextView) findViewById(R.id.tc_tv_id_1);
		idProofEditTv = (EditText)findViewById(R.id.id_proof);
		idProofSelectTv = (TextView)findViewById(R.id.id_proof_select_id);
		selectedIdCardTv = (TextView)findViewById(R.id.selected_id_card_tv_id);
		backImgViewBtn = (ImageView)findViewById(R.id.register_back_imgToolIcon);
		tAndcTvBtn = (TextView)findViewById(R.id.tc_tv_id_2);
		signInTvBtn = (TextView)findViewById(R.id.sign_in_tv_id);
		uploadIdProofTv = (TextView) findViewById(R.id.upload_id_proof_id);
		cityAutoText =(AutoCompleteTextView) findViewById(R.id.city_id);
		ageGroupTvSpinner = (TextView)findViewById(R.id.age_group_tv_spinner_id);
		ageGroupSpinner = (Spinner)findViewById(R.id.age_group_spinner_id);
		occupationTvSpinner = (TextView)findViewById(R.id.occupation_tv_spinner_id);
		occupationSpinner = (Spinner)findViewById(R.id.occupation_spinner_id);
		occupation_line = (View)findViewById(R.id.occupation_line_2);
		registerProgessBar = (ProgressBar)findViewById(R.id.register_progress_bar_id);
		countryCodeAutoTv = (AutoCompleteTextView)findViewById(R.id.country_codes_autotext_id);
		countrySpinner = (Spinner)findViewById(R.id.country_codes_spinner_id);
		// One adapter feeds both the country auto-complete field and the hidden spinner, so
		// doSignUpTask can look up either choice with getPosition.
		countryCodesAdapter = ArrayAdapter.createFromResource(this, R.array.country_names_tele_codes_array, R.layout.spinner_layout);
		countryCodesAdapter.setDropDownViewResource(R.layout.spinner_layout);
		// Suggestions appear after a single typed character.
		countryCodeAutoTv.setThreshold(1);
		countryCodeAutoTv.setAdapter(countryCodesAdapter);
		countrySpinner.setAdapter(countryCodesAdapter);
		countrySpinner.setSelection(-1);
		SetCountryCodeAutoTextAndSpinner();
		cityAutoText.setAdapter(new AutoPlacesAdapter(this, R.layout.spinner_layout));
		cityAutoText.clearListSelection();
		cityAutoText.setFocusable(true);
		cityAutoText.setFocusableInTouchMode(true);

		// Both drop-downs are made as wide as the display, measured in pixels.
		Point pointSize =new Point();
		getWindowManager().getDefaultDisplay().getSize(pointSize);
		countryCodeAutoTv.setDropDownWidth(pointSize.x);
		cityAutoText.setDropDownWidth(pointSize.x);

		ArrayAdapter<CharSequence> ageGroupAdapter = ArrayAdapter.createFromResource(this, R.array.age_group_spinner_array_items, R.layout.spinner_layout);
		ageGroupAdapter.setDropDownViewResource(R.layout.spinner_layout);
		ageGroupSpinner.setAdapter(ageGroupAdapter);
		ageGroupSpinner.setSelection(-1);
		ArrayAdapter<CharSequence> occupationAdapter = ArrayAdapter.createFromResource(this, R.array.occupation_spinner_array_items, R.layout.spinner_layout);
		occupationAdapter.setDropDownViewResource(R.layout.spinner_layout);
		occupationSpinner.setAdapter(occupationAdapter);
		occupationSpinner.setSelection(-1);
		// Attaches the selection listeners after the adapters are set; both spinners then report
		// their initial item, which is why the "first time" flags exist.
		setAgeGroupSpinner();
		SetOccupationSpinner();
		signUpBtn = (Button) findViewById(R.id.reg_signup_btn_id);

		maleBtnTv.setOnClickListener(this);
		femaleBtnTv.setOnClickListener(this);
		iAgreeTv.setOnClickListener(this);
		signUpBtn.setOnClickListener(this);
		backImgViewBtn.setOnClickListener(this);
		showPasswdTvBtn.setOnClickListener(this);
		tAndcTvBtn.setOnClickListener(this);
		uploadIdProofTv.setOnClickListener(this);
		idProofSelectTv.setOnClickListener(this);
		signInTvBtn.setOnClickListener(this);
		// A picked suggestion usually reads like "Paris, France"; only the part before the first
		// comma is kept and shown, with the cursor at its end.
		cityAutoText.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long rowId) {

				cityAutoText.setFocusable(true);
				cityAutoText.setFocusableInTouchMode(true);
				cityNameStr = cityAutoText.getText().toString();
				if (cityNameStr.contains(",")) {
					String[] seperate_endpointcity = cityNameStr.split(",");
					cityNameStr = seperate_endpointcity[0];
					cityAutoText.setText(cityNameStr);
					cityAutoText.setSelection(cityNameStr.length());
				}

				hideKeyboardIfOpened();
			}
		});

		// Posted so it runs after the first layout pass, closing any suggestion list that opened
		// while the screen was being set up.
		cityAutoText.post(new Runnable() {
			@Override
			public void run() {
				cityAutoText.dismissDropDown();
			}
		});
	}
	/**
	 * Returns the Settings.Secure ANDROID_ID, not a telephony IMEI; the context argument is not
	 * read. Any exception gives "UNKNOWN", which doSignUpTask extends with the mobile number.
	 */
	public String getIMEI(Context context) {
		try {
			android_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			return android_id;
		} catch (SecurityException e) {
			Log.v("STM_DEBUG", "android_id Exception in RegisterActivity()"
					+ android_id);
			return "UNKNOWN";
		} catch (Exception e) {
			Log.v("STM_DEBUG", "android_id Exception in RegisterActivity()"
					+ android_id);
			return "UNKNOWN";
		}

	}


	/**
	 * Acts only when the focused view is an EditText and hides the keyboard twice, once with no
	 * flags and once with HIDE_NOT_ALWAYS; hideKeyboardIfOpened further down makes a single
	 * HIDE_NOT_ALWAYS call.
	 */
	public void hideKeyBoardIfOpened() {
		// Hide the keyboard when an EditText has focus
		if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}
	/**
	 * Long toast centred on the screen; the short variants below differ only in duration.
	 */
	public void displayMyLongToastMsg(String msgStr) {
		Toast toast = Toast
				.makeText(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public void displayMyShortToastMsg(String msgStr) {
		Toast toast = Toast
				.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Checks run in this order: country, gender, then the form fields through doValidations, and
	 * the request is sent only if all pass. The response goes to processSignupTaskResult and
	 * network errors go to ErrorProcessTask.
	 */
	public void doSignUpTask() {
		String gcmKeyStr = "";
		// getPosition needs an exact adapter entry, so text typed into the country field that
		// never came from a pick gives -1 and is rejected below.
		int position = countryCodesAdapter.getPosition(countryNameAndCodeStr);

		if (countryNameAndCodeStr.equalsIgnoreCase("")) {
			displayMyToastMsg("Please select a valid country");
		}
		else if(countryNameAndCodeStr.contains("("))
		{
			// Takes the code between the brackets, e.g. "Country (+44)" gives "+44"; the name sent
			// to the server is the part before "(", trimmed.
			countryCodeStr = countryNameAndCodeStr.split("\\(")[1].split("\\)")[0];

			//Valid country selected
			if(position >= 0) {
				if (genderStr == null) {
					displayMyToastMsg("Please select your gender");
				} else {
					// The city is re-read from the field because the user may type it without
					// picking a suggestion.
					cityNameStr = cityAutoText.getText().toString();
					// doValidations fills nameStr, emailStr, mobileStr and passwdStr, which the
					// URL below needs.
					if (doValidations() == true) {
						imeiStr = getIMEI(this);
						sharedPreferences = getSharedPreferences("userData",
								Context.MODE_PRIVATE);
						if (sharedPreferences != null) {
							gcmKeyStr = sharedPreferences.getString("gcmkey", "NA");
						}
						// An empty ID number means no ID was given; both values go to the server
						// as "NA", joined as "NA$NA".
						if (idProofNumberStr.equalsIgnoreCase("")) {
							idProofNumberStr = "NA";
							idTypeNameStr = "NA";
						}
						try {
							lclOccStr ="UNKNOWN";

							// When the device ID can't be read, the mobile number is appended,
							// e.g. "UNKNOWN9876543210", so the value differs between users.
							if (imeiStr.equalsIgnoreCase("UNKNOWN")) {
								imeiStr = imeiStr+mobileStr;
							}
								String postReceiverUrl = "https://www.backend.example//MyServlet?action=sendThruMeOTPSignUpRequest&name="
									+ encodeParam(nameStr) + "&mobile=" + encodeParam(countryCodeStr + mobileStr)
										+"&email=" +encodeParam(emailStr.replace(" ", "")) + "&gender=" + encodeParam(genderStr) + "&country=" + encodeParam(countryNameAndCodeStr.split("\\(")[0].trim())
										+"&code=" +encodeParam(countryCodeStr) +"&code=" + encodeParam(lclOccStr) +"&ageGroup=18 to 30&occupation="+encodeParam(lclOccStr)+"&city=" + encodeParam(cityNameStr)
										+"&imei=" + encodeParam(imeiStr) + "&gcm_key=" +encodeParam(gcmKeyStr) +"&password=" + encodeParam(passwdStr) + "&idcard=" + encodeParam(idTypeNameStr + "$" + idProofNumberStr);


                            // encodeParam already turns spaces into '+', so this only changes raw
                            // spaces in the literal parts, e.g. "18 to 30" becomes "18%20to%2030".
                            postReceiverUrl = postReceiverUrl.replace(" ", "%20");

							if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
							RequestQueue queue = requestQueue;
							// The progress bar is hidden again in both callbacks and in the catch
							// below.
							registerProgessBar.setVisibility(View.VISIBLE);
							JsonObjectRequest req = new JsonObjectRequest(
									Request.Method.GET, postReceiverUrl, null,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											registerProgessBar.setVisibility(View.GONE);
											RegisterActivity.this.processSignupTaskResult(response);
										}
									}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									registerProgessBar.setVisibility(View.GONE);
									ErrorProcessTask.processErrorMessage(error,
											getApplicationContext());
								}
							});
							queue.add(req);
						} catch (Exception ex) {
							registerProgessBar.setVisibility(View.GONE);
							Log.e("STM", "Error Exception: = " + ex);
						}
					}
				}
			}
			else if(position < 0)
			{
				displayMyToastMsg("Please select a valid country");
			}
		}
		else {
			displayMyToastMsg("Please select a valid country");
		}
	}

	/**
	 * The Back key goes to HomeActivity with action -1, clearing activities above it, and this
	 * screen finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent homeIntent = new Intent(getApplicationContext(),
					HomeActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putInt("action", -1);
			homeIntent.putExtras(bundle);
			startActivity(homeIntent);
			finish();

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Hides the keyboard when returning to the screen, e.g. after the gallery or camera, as
		// well as when leaving it.
		hideKeyBoardIfOpened();
	}
	@Override
	protected void onPause() {
		super.onPause();
		hideKeyBoardIfOpened();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue means callbacks of pending requests no longer reach this finished
		// activity.
		if (requestQueue != null) requestQueue.stop();
	}



	/**
	 * The ID number is optional: empty passes, and a number passes only once a type has been
	 * chosen in the radio dialog. Spaces are removed and written back, e.g. "AB 12 34" becomes
	 * "AB1234".
	 */
	public boolean doIdProofValidation() {
		idProofNumberStr = idProofEditTv.getText().toString().replace(" ", "");
		idProofEditTv.setText(idProofNumberStr);
		if (idProofNumberStr.equalsIgnoreCase("")) {
			return true;
		} else {
			if (idTypeNameStr.equals("")) {
				displayMyLongToastMsg("Please select id card type");
				return false;
			}
		}
		return true;
	}
	/**
	 * Depth-first, so each directory is already empty when it is deleted.
	 */
	private void deleteDir(File path) {
		if (path.isDirectory()) {
			String[] children = path.list();
			for (int j = 0; j < children.length; j++) {
				deleteDir(new File(path, children[j]));
			}
		}
		path.delete();
	}

	/**
	 * One handler for every clickable view registered in onCreate, dispatched on the view id.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View v) {
		switch (v.getId()) {
			// Same destination as the Back key, with an extra "type" of "normal".
			case R.id.register_back_imgToolIcon: {
				Intent homeIntent = new Intent(getApplicationContext(),
						HomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("action", -1);
				homeIntent.putExtras(bundle);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.putExtra("type","normal");
				startActivity(homeIntent);
				finish();
				break;
			}
			// genderStr stays null until one of these is tapped, which blocks sign-up; the chosen
			// button is highlighted and the other reset.
			case R.id.male_btn_tv_id:
				genderStr = "Male";

				maleBtnTv.setTextColor(getResources().getColor(R.color.black_text));
				maleBtnTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
				femaleBtnTv.setBackgroundColor(getResources().getColor(R.color.white_screen));
				femaleBtnTv.setTextColor(getResources().getColor(R.color.hint_text_color));

				break;
			case R.id.female_btn_tv_id:
				genderStr = "Female";
				maleBtnTv.setBackgroundColor(getResources().getColor(R.color.white_screen));
				maleBtnTv.setTextColor(getResources().getColor(R.color.hint_text_color));
				femaleBtnTv.setTextColor(getResources().getColor(R.color.black_text));
				femaleBtnTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
				break;
			// The button label holds the state: "Show" means the text is masked, and tapping
			// switches both the label and the transformation.
			case R.id.showpasswd_btn_id:
				if(showPasswdTvBtn.getText().toString().equals("Show")) {
					//show
					showPasswdTvBtn.setText("Hide");
					passwordEditTv.setTransformationMethod(null);
				}
				else
				{
					//hide
					showPasswdTvBtn.setText("Show");
					passwordEditTv.setTransformationMethod(new PasswordTransformationMethod());
				}
				// Changing the transformation moves the cursor, so it is put back at the end of
				// the text.
				String pwdStr = passwordEditTv.getText().toString();
				passwordEditTv.setSelection(pwdStr.length());
				break;
			case R.id.id_proof_select_id:
				LayoutInflater li = LayoutInflater.from(this);
				View promptsView = li.inflate(R.layout.popup_idproof_names, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setView(promptsView);
				final AlertDialog dialog = alertDialogBuilder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				RadioGroup idProofRadGroup = (RadioGroup)dialog.findViewById(R.id.id_proofs_radio_group_id);
				// The earlier choice is re-checked before the listener is attached, so restoring
				// it doesn't run the listener and close the dialog.
				if(raidoBtnPosition >= 0) {
					((RadioButton) idProofRadGroup.getChildAt(raidoBtnPosition)).setChecked(true);
				}
				idProofRadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

						RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
						// Ignores the callback fired when the check is cleared (checkedId of -1).
						if (rb != null && checkedId > -1) {
							idTypeNameStr = rb.getText().toString();
							selectedIdCardTv.setText(idTypeNameStr);

							// Maps each known type label to its child index for the next opening;
							// an unknown label restores nothing.
							if(idTypeNameStr.equalsIgnoreCase("Driving License"))
							{
								raidoBtnPosition = 0;
							}
							else if(idTypeNameStr.equalsIgnoreCase("Aadhar Card"))
							{
								raidoBtnPosition = 2;
							}
							else if(idTypeNameStr.equalsIgnoreCase("PAN Card"))
							{
								raidoBtnPosition = 4;
							}
							else if(idTypeNameStr.equalsIgnoreCase("Passport"))
							{
								raidoBtnPosition = 6;
							}
							else if(idTypeNameStr.equalsIgnoreCase("Voter ID"))
							{
								raidoBtnPosition = 8;
							}
							else
							{
								raidoBtnPosition = -1;
							}
							dialog.dismiss();
						}
					}
				});

				break;
			// Uploading needs a mobile number of at least 10 characters and, if an ID number is
			// typed, a chosen ID type; the pick result goes to onActivityResult under
			// SELECT_PHOTO.
			case R.id.upload_id_proof_id:
				try {
					mobileStr = mobileNumberEditTv.getText().toString().trim();
					if (mobileStr.equalsIgnoreCase("")) {
						displayMyLongToastMsg("Please enter your mobile number");
					} else if (mobileStr.length() < 10) {
						displayMyLongToastMsg("incorrect mobile number");
					}
					else
					{
						if (doIdProofValidation() == true) {
							final CharSequence[] options = { "From Gallery", "Cancel" };
							AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
							builder.setTitle("Add Photo!");
							builder.setItems(options, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									if (options[item].equals("From Gallery")) {
										Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(intent,
												SELECT_PHOTO);
									} else if (options[item].equals("Cancel")) {
										dialog.dismiss();
									}
								}
							});
							builder.show();
						}

					}

				}
				catch(Exception e)
				{
					StackTraceElement[] traceElements = new Throwable()
							.fillInStackTrace().getStackTrace();
				}
				break;
			case R.id.tc_chxbox_id:
				if(tcCheckView.isChecked())
				{
					tcCheckView.setChecked(false);
				}
				else {
					tcCheckView.setChecked(true);
				}
				break;
			case R.id.tc_tv_id_2:

				boolean tmpValue = false;
				if(tmpValue == true) {
					hideKeyBoardIfOpened();
					final LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					width = width - 2;
					height = height - 20;
					final View popupView = layoutInflater.inflate(
							R.layout.terms, null);
					final PopupWindow popupWindow = new PopupWindow(popupView,
							LayoutParams.MATCH_PARENT, height);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setTouchInterceptor(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								popupWindow.dismiss();
								return true;
							}
							return false;
						}
					});

					TextView closeImgBtn = (TextView) popupView
							.findViewById(R.id.three60_close_image_id);
					Button closeBtn = (Button) popupView
							.findViewById(R.id.three60_tc_close_btn_id);
					closeImgBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
					closeBtn.setVisibility(View.GONE);
					closeBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});

					popupWindow.showAtLocation(popupView, Gravity.TOP
							| Gravity.LEFT, 0, 10);
					popupWindow.showAsDropDown(tAndcTvBtn, 5, -600);
				}

				break;
			// Sign-up runs only when NetworkStatus reports a connection.
			case R.id.reg_signup_btn_id:
				NetworkStatus networkStatusObj = new NetworkStatus();
				boolean isNetworkAvail = networkStatusObj.getNetworkStatus(this);
				if (isNetworkAvail != true) {
					displayMyToastMsg("Oops! no internet connection, please check");
				} else {
					doSignUpTask();
				}
				break;
			// Goes to the login screen with "where" set to "normal" and closes this one.
			case R.id.sign_in_tv_id:
				Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				loginIntent.putExtra("where", "normal");
				startActivity(loginIntent);
				finish();
				break;
		}

	}

	/**
	 * Used as the camera's EXTRA_OUTPUT target in askForFewMorePhotos.
	 */
	public Uri getOutputMediaFileUri() {
		return Uri.fromFile(getOutputMediaFile());
	}

	/**
	 * Points to Pictures/STM/<idType>.jpg in public storage, so every camera shot reuses one file
	 * name; onActivityResult then copies each shot into the numbered files. Returns null when the
	 * directory can't be created.
	 */
	private static File getOutputMediaFile() {
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"STM");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {

				return null;
			}
		}

		// Create a media file name

		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ idTypeNameStr + ".jpg");

		return mediaFile;
	}

	public void displayMyToastMsg(String msgStr) {
		Toast toast = Toast
				.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Form-encodes in UTF-8: spaces become '+' and '+' becomes "%2B", so "+44" is sent as "%2B44".
	 * UTF-8 is always supported, so the checked exception is only rethrown as unchecked.
	 */
	static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}


	/**
	 * The server's "result" string decides the path. "true" stores the preferences, starts the
	 * Applozic login and opens the code dialog; "false" maps "reason" to a message. A missing key
	 * throws a JSONException, and the catch shows the generic server message.
	 */
	private void processSignupTaskResult(JSONObject serverResponse) {
		try {
			if (serverResponse != null) {
				if ("true".equals(serverResponse.getString("result").trim())) {

					// "gcmsent" records whether a key was available for this sign-up; the password
					// preference is removed and the city is kept.
					mEditor = sharedPreferences.edit();
					String gcmKeyStr = sharedPreferences.getString("gcmkey", "");
					if(gcmKeyStr.equalsIgnoreCase("")) {
						mEditor.putBoolean("gcmsent", false);
					}
					else
					{
						mEditor.putBoolean("gcmsent", true);
					}
					mEditor.putString("city",cityNameStr);
					mEditor.remove("pwd");
					mEditor.commit();

					photoupLoadNow = false;

					// The chat login runs in the background; on success it turns on the
					// start-new-conversation button, and failures are ignored.
					UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {
						@Override
						public void onSuccess(RegistrationResponse registrationResponse, Context context) {
							ApplozicSetting.getInstance(context).showStartNewButton();

						}

						@Override
						public void onFailure(RegistrationResponse registrationResponse, Exception exception) {

						}
					};
					// Register the user with Applozic
					User user = new User();
					// Chat user id is the code without '+' followed by the typed number, e.g.
					// "+44" and "7700900123" give "447700900123".
					user.setUserId(countryCodeStr.replace("+","")+mobileNumberEditTv.getText().toString().trim());
					user.setDisplayName(nameStr);
					user.setEmail(emailStr);
					new UserLoginTask(user, listener, this).execute((Void) null);
					// The code dialog opens at once, without waiting for the chat login to finish.
					popupOtpScreen();

				} else if ("false".equals(serverResponse.getString("result").trim())) {


					if (serverResponse.getString("reason").equalsIgnoreCase("INVALID USER")) {
						displayMyToastMsg("Given number is registered with Send Thru Me, please sign up.");
					} else if (serverResponse.getString("reason").equalsIgnoreCase("INACTIVE USER")) {
						displayMyToastMsg("Given mobile number is inactive");
					} else if (serverResponse.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
						displayMyToastMsg("Server not responding, please contact customer support");
					} else {
						displayMyToastMsg(serverResponse.getString("reason"));
					}
				}
			}
		} catch (Exception ex) {
			displayMyToastMsg("Server not responding, please contact customer support");
		}
	}

	/**
	 * Non-cancellable dialog with three exits: skip to login and verify by email, resend the code,
	 * or submit it. Submitting sends the check-and-register request, whose result goes to
	 * processRegistrationCompleteResult.
	 */
	public void popupOtpScreen() {
		try {
			LayoutInflater li = LayoutInflater.from(this);
			View promptsView = li.inflate(R.layout.otp_popup, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setView(promptsView);
			otpDialog = alertDialogBuilder.create();
			otpDialog.setCancelable(false);
			otpDialog.setCanceledOnTouchOutside(false);
			otpDialog.show();
			final EditText otpEditText = (EditText) promptsView.findViewById(R.id.otp_text_id);
			Button submitBtn = (Button) promptsView.findViewById(R.id.otp_submit_btn_id);
			final TextView skipAndVerifyEmail = (TextView) promptsView.findViewById(R.id.skip_otp_and_login_tv_id);
			final TextView resendOtpTv = (TextView) promptsView.findViewById(R.id.resend_otp_tv_id);
			final TextView infoTextTv = (TextView) promptsView.findViewById(R.id.otp_reason_tv_id);
			infoTextTv.setText("OTP will be sent via SMS");
			infoTextTv.setVisibility(View.VISIBLE);
			skipAndVerifyEmail.setVisibility(View.VISIBLE);
			skipAndVerifyEmail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			resendOtpTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			skipAndVerifyEmail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Skipping leaves registration to email activation and goes straight to the
					// login screen.
					otpDialog.dismiss();
					displayMyToastMsg("Please check your email for activation");
					Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					loginIntent.putExtra("where", "normal");
					startActivity(loginIntent);
					finish();
				}
			});
			resendOtpTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NetworkStatus networkStatusObj = new NetworkStatus();
					boolean isNetworkAvail = networkStatusObj.getNetworkStatus(RegisterActivity.this);
					if (isNetworkAvail != true) {
						displayMyToastMsg("Oops! no internet connection, please check");
					} else {
						// The resend request's response only hides the progress bar, and the
						// confirmation toast is shown as soon as the request is queued, before any
						// reply.
						otpEditText.setText("");
						String postReceiverUrl = "https://www.backend.example/MyServlet?action=sendThruMeResendOTP&userID="+encodeParam(countryCodeStr+mobileStr);
						postReceiverUrl = postReceiverUrl.replace(" ", "%20");

						if (requestQueue == null) requestQueue = Volley.newRequestQueue(RegisterActivity.this);
						RequestQueue queue = requestQueue;
						registerProgessBar.setVisibility(View.VISIBLE);
						JsonObjectRequest req = new JsonObjectRequest(
								Request.Method.GET, postReceiverUrl, null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										registerProgessBar.setVisibility(View.GONE);
									}
								}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								registerProgessBar.setVisibility(View.GONE);
								ErrorProcessTask.processErrorMessage(error,
										getApplicationContext());
							}
						});
						queue.add(req);
						displayMyToastMsg("You will receive OTP soon, Thank you.");
					}
				}
			});

			submitBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyBoardIfOpened();

					NetworkStatus networkStatusObj = new NetworkStatus();
					boolean isNetworkAvail = networkStatusObj.getNetworkStatus(RegisterActivity.this);
					if (isNetworkAvail != true) {
						displayMyToastMsg("Oops! no internet connection, please check");
					} else {
						// Empty input and codes shorter than 4 characters, counted after trimming,
						// are rejected before any request.
						if (otpEditText.getText().toString().equals(""))
						{
							displayMyLongToastMsg("Please enter the verification code sent in SMS");
						} else if(otpEditText.getText().toString().trim().length() < 4) {
							displayMyLongToastMsg("Invalid code");
						}

						else
						{
							// sendmail is false exactly when images were saved; in that case
							// processRegistrationCompleteResult mails them itself through
							// sendEmail.
							boolean isSendMail = true;
							if(imagesCount > 0)
							{
								isSendMail = false;
							}
							if (requestQueue == null) requestQueue = Volley.newRequestQueue(RegisterActivity.this);
							RequestQueue queue = requestQueue;
							String postReceiverUrl = "https://www.backend.example/MyServlet?action=sendThruMeOTPCheckAndRegister"
								+"&otp="+encodeParam(otpEditText.getText().toString().trim().replace(" ", ""))
									+"&mobile="+encodeParam(countryCodeStr+mobileStr)+"&sendmail="+isSendMail;
							postReceiverUrl = postReceiverUrl.replace(" ", "%20");
							registerProgessBar.setVisibility(View.VISIBLE);
							JsonObjectRequest req = new JsonObjectRequest(
									Request.Method.GET, postReceiverUrl, null,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											registerProgessBar.setVisibility(View.GONE);
											processRegistrationCompleteResult(response);
										}
									}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									registerProgessBar.setVisibility(View.GONE);
									ErrorProcessTask.processErrorMessage(error,
											getApplicationContext());
								}
							});
							queue.add(req);
						}

					}

				}

			});
		} catch (Exception ex) {
			displayMyLongToastMsg("May be internet connection lost, please ty again!");
		}


	}
	/**
	 * A "true" result closes the code dialog, mails any saved images and shows the welcome popup.
	 * A "false" result shows a message based on "reason". Any other result value only shows a
	 * toast telling the user to log in.
	 */
	private void processRegistrationCompleteResult(JSONObject serverResp) {
		if (serverResp != null) {
			try {
				if ("true".equalsIgnoreCase(serverResp.getString("result").trim())) {
					otpDialog.dismiss();
					if (imagesCount > 0) sendEmail();
					showMyRegistrationSuccessPopup();
				} else if ("false".equalsIgnoreCase(serverResp.getString("result")
						.trim())) {
					if (serverResp.getString("reason").equalsIgnoreCase(
							"INVALID OTP")) {
						displayMyToastMsg("Entered code is invalid, Please try again");
					} else if (serverResp.getString("reason").equalsIgnoreCase(
							"INVALID PARAMETERS")) {
						displayMyToastMsg("Server not responding, please contact customer support");
					} else {
						// Not a specific reason
						displayMyToastMsg("Server not responding, please contact customer support");
					}

				} else {
					displayMyToastMsg("Your registration is successful, Please login");

				}

			} catch (Exception ex) {
				displayMyToastMsg("Server not responding, please contact customer support");
			}
		} else {
			displayMyToastMsg("Server not responding, please contact customer support");
		}

	}
	/**
	 * Non-cancellable welcome popup; its OK button records verification and starts the automatic
	 * login.
	 */
	public void showMyRegistrationSuccessPopup() {

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.popup_generic, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		String tempStr1 = "<font color=#ff404040>" +"Welcome to SendThruMe!"+ "</font>"+ "<br/>"+"<br/>";
		String tempStr2 = "<font color=#ff404040 size=18>"+"Thank you for registering with us." + "<br/></font>";


		String tempStr = tempStr1+tempStr2;

		TextView genericTextView = (TextView) promptsView.findViewById(R.id.generic_popup_text_id);
		genericTextView.setText(tempStr, TextView.BufferType.SPANNABLE);
		// Html.fromHtml turns the font markup into spans, and SPANNABLE makes getText return a
		// Spannable, so the cast below holds.
		genericTextView.setText(Html.fromHtml(tempStr), TextView.BufferType.SPANNABLE);
		Spannable spanText = (Spannable) genericTextView.getText();
		// Shrinks the whole message to 80% of the view's text size.
		spanText.setSpan(new RelativeSizeSpan((float) 0.80), 0, genericTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Button okBtn = (Button) promptsView.findViewById(R.id.generic_popup_ok_btn_id);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
				if(settingsFile != null) {
					// This flag is written to the default preferences, not to the "userData" file
					// used elsewhere in this class.
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor mEditor = sharedPreferences.edit();
					mEditor.putString("mobverified", "Yes");
					mEditor.commit();
				}

				// Hands the mobile number, password, country name (text before "(", trimmed) and
				// code to the dummy login screen with "where" set to "auto".
				Intent loginIntent = new Intent(RegisterActivity.this,LoginActivityDummy.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				loginIntent.putExtra("where", "auto");
				loginIntent.putExtra("mobile",mobileStr);
				loginIntent.putExtra("pwd", passwdStr);
				loginIntent.putExtra("country", countryNameAndCodeStr.split("\\(")[0].toString().trim());
				loginIntent.putExtra("countrycode", countryCodeStr);
				startActivity(loginIntent);
				finish();
			}
		});
	}

	/**
	 * The spinner stays hidden behind a TextView that opens it on tap. Choosing the placeholder
	 * clears the value and the label, and every placeholder pick after the first shows a toast.
	 */
	public void setAgeGroupSpinner() {
		ageGroupSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				ageGroupStr = parent.getItemAtPosition(position).toString();
				ageGroupTvSpinner.setText(ageGroupStr);
				if(ageGroupStr.equalsIgnoreCase("-- Select --")){
					ageGroupStr = "";
					ageGroupTvSpinner.setText("");
					if(isAgeGrpClickFirstTime == false) {
						displayMyLongToastMsg("Please select occupation");
					}
					isAgeGrpClickFirstTime = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ageGroupSpinner.setSelection(-1);

		ageGroupTvSpinner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ageGroupSpinner.performClick();

			}
		});
		// Runs before any selection callback, so the spinner's later callbacks replace this
		// default with the chosen item, or "" for the placeholder.
		ageGroupStr ="18 to 30";
	}

	/**
	 * Same scheme as the age spinner; choosing "Others" also shows the free-text occupation field
	 * with an error hint, and any other real choice hides that field.
	 */
	public void SetOccupationSpinner() {
		occupationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				occStr = parent.getItemAtPosition(position).toString();
				occupationTvSpinner.setText(occStr);
				if(occStr.equalsIgnoreCase("-- Select --")){
					occStr = "";
					occupationTvSpinner.setText("");
					if(isFirstTime == false) {
						displayMyLongToastMsg("Please select occupation");
					}
					isFirstTime = false;
				}
				else if(occStr.equalsIgnoreCase("Others"))
				{
					occFlyt.setVisibility(View.VISIBLE);
					occupation_line.setVisibility(View.VISIBLE);
					occupationEt.setError("Please enter occupation");
				}
				else
				{
					occFlyt.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		occupationSpinner.setSelection(-1);
		occupationTvSpinner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				occupationSpinner.performClick();

			}
		});
	}
	/**
	 * Copies the selected item's text into the occupation label and nothing else.
	 */
	public class CustomOnItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
								   int pos, long id) {
			occupationTvSpinner.setText(parent.getItemAtPosition(pos).toString());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	/**
	 * Checks run in a fixed order: city, name (at least 3 characters), email (at least 3), mobile
	 * (at least 4), password (at least 6), then the ID number and type. The first failure shows a
	 * toast and returns false. Passed fields are stored as it goes, e.g. a 3-digit mobile stops at
	 * "Incorrect mobile number" with nameStr and emailStr already set.
	 */
	public boolean doValidations() {
		if (cityNameStr.equals("") || cityNameStr.equalsIgnoreCase("-- Select --")) {
			displayMyToastMsg("Please select city name");
		} else {
			nameStr = nameEditTv.getText().toString().trim();
			if (nameStr.equals("")) {
				displayMyToastMsg("Please Enter your name");
			} else {
				if (nameStr.trim().length() < 3) {
					displayMyToastMsg("Name should at least 3 letters length");
				} else {
					emailStr = eMailEditTv.getText().toString().trim();
					if (emailStr.equals("")) {
						displayMyShortToastMsg("Please Enter your email");
					} else {
						if (emailStr.trim().length() < 3) {
							displayMyShortToastMsg("Email should at least 3 letters length");
						} else {
							mobileStr = mobileNumberEditTv.getText().toString().trim();
							if (mobileStr.equalsIgnoreCase("")) {
								displayMyShortToastMsg("Please enter your mobile number");
							} else {
								if (mobileStr.length() < 4) {
									displayMyShortToastMsg("Incorrect mobile number");
								} else {

									passwdStr = passwordEditTv.getText().toString().trim();
									if (passwdStr.equalsIgnoreCase("")) {
										displayMyShortToastMsg("Please enter your password");
									} else {
										if (passwdStr.length() < 6) {
											displayMyShortToastMsg("Minimum 6 characters required");
										} else {

											if ("NA".equalsIgnoreCase("")) {
												displayMyLongToastMsg("Please enter valid occupation");
											}
											else {
												// Repeats doIdProofValidation inline and also leaves
												// the cursor at the end of the cleaned number.
												idProofNumberStr = idProofEditTv.getText().toString().replace(" ", "");
												idProofEditTv.setText(idProofNumberStr);
												if (idProofNumberStr.equalsIgnoreCase("")) {
													return true;
												} else {
													if(idTypeNameStr.equals("")){
														displayMyLongToastMsg("Please select id type");
														return false;
													}
													idProofEditTv.setSelection(idProofNumberStr.length());
													return true;
												}
											}

										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Request codes for onActivityResult: CAPTURE_IMAGE for the camera, SELECT_PHOTO for the
	 * gallery.
	 */
	protected static final int CAPTURE_IMAGE = 100;
	protected static final int SELECT_PHOTO = 103;

	/**
	 * Mails the saved ID images through SendMailTask, passing the count, the ID type, a subject
	 * and a body. With type "Passport" the subject reads "Passport Verification: Mobile - <number>
	 * & Passport No - <id>". GMail.context is a static field, so it is set before the task runs.
	 */
	public void sendEmail() {

		NetworkStatus networkStatusObj = new NetworkStatus();
		boolean isNetworkAvail = networkStatusObj.getNetworkStatus(this);
		if (isNetworkAvail != true) {
			displayMyToastMsg("Oops! no internet connection, please check");
		} else {
			GMail.context = getApplicationContext();
			try {
				File fileDirectory = new File(
						Environment.getExternalStorageDirectory(), "STM");
				// The STM folder is created only when an image is saved, so its absence means
				// there is nothing to attach.
				if (!fileDirectory.exists()) {
					Toast.makeText(getApplicationContext(),
							"File Not Existed ", Toast.LENGTH_SHORT).show();
				} else {
					new SendMailTask(this).execute(imagesCount, idTypeNameStr
							, idTypeNameStr + " Verification: Mobile - " + mobileNumberEditTv.getText().toString().trim() + " & " + idTypeNameStr + " No - " + idProofNumberStr
							, "Hi SendThruMe Support Team, Please find the scan copy of my ID proof attached along with this mail.");

				}
			} catch (Exception ex) {
				// Element 0 of a trace taken here is this method's own frame, so the error mail
				// names "sendEmail" as the method.
				StackTraceElement[] traceElements = new Throwable()
						.fillInStackTrace().getStackTrace();
				sendErrorEmail(ex, getClass()
								.getSimpleName(), traceElements[0].getMethodName(),
						getClass().getSimpleName());
			}
		}
	}

	/**
	 * Asked after each gallery image: Yes opens the gallery again, and No ends uploading,
	 * confirming only if at least one image was saved.
	 */
	public void askForFewMorePhotosforgallery()
	{
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.popup_decision, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button noBtn = (Button)promptsView.findViewById(R.id.generic_popup_no_btn_id);
		Button yesBtn = (Button)promptsView.findViewById(R.id.generic_popup_yes_btn_id);

		noBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(imagesCount > 0) {
					displayMyLongToastMsg(idTypeNameStr
							+ " Id proof uploaded successfully");
					photoupLoadNow = true;
				}
				dialog.dismiss();

			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_PHOTO);


			}
		});
	}
	/**
	 * Camera version of the same prompt: Yes points the camera at the file from
	 * getOutputMediaFileUri and waits for CAPTURE_IMAGE.
	 */
	public void askForFewMorePhotos()
	{
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.popup_decision, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button noBtn = (Button)promptsView.findViewById(R.id.generic_popup_no_btn_id);
		Button yesBtn = (Button)promptsView.findViewById(R.id.generic_popup_yes_btn_id);

		noBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(imagesCount > 0) {
					photoupLoadNow = true;
					displayMyLongToastMsg(
							idTypeNameStr
							+ "Id proof uploaded successfully");
				}
				dialog.dismiss();

			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileUri = getOutputMediaFileUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent, CAPTURE_IMAGE);


			}
		});
	}
	/**
	 * The user label replaces '+' with "%2b", e.g. "(%2b44)7700900123$RegisterActivity ->
	 * RegisterActivity -> sendEmail", followed by the exception itself.
	 */
	public void sendErrorEmail(Exception e, String classname, String methodname,
							   String FragmentName) {
		MailExceptionTask.context = this;
		new ErrorEmailTask(this).execute(" User ID: Mobile -(" + countryCodeStr.replace("+","%2b") + ")"+mobileStr
						+ "$" + classname + " -> " + FragmentName + " -> " + methodname,
				e);

	}

	@SuppressWarnings("resource")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FileOutputStream fos = null;
		// The counter is increased before saving, so the first image of a session is stored as
		// <idType>_1.jpg in the external STM folder.
		if (requestCode == CAPTURE_IMAGE) {

			if (resultCode == RESULT_OK) {

				imagesCount++;
				try {
					//Storing to External Storage
					File rootPath = new File(Environment.getExternalStorageDirectory(), "STM");

					if (!rootPath.exists()) {
						rootPath.mkdirs();
					}

					if (fileUri.getPath() != null) {
						String snapshotImage = idTypeNameStr + "_"
								+ imagesCount + ".jpg";
						File snapshotFile = new File(rootPath, snapshotImage);
						fos = new FileOutputStream(snapshotFile);

						BitmapFactory.Options options = new BitmapFactory.Options();
						// Down-sample the captured image
						options.inSampleSize = 8;

						// inSampleSize 8 decodes at 1/8 of each side, e.g. a 4000x3000 shot
						// becomes 500x375, and it is stored as JPEG at quality 80.
						Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
								options);

						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

						askForFewMorePhotos();
					}

				} catch (FileNotFoundException e) {

					Toast.makeText(this,	"Oops! something went wrong, try again",
							Toast.LENGTH_SHORT).show();

				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			} else if (resultCode != RESULT_CANCELED) {
				Toast.makeText(this,	"Oops! something went wrong, try again",
						Toast.LENGTH_SHORT).show();
			}
		}

		// A gallery pick is decoded at full size from the content resolver, compressed to JPEG at
		// quality 90 in memory, then written to the next numbered file.
		if (requestCode == SELECT_PHOTO) {
			if (resultCode == RESULT_OK) {
				imagesCount++;
				try {
					//Storing to External Storage
					File rootPath = new File(Environment.getExternalStorageDirectory(), "STM");

					if (!rootPath.exists()) {
						rootPath.mkdirs();
					}
					Uri selectedImage = data.getData();
					if (selectedImage.getPath() != null) {
						try {
							File f = new File(rootPath + File.separator + idTypeNameStr + "_"
									+ imagesCount + ".jpg");
							f.createNewFile();
							fos = new FileOutputStream(f);
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
							fos.write(bytes.toByteArray());
							askForFewMorePhotosforgallery();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// Undoing the increment keeps the file numbers contiguous after a
							// failed save.
							imagesCount--;
							Toast.makeText(this, "Oops! something went wrong, try again", Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							imagesCount--;
							Toast.makeText(this, "Oops! something went wrong, try again", Toast.LENGTH_SHORT).show();
						}
					}

				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			} else if (resultCode != RESULT_CANCELED) {
				Toast.makeText(this,	"Oops! something went wrong, try again",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Request code 101 only hides the keyboard.
		if (requestCode == 101) {
			hideKeyBoardIfOpened();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Uses ContextCompat on API 21 and later, and the older Resources call before that.
	 */
	@SuppressWarnings("deprecation")
	public static final Drawable getDrawable(Context context, int id) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.LOLLIPOP) {
			return ContextCompat.getDrawable(context, id);
		} else {
			return context.getResources().getDrawable(id);
		}
	}



	/**
	 * Suggestion adapter for the city field. It keeps its items in the outer resultList instead of
	 * ArrayAdapter's own storage, so getCount and getItem are overridden to read that list.
	 */
	class AutoPlacesAdapter extends ArrayAdapter implements Filterable {
		public AutoPlacesAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		@Override
		public int getCount() {
			// Reports no rows until the first successful filter, while resultList is still null.
			return resultList == null ? 0 : resultList.size();
		}

		@Override
		public Object getItem(int index) {
			return resultList.size() == 0 ? index : resultList.get(index);
		}
		@Override
		public Filter getFilter() {
			// Filter runs performFiltering on a worker thread, so the blocking network call in
			// autocomplete stays off the UI thread; publishResults runs back on the UI thread.
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {

						ArrayList places = autocomplete(constraint.toString());
						if (places != null) {
							// Assign the data to the FilterResults
							filterResults.values = places;
							filterResults.count = places.size();
						}
					}
					return filterResults;
				}
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// An empty or failed lookup keeps the previous list and only invalidates the
					// view.
					if (results != null && results.count > 0) {
						resultList = (ArrayList) results.values;
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	private static final String LOG_TAG = "360RIDE";

	/**
	 * Base query for the Places autocomplete service; autocomplete appends the encoded "&input="
	 * parameter.
	 */
	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_PLACES_API_KEY";



	/**
	 * Blocking fetch; call it only off the UI thread, as the filter does. It reads the whole reply
	 * in 1024-character chunks and returns each prediction's "description". A connection or read
	 * error returns null; a parse error returns whatever was collected before the failure, or
	 * null.
	 */
	public static ArrayList autocomplete(String input) {
		ArrayList resultList = null;
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {

			String inputParam = "&input="+ URLEncoder.encode(input, "utf8");
			URL url = new URL(PLACES_API_BASE+inputParam);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error connecting to Places API", e);
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from
			// the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			// Extract the Place descriptions from
			// the results
			resultList = new ArrayList(predsJsonArray.length());

			for (int i = 0; i < predsJsonArray.length(); i++) {
				resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}
		return resultList;
	}





	/**
	 * Single-call keyboard hide used after a city is picked; it does nothing unless an EditText
	 * has focus.
	 */
	public void hideKeyboardIfOpened() {
		// Hide the keyboard when an EditText has focus
		if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Wires the two country inputs so that either one sets countryNameAndCodeStr and
	 * countryCodeStr, then moves focus to the mobile field.
	 */
	public void SetCountryCodeAutoTextAndSpinner()
	{
		countryCodeAutoTv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Reads from the adapter, which holds the filtered entries while suggestions show,
				// so the position matches the row that was tapped.
				countryNameAndCodeStr = countryCodesAdapter.getItem(position).toString();

				// Only the bracketed part is shown, e.g. "Country (+44)" is displayed as "(+44)".
				countryCodeAutoTv.setText("(" + countryNameAndCodeStr.split("\\(")[1]);
				countryCodeAutoTv.setSelection(("(" + countryNameAndCodeStr.split("\\(")[1]).length());

				countryCodeStr = countryNameAndCodeStr.split("\\(")[1].split("\\)")[0];

				mobileNumberEditTv.requestFocus();
			}
		});

		countryCodeAutoTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable; a tap on it opens
				// the full country spinner.
				final int DRAWABLE_RIGHT = 2;

				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(event.getRawX() >= (countryCodeAutoTv.getRight() - countryCodeAutoTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
						// Touch on the right drawable opens the country list
						countrySpinner.performClick();
						return true;
					}

				}
				return false;
			}
		});

		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				countryNameAndCodeStr = parent.getItemAtPosition(position).toString();

				// The adapter is removed while the text is set so that setText doesn't start
				// filtering and open the suggestion list, and it is attached again afterwards.
				countryCodeAutoTv.setAdapter(null);
				if(countryNameAndCodeStr.contains("(+")) {
					countryCodeAutoTv.setText("(" + countryNameAndCodeStr.split("\\(")[1]);
					countryCodeAutoTv.setSelection(("(" + countryNameAndCodeStr.split("\\(")[1]).length());
					mobileNumberEditTv.requestFocus();
				}
				countryCodeAutoTv.setAdapter(countryCodesAdapter);
				// An empty entry leaves the previous code unchanged.
				if(!countryNameAndCodeStr.equalsIgnoreCase("")) {
					countryCodeStr = countryNameAndCodeStr.split("\\(")[1].split("\\)")[0];
					mobileNumberEditTv.requestFocus();
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		countrySpinner.setSelection(-1);
	}

}
