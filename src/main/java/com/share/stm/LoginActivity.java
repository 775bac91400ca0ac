/*
 * Runs the login screen. The user picks a country from an auto-complete field or a spinner that
 * share one adapter, then enters a mobile number and password. The screen checks these, sends a
 * GET login request through a Volley queue created on first use, and handles the JSON reply. On
 * success it copies the profile into default shared preferences, starts an Applozic chat login and
 * opens MainActivity. An "OTP NOT VERIFIED" reply opens an OTP dialog instead; verifying the code
 * leads to a popup that restarts login with credentials passed as intent extras. The shared state
 * is countryNameAndCodeStr and countryCodeStr, written by the country listeners and read by every
 * URL builder, plus the one requestQueue, which onDestroy stops.
 */
package com.share.stm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.applozic.mobicomkit.uiwidgets.ApplozicSetting;
import com.share.tasks.GetDynamicValuesTask;
import com.share.validation.ErrorProcessTask;
import com.share.validation.StmValidations;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    EditText userIdEditTv, passwdEditTv;
    TextView showPasswdTvBtn, forgotPassWdTv, signUpHereBtnTv;
    ImageView backImgViewBtn;
    Button loginBtn;

    /**
     * Holds the "userData" preferences set in onCreate; the methods below read and write default
     * preferences through local variables instead.
     */
    SharedPreferences sharedPreferences;
    ProgressBar loginProgessBar;
    /**
     * Set from the "gcmkey" preference when a login succeeds.
     */
    String gcmKeyStr = "";

    AutoCompleteTextView countryCodeAutoTv;
    ArrayAdapter countryCodesAdapter;
    Spinner countrySpinner;
    /**
     * countryNameAndCodeStr holds a whole adapter entry in the form "Name (code)" and changes only
     * when an entry is selected or restored, never while the user types. countryCodeStr is the
     * text between the parentheses, and countryNameStr is set only when the login button is
     * pressed.
     */
    String countryNameAndCodeStr = "", countryCodeStr = "", countryNameStr = "";

    /**
     * Created by popupOtpScreen and dismissed by its skip link or by a successful verification, so
     * it is non-null whenever a verification reply arrives.
     */
    AlertDialog otpDialog;
    boolean isCountryFirstTime = true;

    /**
     * Adapter index of the saved country; ArrayAdapter.getPosition gives -1 when the saved text
     * matches no entry.
     */
    int position = -1;
    /**
     * Created on first use by whichever request runs first, then reused by login, resend,
     * verification and auto-login; onDestroy stops it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        userIdEditTv = (EditText) findViewById(R.id.login_phone_id);
        passwdEditTv = (EditText) findViewById(R.id.login_password_id);
        showPasswdTvBtn = (TextView) findViewById(R.id.btnshowpasswd_id);
        backImgViewBtn = (ImageView) findViewById(R.id.login_back_imgToolIcon);
        forgotPassWdTv = (TextView) findViewById(R.id.forgot_passwd_tv_id);
        signUpHereBtnTv = (TextView) findViewById(R.id.signup_here_tv_id);
        loginBtn = (Button) findViewById(R.id.login_btn_id);
        loginProgessBar = (ProgressBar) findViewById(R.id.login_progress_bar_id);

        countryCodeAutoTv = (AutoCompleteTextView) findViewById(R.id.country_codes_autotext_id);
        countrySpinner = (Spinner) findViewById(R.id.country_codes_spinner_id);

        // One adapter backs both the auto-complete field and the spinner, so a position in one
        // means the same entry in the other.
        countryCodesAdapter = ArrayAdapter.createFromResource(this, R.array.country_names_tele_codes_array, R.layout.spinner_layout);
        countryCodesAdapter.setDropDownViewResource(R.layout.spinner_layout);

        // Suggestions appear after the first typed character.
        countryCodeAutoTv.setThreshold(1);
        countryCodeAutoTv.setAdapter(countryCodesAdapter);
        countrySpinner.setAdapter(countryCodesAdapter);
        countrySpinner.setSelection(-1);
        // Attaches the selection and touch listeners only after both widgets have their adapter.
        SetCountryCodeAutoTextAndSpinner();

        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
            if(sharedPreferences != null) {
                File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                if (settingsFile != null) {
                    // Reads the default preferences, where processLoginTaskResult saves "country"
                    // and "countrycode", and not the "userData" store above. With nothing saved
                    // the text becomes " ()", which matches no entry, so position stays -1.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

                    countryNameAndCodeStr = sharedPreferences.getString("country", "")
                            + " (" + sharedPreferences.getString("countrycode", "") + ")";
                    position = countryCodesAdapter.getPosition(countryNameAndCodeStr);
                    // Detaches the adapter so setText does not start filtering and pop up
                    // suggestions, then reattaches it once the text and cursor are set.
                    countryCodeAutoTv.setAdapter(null);
                    countryCodeAutoTv.setText(countryNameAndCodeStr);
                    countryCodeAutoTv.setSelection(countryNameAndCodeStr.length());
                    countryCodeAutoTv.setAdapter(countryCodesAdapter);
                    // Moves the spinner to the same restored entry as the text field.
                    countrySpinner.setSelection(position);
                }
            }
        } catch(Exception ex) {
            // Any failure while restoring the country is only logged; the country strings keep
            // their empty defaults and the login click then asks for a country.
            Log.e("STM", "Error = " + ex);
        }

        backImgViewBtn.setOnClickListener(this);
        forgotPassWdTv.setOnClickListener(this);
        signUpHereBtnTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        showPasswdTvBtn.setOnClickListener(this);

        // Intents carrying a "where" extra of "auto" log in right away with the "mobile" and "pwd"
        // extras, without the user pressing the button.
        if (getIntent().getStringExtra("where").equalsIgnoreCase("auto"))
            sendAutoLoginUrlRequest(getIntent().getStringExtra("mobile"), getIntent().getStringExtra("pwd"));
    }

    /**
     * Every validation and server message on this screen goes through this short, centred toast.
     */
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // To trap the phone's hard key 'back' button operation
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to HomeActivity with an "action" of -1, clearing anything above it, and
        // finishes this screen. It returns false, so the event is not reported as handled even
        // though navigation already happened.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent iObj = new Intent(getApplicationContext(), HomeActivity.class);

            Bundle bObj = new Bundle();
            bObj.putInt("action", -1);
            iObj.putExtras(bObj);

            iObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iObj);
            finish();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyBoardIfOpened();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyBoardIfOpened();
    }

    public void hideKeyBoardIfOpened() {
        // The keyboard is hidden only when the focused view is an EditText, using that view's
        // window token.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager inputMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The toolbar back icon goes to HomeActivity like the back key, but without the
            // "action" extra.
            case R.id.login_back_imgToolIcon:
                Intent iObj = new Intent(getApplicationContext(), HomeActivity.class);
                iObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iObj);
                finish();
                break;

            case R.id.btnshowpasswd_id:
                // The button's own label holds the state: "Show" means the password is masked now.
                // A null transformation shows plain text, and a new PasswordTransformationMethod
                // masks it again.
                if (showPasswdTvBtn.getText().toString().equals("Show")) {
                    showPasswdTvBtn.setText("Hide");
                    passwdEditTv.setTransformationMethod(null);
                } else {
                    showPasswdTvBtn.setText("Show");
                    passwdEditTv.setTransformationMethod(new PasswordTransformationMethod());
                }
                String pwdStr = passwdEditTv.getText().toString();
                // Putting the cursor after the last character keeps typing at the end after the
                // transformation changes.
                passwdEditTv.setSelection(pwdStr.length());
                break;

            case R.id.login_btn_id:
                // The network check comes first, so no other validation runs while offline.
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj.getNetworkStatus(LoginActivity.this);
                if (!isNetworkAvail) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                    break;
                }

                String userIdStr = userIdEditTv.getText().toString().trim();
                String passwordStr = passwdEditTv.getText().toString();

                // countryNameAndCodeStr must be non-empty and contain "(", or the split below
                // would have no element at index 1 and throw.
                if (countryNameAndCodeStr.equalsIgnoreCase("")) {
                    displayMyToastMsg("Please select a valid country");
                    break;
                }

                if (!countryNameAndCodeStr.contains("(")) {
                    displayMyToastMsg("Please select a valid country");
                    break;
                }

                // Example: the entry "Spain (+34)" splits on "(" into "Spain " and "+34)".
                // Trimming gives the name "Spain", and splitting the second part on ")" gives the
                // code "+34".
                countryNameStr = countryNameAndCodeStr.split("\\(")[0].trim();
                countryCodeStr = countryNameAndCodeStr.split("\\(")[1].split("\\)")[0];

                if(userIdStr.equals("")) {
                    displayMyToastMsg("Please enter mobile number");
                    break;
                }

                // Only a lower bound of 4 characters is checked; longer numbers pass as typed.
                if (userIdStr.length() < 4) {
                    displayMyToastMsg("Incorrect mobile number");
                    break;
                }

                if (passwordStr.equals("")) {
                    displayMyToastMsg("Please enter password");
                    break;
                }

                // Both fields are read again inside sendLoginUrlRequest, so it sends the current
                // text and not the values checked here.
                sendLoginUrlRequest();
                break;

            case R.id.forgot_passwd_tv_id:
                // NO_HISTORY keeps the opened screen out of the back stack once the user leaves
                // it.
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.signup_here_tv_id:
                Intent intent1 = new Intent(this, com.share.stm.RegisterActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
        }
    }



    /**
     * Sends the login request and a separate version-check request. It shows a blocking
     * ProgressDialog and the inline progress bar, and clears both in either Volley callback before
     * handing the reply on.
     */
    private void sendLoginUrlRequest() {

        final ProgressDialog progress = new ProgressDialog( this );
        progress.setMessage( "Please wait ..." );
        progress.show();

        final String userIdStr = userIdEditTv.getText().toString().trim();
        // Unlike the click handler, this trims the password before sending it.
        final String pwdStr = passwdEditTv.getText().toString().trim();

        try {
            String versionName = StmValidations.getAppVersionName(LoginActivity.this);

            // The version request goes out through its own task, with the full user id and the app
            // version name; its reply is handled there, not here, and in no set order relative to
            // the login reply.
            GetDynamicValuesTask getDynamicValuesTaskObj = new GetDynamicValuesTask(LoginActivity.this);
            String urlStr = "https://www.stm-server.example/"
                    + "MyServlet?action=sendThruMeDynamicValues"
                    + "&userID=" + countryCodeStr.replace("+", "%2b") + userIdStr
                    + "&version=" + versionName;

            getDynamicValuesTaskObj.execute(urlStr);

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            final RequestQueue queue = requestQueue;

            String appendUrlStr = "https://www.stm-server.example/"
                    + "MyServlet?action=sendThruMeLogin"
                    + "&userID=" + countryCodeStr.replace("+", "%2b") + userIdStr
                    + "&password=" + URLEncoder.encode(pwdStr, "UTF-8");
            // URLEncoder turns spaces in the password into "+", so this step changes only spaces
            // left elsewhere, such as inside the typed number.
            String actualUrlStr = appendUrlStr.replace(" ", "%20");
            loginProgessBar.setVisibility(View.VISIBLE);

            // Volley delivers both callbacks on the main thread, so they can update the dialog and
            // views directly.
            JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.GET, actualUrlStr, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.dismiss();
                            loginProgessBar.setVisibility(View.GONE);
                            processLoginTaskResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    loginProgessBar.setVisibility(View.GONE);
                    ErrorProcessTask.processErrorMessage(error, getApplicationContext());
                }
            });

            queue.add(req);
        } catch (Exception e) {
            // An exception while building the request, such as from URLEncoder, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Handles a login reply. "true" saves the profile, starts chat login and opens MainActivity.
     * "false" maps the "reason" to a message or to the OTP dialog. A null reply, a missing key or
     * a JSON error shows the generic support message.
     */
    private void processLoginTaskResult(JSONObject serverRes) {
        if (serverRes != null) {
            try {
                // getString throws JSONException when a key is absent; the catch below turns that
                // into the generic message.
                if ("true".equals(serverRes.getString("result").trim())) {
                    File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                    if (settingsFile != null) {
                        // Writes go to default preferences, the store onCreate reads the saved
                        // country from.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                        gcmKeyStr = sharedPreferences.getString("gcmkey", "");

                        SharedPreferences.Editor mEditor = sharedPreferences.edit();

                        // Each getString throws if its key is missing, so one absent profile field
                        // skips the commit and navigation entirely; nothing is saved and the
                        // generic message is shown.
                        mEditor.putString("mobile", serverRes.getString("phone"));
                        mEditor.putBoolean("login", true);

                        mEditor.putString("name", serverRes.getString("name"));
                        mEditor.putString("email", serverRes.getString("email"));
                        mEditor.putString("gender", serverRes.getString("gender"));
                        mEditor.putString("rating", serverRes.getString("rating"));
                        mEditor.putString("occupation", serverRes.getString("occupation"));
                        // Drops any stored "pwd" value as part of this login.
                        mEditor.remove("pwd");
                        mEditor.putString("emergencyNo", serverRes.getString("emergencyNo"));

                        mEditor.putString("ageGroup", serverRes.getString("ageGroup"));
                        mEditor.putString("idcard", serverRes.getString("idcard"));
                        mEditor.putString("city", serverRes.getString("city"));

                        mEditor.putString("offered", serverRes.getString("offered"));
                        mEditor.putString("requested", serverRes.getString("requested"));

                        mEditor.putString("isVerified", serverRes.getString("isVerified"));
                        mEditor.putString("ismailverified", serverRes.getString("ismailverified"));
                        mEditor.putString("mobverified", serverRes.getString("mobverified"));
                        mEditor.putString("fbverified", serverRes.getString("fbverified"));
                        mEditor.putString("lnverified", serverRes.getString("lnverified"));

                        // The country name is parsed again from the selected entry, so the name
                        // and code saved here restore the same spinner entry on the next onCreate.
                        mEditor.putString("country", countryNameAndCodeStr.split("\\(")[0].trim());
                        mEditor.putString("countrycode", countryCodeStr);

                        mEditor.putInt("action", -1);
                        // commit writes to disk synchronously, so MainActivity sees the new values
                        // when it starts.
                        mEditor.commit();
                    }

                    // Log the user in to Applozic chat
                    try {
                        // The chat login runs in the background; a failure is ignored, and success
                        // only enables the start-new button in the chat UI.
                        UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {

                            @Override
                            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                                ApplozicSetting.getInstance(context).showStartNewButton();
                            }

                            @Override
                            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {

                            }
                        };
                        User user = new User();
                        // The chat user id is the phone from the reply with every "+" removed.
                        user.setUserId(serverRes.getString("phone").replace("+",""));
                        user.setDisplayName(serverRes.getString("name"));
                        user.setEmail(serverRes.getString("email"));
                        new UserLoginTask(user, listener, LoginActivity.this).execute((Void) null);
                    } catch (Exception ex) {
                        // An exception while setting up the chat login is only logged and does not
                        // stop the move to MainActivity.
                        Log.e("STM", "Exception = " + ex);
                    }


                    // MainActivity gets an "action" of -1, the same value committed to preferences
                    // above, and finish removes this screen from the stack.
                    Intent intent = new Intent(this, com.share.stm.MainActivity.class);
                    Bundle bObj = new Bundle();
                    bObj.putInt("action", -1);
                    intent.putExtras(bObj);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    finish();
                    return;
                }

                else if ("false".equals(serverRes.getString("result").trim())) {
                    // Reasons are compared ignoring case. A "result" that is neither "true" nor
                    // "false" falls through both branches and shows nothing.
                    if (serverRes.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")) {
                        displayMyToastMsg("Incorrect user id or password");
                    } else if (serverRes.getString("reason").equalsIgnoreCase("OTP NOT VERIFIED")) {
                        popupOtpScreen();
                    } else if (serverRes.getString("reason").equalsIgnoreCase("INACTIVE USER")) {
                        displayMyToastMsg("Given user-id is not yet activated");
                    } else if (serverRes.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                        displayMyToastMsg("There is a server issue, please try later");
                    } else {
                        displayMyToastMsg("Server not responding, Please contact customer support");
                    }
                }

            } catch (Exception e) {
                // The exception itself is not logged here; the user sees only the generic message.
                Throwable stack = new Throwable().fillInStackTrace();
                stack.getStackTrace();
                displayMyToastMsg("Server not responding, Please contact customer support");
            }
        } else {
            displayMyToastMsg("Server not responding, Please contact customer support");
        }
        return;
    }

    public void appLogicLoginTask() {
    }

    public void sendErrorEmail(Exception e, final String classname, final String methodname, final String FragmentName) {
    }

    /**
     * Shows the OTP dialog and wires its links. Skip just closes it. Resend asks the server for a
     * new code. Submit checks the entered code, sends it with the mobile number, and passes the
     * reply to processRegistrationCompleteResult.
     */
    public void popupOtpScreen() {
        try {
            LayoutInflater layoutInflaterObj = LayoutInflater.from(this);
            View promptsView = layoutInflaterObj.inflate(R.layout.otp_popup, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);

            otpDialog = alertDialogBuilder.create();
            // The dialog ignores back and outside taps, so it closes only through the skip link or
            // a verified code.
            otpDialog.setCancelable(false);
            otpDialog.setCanceledOnTouchOutside(false);
            otpDialog.show();

            TextView reasonTv = (TextView) promptsView.findViewById(R.id.otp_reason_tv_id);
            reasonTv.setVisibility(View.VISIBLE);

            final EditText otpEditText = (EditText) promptsView.findViewById(R.id.otp_text_id);
            Button submitBtn = (Button) promptsView.findViewById(R.id.otp_submit_btn_id);

            TextView resendOtpTv = (TextView) promptsView.findViewById(R.id.resend_otp_tv_id);
            resendOtpTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            TextView skipAndVerifyEmail = (TextView) promptsView.findViewById(R.id.skip_otp_and_login_tv_id);
            skipAndVerifyEmail.setVisibility(View.VISIBLE);
            skipAndVerifyEmail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Skipping sends no request; it only shows a message and closes the dialog, leaving
            // the account unverified.
            skipAndVerifyEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayMyToastMsg("Please check your email for activation");
                    otpDialog.dismiss();
                }
            });

            resendOtpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoardIfOpened();

                    NetworkStatus networkStatusObj = new NetworkStatus();
                    boolean isNetworkAvail = networkStatusObj.getNetworkStatus(LoginActivity.this);
                    if (!isNetworkAvail) {
                        displayMyToastMsg("Oops! no internet connection, please check");
                        return;
                    }

                    // Clears any code already typed, since a new one is being requested.
                    otpEditText.setText("");
                    final String userIdStr = userIdEditTv.getText().toString().trim();

                    try {
                        if (requestQueue == null) requestQueue = Volley.newRequestQueue(LoginActivity.this);
                        final RequestQueue queue = requestQueue;

                        String appendUrlStr = "https://www.stm-server.example/"
                                + "MyServlet?action=sendThruMeResendOTP&userID=" + countryCodeStr.replace("+", "%2b") + userIdStr;
                        String actualUrlStr = appendUrlStr.replace(" ", "%20");
                        loginProgessBar.setVisibility(View.VISIBLE);

                        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.GET, actualUrlStr, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // The resend reply body is not read; only the progress bar
                                        // is hidden.
                                        loginProgessBar.setVisibility(View.GONE);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loginProgessBar.setVisibility(View.GONE);
                                ErrorProcessTask.processErrorMessage(error, getApplicationContext());
                            }
                        });

                        queue.add(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This toast shows as soon as the request is queued, before any reply and even
                    // if building the request failed.
                    displayMyToastMsg("You will receive OTP soon, Thank you.");
                }
            });

            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoardIfOpened();

                    NetworkStatus networkStatusObj = new NetworkStatus();
                    boolean isNetworkAvail = networkStatusObj.getNetworkStatus(LoginActivity.this);
                    if (!isNetworkAvail) {
                        displayMyToastMsg("Oops! no internet connection, please check");
                        return;
                    }

                    // An empty field gets its own message; otherwise the trimmed code must have at
                    // least 6 characters, and longer codes are not rejected.
                    if (otpEditText.getText().toString().equals("")) {
                        displayMyToastMsg("Please enter the verification code sent in SMS");
                        return;
                    }

                    if (otpEditText.getText().toString().trim().length() < 6) {
                        displayMyToastMsg("Invalid code");
                        return;
                    }
                    final String userIdStr = userIdEditTv.getText().toString().trim();

                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(LoginActivity.this);
                    final RequestQueue queue = requestQueue;

                    String appendUrlStr = "https://www.stm-server.example/"
                            + "MyServlet?action=sendThruMeOTPCheckAndRegister&otp"
                            + "=" + otpEditText.getText().toString().trim().replace(" ", "")
                            + "&mobile=" + countryCodeStr.replace("+", "%2b") + userIdStr;
                    String actualUrlStr = appendUrlStr.replace( " ", "%20" );
                    loginProgessBar.setVisibility(View.VISIBLE);

                    JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.GET, actualUrlStr, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    loginProgessBar.setVisibility(View.GONE);
                                    processRegistrationCompleteResult(response);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loginProgessBar.setVisibility(View.GONE);
                            ErrorProcessTask.processErrorMessage(error, getApplicationContext());
                        }
                    });

                    queue.add(req);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            displayMyToastMsg("May be internet connection lost, please ty again!");
        }
    }

    /**
     * A "true" reply closes the OTP dialog and shows the success popup. A "false" reply reports a
     * bad code or a server problem, and the dialog stays open for another try.
     */
    private void processRegistrationCompleteResult(JSONObject serverResp) {
        if (serverResp != null) {
            try {
                if ("true".equals(serverResp.getString("result").trim())) {
                    otpDialog.dismiss();
                    showMyRegistrationSuccessPopup();
                } else if ("false".equals(serverResp.getString("result").trim())) {
                    // "INVALID PARAMETERS" and any other reason show the same support message.
                    if (serverResp.getString("reason").equalsIgnoreCase("INVALID OTP")) {
                        displayMyToastMsg("Entered code is invalid, Please try again");
                    } else if (serverResp.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                        displayMyToastMsg("Server not responding, please contact customer support");
                    } else {
                        displayMyToastMsg("Server not responding, please contact customer support");
                    }
                } else {
                    // A "result" that is neither "true" nor "false" shows a message telling the
                    // user to log in, and the OTP dialog stays open.
                    displayMyToastMsg("Your registration is successful, Please login");
                }
            } catch (Exception e) {
                displayMyToastMsg("Server not responding, please contact customer support");
            }
        } else {
            displayMyToastMsg("Server not responding, please contact customer support");
        }
    }

    /**
     * Shows a non-cancelable welcome popup whose OK button marks the mobile as verified and
     * restarts login with the credentials still in the fields.
     */
    public void showMyRegistrationSuccessPopup() {
        LayoutInflater layoutInflaterObj = LayoutInflater.from(this);
        View promptsView = layoutInflaterObj.inflate(R.layout.popup_generic, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String tempStr1 = "<font color=#ff404040>Welcome to SendThruMe!</font><br/><br/>";
        String tempStr2 = "<font color=#ff404040 size=18>Thank you for registering with us.<br/></font>";
        String tempStr = tempStr1 + tempStr2;

        TextView genericTextView = (TextView) promptsView.findViewById(R.id.generic_popup_text_id);
        genericTextView.setText(tempStr, TextView.BufferType.SPANNABLE );
        // The second setText replaces the first with the parsed HTML. Because BufferType.SPANNABLE
        // is used, getText returns a Spannable that the cast below can accept.
        genericTextView.setText(Html.fromHtml(tempStr), TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) genericTextView.getText();

        // Scales the whole message to 80% of its size, on top of the HTML font styling.
        s.setSpan(new RelativeSizeSpan(0.8f), 0,  genericTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Button okBtn = (Button) promptsView.findViewById(R.id.generic_popup_ok_btn_id);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                if(settingsFile != null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor mEditor = sharedPreferences.edit();
                    // Marks the mobile as verified in default preferences, the store the login
                    // reply is also saved to.
                    mEditor.putString("mobverified", "Yes");
                    mEditor.commit();
                }

                //Auto Login
                Intent autoLoginIntent = new Intent(LoginActivity.this, LoginActivityDummy.class);
                autoLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                autoLoginIntent.putExtra("where", "auto");
                autoLoginIntent.putExtra("mobile", userIdEditTv.getText().toString().trim());
                autoLoginIntent.putExtra("pwd", passwdEditTv.getText().toString().trim());
                autoLoginIntent.putExtra("country", countryNameStr);
                autoLoginIntent.putExtra("countrycode", countryCodeStr);
                startActivity(autoLoginIntent);
                finish();
            }
        });
    }
    /**
     * Sends the login request for the auto-login path. The given string is the whole userID, with
     * "+" sent as "%2b". It shows only the inline progress bar and shares processLoginTaskResult
     * with the manual flow.
     */
    private void sendAutoLoginUrlRequest(String userIdStr, String pwdStr) {
        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            final RequestQueue queue = requestQueue;

            String appendUrlStr = "https://www.stm-server.example/"
                    + "MyServlet?action=sendThruMeLogin"
                    + "&userID=" + userIdStr.replace("+", "%2b")
                    + "&password=" + URLEncoder.encode(pwdStr, "UTF-8");
            String actualUrlStr = appendUrlStr.replace(" ", "%20");
            loginProgessBar.setVisibility(View.VISIBLE);

            JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.GET, actualUrlStr, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loginProgessBar.setVisibility(View.GONE);
                            processLoginTaskResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loginProgessBar.setVisibility(View.GONE);
                    ErrorProcessTask.processErrorMessage(error, getApplicationContext());
                }
            });

            queue.add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the two country pickers so either one sets countryNameAndCodeStr and countryCodeStr,
     * then moves focus to the phone field.
     */
    public void SetCountryCodeAutoTextAndSpinner() {
        countryCodeAutoTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position comes from the auto-complete list; getItem reads the adapter's
                // current, possibly filtered, entries.
                countryNameAndCodeStr = countryCodesAdapter.getItem(i).toString();
                countryCodeAutoTv.setSelection(countryNameAndCodeStr.length());

                // A blank entry leaves countryCodeStr as it was; otherwise the code is the text
                // between the parentheses, for example "+34" from "Spain (+34)".
                if(countryNameAndCodeStr.trim().equalsIgnoreCase("")) {
                    //Do nothing
                } else {
                    countryCodeStr = countryNameAndCodeStr.split("\\(")[1].split("\\)")[0];
                    userIdEditTv.requestFocus();
                }
            }
        });

        // Tapping the right-hand drawable opens the country spinner
        countryCodeAutoTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable in the left, top,
                // right, bottom order.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts as hitting the drawable when its x position is within the
                    // drawable's width of the field's right edge. Returning true consumes the tap
                    // so the spinner opens instead of the field handling it.
                    if ( event.getRawX() >= (countryCodeAutoTv.getRight() - countryCodeAutoTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        countrySpinner.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A spinner choice is copied into the text field with the adapter detached, so no
                // suggestion dropdown appears; the same detach and reattach order is used in
                // onCreate.
                countryNameAndCodeStr = parent.getItemAtPosition(pos).toString();

                countryCodeAutoTv.setAdapter(null);
                countryCodeAutoTv.setText(countryNameAndCodeStr);
                countryCodeAutoTv.setSelection(countryNameAndCodeStr.length());
                countryCodeAutoTv.setAdapter(countryCodesAdapter);

                if (countryNameAndCodeStr.trim().equalsIgnoreCase("")) {
                    //Do nothing
                } else {
                    countryCodeStr = countryNameAndCodeStr.split("\\(")[1].split("\\)")[0];
                    userIdEditTv.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
        // Sets the spinner selection to -1 again after the listener is attached, as onCreate did
        // before it.
        countrySpinner.setSelection(-1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue ends its dispatching, so requests still queued do not call
        // back into this finished activity.
        if (requestQueue != null) requestQueue.stop();
    }

}
