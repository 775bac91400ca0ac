/*
 * Collects feedback on a completed booking: a 1–5 star rating, a bitmask of complaint categories
 * and an optional comment, and sends them to the server as one GET request. Booking data arrives
 * as intent extras. Star and category taps update ratingStr and subRating, and submitting checks
 * both before building the request URL. The JSON reply is handled on the main thread and decides
 * the activity result. Leaving the screen through the toolbar icon, the back key or onBackPressed
 * is blocked until the server reports "true", which also clears giveFeedback.
 */
package com.share.stm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.share.fragment.PostsHistoryFragment;
import com.share.fragment.RequestsHistoryFragment;
import com.share.validation.ErrorProcessTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class FeedbackActivity extends Activity {
	ImageView goBackImageView, rating_1,rating_2, rating_3, rating_4, rating_5;
	TextView inconvientRouteTv, lateArrivalTv,issuesWithAppTv, vehicleNotcleanTv,
	paymentIssuesTv, behaviourTv, journeyDateTv;
	TextView titleTextView ;
	/**
	 * "0" means no star has been picked yet, and submit rejects it. A star tap sets it to one of
	 * "1" to "5".
	 */
	String ratingStr = "0";
	String tempBookingIdStr, orderId,reqTypeStr, sendermob,userIdStr;
	/**
	 * Bitmask of chosen complaint categories: 1 late arrival, 2 vehicle not clean, 4 app issues, 8
	 * inconvenient route, 16 payment, 32 behaviour. For example, late arrival plus payment is 1 |
	 * 16 = 17, which is sent as subCategory=17.
	 */
	int subRating = 0;
	EditText commentsEt ;
	Button submitBtn ;
	boolean isExceptionCame = false;
	SharedPreferences sharedPreferences ;
	SharedPreferences.Editor mEditor = null;
	String arrdate;
	/**
	 * Stays true until the server answers with result "true". While it is true, every way of
	 * leaving shows a toast instead.
	 */
	boolean giveFeedback = true;
	/**
	 * Created on the first submit that passes validation, reused by later submits, and stopped in
	 * onDestroy.
	 */
	private RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		/** Action bar icon */

		goBackImageView = (ImageView) findViewById(R.id.feedback_back_imgToolIcon) ;
		journeyDateTv = (TextView) findViewById(R.id.feedback_journey_date_tv_id);
		titleTextView = (TextView) findViewById(R.id.rate_your_ride_title_id) ;
		rating_1 = (ImageView) findViewById(R.id.ride_rating_1_id) ;
		rating_2 = (ImageView) findViewById(R.id.ride_rating_2_id) ;
		rating_3 = (ImageView) findViewById(R.id.ride_rating_3_id) ;
		rating_4 = (ImageView) findViewById(R.id.ride_rating_4_id) ;
		rating_5 = (ImageView) findViewById(R.id.ride_rating_5_id) ;
		lateArrivalTv = (TextView) findViewById(R.id.late_arrival_id) ;
		vehicleNotcleanTv = (TextView) findViewById(R.id.vehicle_notclean_id) ;
		issuesWithAppTv = (TextView) findViewById(R.id.issues_with_app_id) ;
		inconvientRouteTv = (TextView) findViewById(R.id.inconvient_route_id) ;
		paymentIssuesTv = (TextView) findViewById(R.id.payment_id) ;
		behaviourTv = (TextView) findViewById(R.id.behave_id) ;
		commentsEt = (EditText) findViewById(R.id.feedback_comments_et_id);
		submitBtn = (Button) findViewById(R.id.btn_submit);

		// orderId and arrdate must be non-null, because equalsIgnoreCase is called on them below.
		// userIdStr and sendermob are dereferenced when the URL is built, and reqTypeStr when a
		// successful reply is handled.
		tempBookingIdStr = getIntent().getStringExtra("tmpId");
		orderId = getIntent().getStringExtra("orderId");
		reqTypeStr= getIntent().getStringExtra("reqtype");
		sendermob= getIntent().getStringExtra("sendermob");
		userIdStr= getIntent().getStringExtra("mobile");
		arrdate= getIntent().getStringExtra("arrdate");

		// Leaves the date label empty when orderId is "NA" or arrdate is "UNKNOWN" or empty (all
		// case-insensitive). Otherwise it shows "Arrived on " plus arrdate.
		if (orderId.equalsIgnoreCase("NA")) {
			journeyDateTv.setText("");
		} else if(arrdate.equalsIgnoreCase("UNKNOWN") || arrdate.equalsIgnoreCase("")) {
			journeyDateTv.setText("");
		} else {
			journeyDateTv.setText("Arrived on " + arrdate);
		}
		
		goBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(giveFeedback) {
					displayMyToastMsg("Please submit your feedback");
				} else {
					hideKeyBoardIfOpened();
					finish();
				}
			}
		});

		lateArrivalTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// XOR toggles the category: the first tap sets bit 1 and a second tap clears it.
				// setTextViewBackGround reads the updated field, so the toggle has to come first.
				subRating = subRating ^ 1;
				setTextViewBackGround(lateArrivalTv, 1);

			}
		});
		vehicleNotcleanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subRating = subRating ^ 2;
				setTextViewBackGround(vehicleNotcleanTv, 2);
			}
		});

		issuesWithAppTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subRating = subRating ^ 4;
				setTextViewBackGround(issuesWithAppTv, 4);
			}
		});
		inconvientRouteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subRating = subRating ^ 8; //1000
				setTextViewBackGround(inconvientRouteTv, 8);
			}
		});
		paymentIssuesTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subRating = subRating ^ 16;//10000
				setTextViewBackGround(paymentIssuesTv, 16);

			}
		});
		behaviourTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subRating = subRating ^ 32;//100000
				setTextViewBackGround(behaviourTv, 32);
			}
		});
		// Each star tap stores its own value and repaints all five stars to match it.
		rating_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingStr = "1" ;
				setRating1() ;
			}
		});
		rating_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingStr = "2" ;
				setRating2() ;
			}
		});
		rating_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingStr = "3" ;
				setRating3() ;
			}
		});
		rating_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingStr = "4" ;
				setRating4() ;
			}
		});
		rating_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ratingStr = "5" ;
				setRating5() ;
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				hideKeyBoardIfOpened();
				boolean isNetworkAvail=false;
				NetworkStatus networkStatusObj = new NetworkStatus();
				isNetworkAvail = networkStatusObj.getNetworkStatus(FeedbackActivity.this);
				if (!isNetworkAvail) {
					displayMyToastMsg("Oops! no internet connection, please check");
				} else if (ratingStr.equalsIgnoreCase("0")) {
					displayMyToastMsg("Please select rating");
				} else if (Integer.parseInt(ratingStr) < 5 && subRating == 0) {
					displayMyToastMsg("Please let us know what didn't work?");			
				} else {
					String commentsStr = "" + commentsEt.getText().toString();
					// A new progress dialog is made for each submit and dismissed by whichever
					// outcome follows.
					final ProgressDialog progress = new ProgressDialog(v.getContext());
					if (requestQueue == null) requestQueue = Volley.newRequestQueue(v.getContext());
					RequestQueue queue = requestQueue;
					progress.setMessage("Please wait ...");
					try {
						boolean isNetworkAvailable = false;
						NetworkStatus networkStatClassObj = new NetworkStatus();
						// Network is checked again with the application context. The else branch
						// runs only if connectivity changed between the two checks.
						isNetworkAvailable = networkStatClassObj.getNetworkStatus(FeedbackActivity.this.getApplicationContext());
						if (isNetworkAvailable) {
							progress.show();
							// In both phone numbers '+' becomes %2b so the query does not decode
							// it as a space. The comment is trimmed, stripped of '$' (the
							// separator SendThruMeGetSavedFeedbackTaskResult splits on) and
							// URL-encoded as UTF-8. Other values are inserted as they are, and any
							// remaining spaces become %20 below.
							String postReceiverUrl = "https://www.rideshare.example//MyServlet?action=sendThruMeSeekerAndSenderFeedback&userID=" + userIdStr.replace("+", "%2b") +
									"&overAllRating=" + ratingStr +
									"&tmpID=" + tempBookingIdStr + "&orderID=" + orderId + "&comments=" + URLEncoder.encode(commentsStr.trim().
									replace("$", ""), "UTF-8") + "&senderMob=" + sendermob.replace("+", "%2b") +
									"&reqType=" + reqTypeStr + "&subCategory=" + subRating;
							JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
									postReceiverUrl.replace(" ", "%20"),
									null, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// Volley calls both listeners on the main thread, so the
									// dialog and toasts can be touched directly.
									progress.dismiss();
									// The reply is turned back into a string so the string-based
									// handler can parse it.
									SendThruMeSendFeedbackTaskResult(response.toString());
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									progress.dismiss();
									ErrorProcessTask.processErrorMessage(error, getApplicationContext());
								}
							});
							queue.add(req);
						} else {
							if (progress.isShowing()) {
								progress.dismiss();
							}
							displayMyToastMsg("Oops!, no internet connection, Please check.");
						}
					} catch (Exception e) {
						if (progress.isShowing()) {
							progress.dismiss();
						}
						e.printStackTrace();
					}

				}
			}
				});
	}
	/**
	 * A literal "error" string gives a toast. Otherwise the JSON "result" field, trimmed, chooses
	 * the outcome. "true" clears the comment, unblocks leaving, records the flag, sets RESULT_OK
	 * and finishes. "false" maps "reason" to a toast, sets RESULT_CANCELED and finishes. Any other
	 * value only shows a toast and leaves the screen open. A missing key throws JSONException,
	 * which leads to the catch below.
	 */
	private void SendThruMeSendFeedbackTaskResult(String str) {
		if (str != null) {
			if (str.equals("error")) {
				displayMyToastMsg("There is an issue with the internet");
			} else if (str.equals("") && str.equals("null")) {
				checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
			} else {

				try {
					JSONObject jsonObj = new JSONObject(str);
					if ("true".equals(jsonObj.getString("result").trim())) {
						displayMyToastMsg("Thank you for sharing your feedback!");
						commentsEt.setText("");
						giveFeedback = false;
						if(sharedPreferences != null){
							try {
								mEditor = sharedPreferences.edit();
								// "Post" (case-insensitive) writes post_feedback; any other
								// request type writes req_feedback. commit() writes synchronously.
								if (reqTypeStr.equalsIgnoreCase("Post")) {
									mEditor.putString("post_feedback", "Yes");
								} else {
									mEditor.putString("req_feedback", "Yes");
								}
								mEditor.commit();
							} catch (Exception e){
								new Throwable().fillInStackTrace().getStackTrace();
							}
						}
						// Runs only for types "post" or "request". Both history fragments get
						// their static flags set whichever of the two it was.
						if(getIntent().getStringExtra("reqtype").equalsIgnoreCase("post")
								|| getIntent().getStringExtra("reqtype").equalsIgnoreCase("request")){
							PostsHistoryFragment.isCompleted=true;
							PostsHistoryFragment.isEdited=true;
							RequestsHistoryFragment.isCompleted=true;
							RequestsHistoryFragment.isEdited=true;
						}
						Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						finish();
					} else if ("false".equals(jsonObj.getString("result").trim())) {
						// Reason texts are compared case-insensitively; an unknown reason falls
						// through to the generic message.
						if (jsonObj.getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
							displayMyToastMsg("Booking id not found");
						} else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")) {
							displayMyToastMsg("Invalid user id or password");
						} else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID USER")) {
							displayMyToastMsg("Not a valid user, please try again");
						} else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
							displayMyToastMsg("Facing issues, please try again!");
						} else if (jsonObj.getString("reason").equalsIgnoreCase("NOT VERIFIED")) {
							displayMyToastMsg("Your are not a verified your");
						} else {
							displayMyToastMsg("Oops! your request not processed, please try later!");
						}
						Intent resultIntent = new Intent();
						setResult(RESULT_CANCELED, resultIntent);
						finish();
					} else {
						displayMyToastMsg("Facing issues, please try again!");
					}

				} catch (Exception ex) {
					// The activity finishes before the toast appears. The toast uses the
					// application context rather than this activity.
					Intent resultIntent = new Intent();
					setResult(RESULT_CANCELED, resultIntent);
					finish();
					Log.e("STM", " Exception : " + ex);
					new Throwable().fillInStackTrace().getStackTrace();
					checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
				}
			}
		} else {
			checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
		}
	}

	/**
	 * Fills the form from a saved "rating" string of the form stars$mask$comment. For example,
	 * "4$17$late" gives 4 stars, late arrival and payment highlighted, and the comment "late".
	 * Index 2 is read first, so a string with fewer than three parts throws before any field
	 * changes. All exceptions here are swallowed.
	 */
	private void SendThruMeGetSavedFeedbackTaskResult(String str) {
		if (str != null) {
			if (str.equals("error")) {
				displayMyToastMsg("Oops! no internet connection, please check");
			} else if (str.equals("") && str.equals("null")) {
				checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(str);
					if ("true".equals(jsonObj.getString("result").trim())) {
						commentsEt.setText(jsonObj.getString("rating").split("\\$")[2]);
						ratingStr = jsonObj.getString("rating").split("\\$")[0];

						setOveralRating(Integer.parseInt(ratingStr));
						// subRating is assigned before setSubRatingData, because the highlight
						// colour is read from this field.
						subRating = Integer.parseInt(jsonObj.getString("rating").split("\\$")[1]);
						setSubRatingData(subRating);
					}
				} catch (NullPointerException | JSONException e) {

				} catch (Exception ex) {
				}
			}
		} else {
			checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
		}
	}
	/***
	 * Function to display MyToast Message
	 * */
	public void displayMyToastMsg(String msgStr) {
		// Uses the application context and centres the toast on screen.
		Toast toast = Toast.makeText(getApplicationContext(), msgStr,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	/***
	 * Function to check network connection and display message
	 * */
	public void checkAndDisplayNetworkInfo(String errorMsg) {
		boolean isNetworkAvailable = false;
		NetworkStatus networkStatClassObj = new NetworkStatus();
		isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
		if (!isNetworkAvailable) {
			displayMyToastMsg("Oops! no internet connection, please check");
		} else {
			displayMyToastMsg(errorMsg);
		}
	}

	/**
	 * setRating1 to setRating5 follow one pattern: setRatingN fills the first N stars with
	 * menu_rate_us_b and shows ic_feed_back_star on the rest.
	 */
	public void setRating1() {
		rating_1.setImageResource(R.mipmap.menu_rate_us_b);
		rating_2.setImageResource(R.mipmap.ic_feed_back_star);
		rating_3.setImageResource(R.mipmap.ic_feed_back_star);
		rating_4.setImageResource(R.mipmap.ic_feed_back_star);
		rating_5.setImageResource(R.mipmap.ic_feed_back_star);
	}
	public void setRating2() {
		rating_1.setImageResource(R.mipmap.menu_rate_us_b);
		rating_2.setImageResource(R.mipmap.menu_rate_us_b);
		rating_3.setImageResource(R.mipmap.ic_feed_back_star);
		rating_4.setImageResource(R.mipmap.ic_feed_back_star);
		rating_5.setImageResource(R.mipmap.ic_feed_back_star);
	}public void setRating3() {
		rating_1.setImageResource(R.mipmap.menu_rate_us_b);
		rating_2.setImageResource(R.mipmap.menu_rate_us_b);
		rating_3.setImageResource(R.mipmap.menu_rate_us_b);
		rating_4.setImageResource(R.mipmap.ic_feed_back_star);
		rating_5.setImageResource(R.mipmap.ic_feed_back_star);
	}public void setRating4() {
		rating_1.setImageResource(R.mipmap.menu_rate_us_b);
		rating_2.setImageResource(R.mipmap.menu_rate_us_b);
		rating_3.setImageResource(R.mipmap.menu_rate_us_b);
		rating_4.setImageResource(R.mipmap.menu_rate_us_b);
		rating_5.setImageResource(R.mipmap.ic_feed_back_star);
	}public void setRating5() {
		rating_1.setImageResource(R.mipmap.menu_rate_us_b);
		rating_2.setImageResource(R.mipmap.menu_rate_us_b);
		rating_3.setImageResource(R.mipmap.menu_rate_us_b);
		rating_4.setImageResource(R.mipmap.menu_rate_us_b);
		rating_5.setImageResource(R.mipmap.menu_rate_us_b);
	}

	/**
	 * The highlight depends on the subRating field, not on a parameter. If the value's bits are
	 * set, the label gets the grey background; if not, it gets the white bordered drawable.
	 */
	public void setTextViewBackGround(TextView lclTextView, int value) {
		if((subRating & value) == value) {
			lclTextView.setBackgroundColor(getResources().
					getColor(R.color.light_grey_button_color));
		} else {
			lclTextView.setBackgroundResource(R.drawable.
					custom_btn_white_grey_boarder);
		}
	}
	/**
	 * Values outside 1 to 5 leave the stars as they are.
	 */
	public void setOveralRating(int ratingVal) {
		switch (ratingVal) {
		case 1:
			setRating1();
			break;
		case 2:
			setRating2();
			break;
		case 3:
			setRating3();
			break;
		case 4:
			setRating4();
			break;
		case 5:
			setRating5();
			break;
		}
	}

	/**
	 * Repaints only the labels whose bits are set in subRateVal. Each label's colour still comes
	 * from the subRating field, so that field must hold the same mask first.
	 */
	public void setSubRatingData(int subRateVal) {
		if((subRateVal & 1) == 1) {
			setTextViewBackGround(lateArrivalTv, 1);
		} if((subRateVal & 2) == 2) { 
			setTextViewBackGround(vehicleNotcleanTv, 2);
		} if((subRateVal & 4) == 4) {
			setTextViewBackGround(issuesWithAppTv, 4);
		} if((subRateVal & 8) == 8) {
			setTextViewBackGround(inconvientRouteTv, 8);
		} if((subRateVal & 16) == 16) {
			setTextViewBackGround(paymentIssuesTv, 16);
		} if((subRateVal & 32) == 32) {
			setTextViewBackGround(behaviourTv, 32);
		}
	}
	/**
	 * Hides the keyboard only when the focused view is an EditText; otherwise it does nothing.
	 */
	public void hideKeyBoardIfOpened() {
		if(this.getCurrentFocus()!=null) {
			if ((this.getCurrentFocus() instanceof EditText )) {
				InputMethodManager imm = (InputMethodManager) getSystemService(FeedbackActivity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the queue so it dispatches no further requests after the activity is gone.
		if (requestQueue != null) requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Blocks leaving until feedback has been submitted successfully.
		if(giveFeedback){
			displayMyToastMsg("Please submit your feedback");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * While feedback is still owed, the back key shows a toast and returns false. After that it
	 * finishes the activity and also passes the event on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(giveFeedback){
				displayMyToastMsg("Please submit your feedback");
				return false;
			} else {
				finish();
			}
        }
		return super.onKeyDown(keyCode, event);
	}
}
