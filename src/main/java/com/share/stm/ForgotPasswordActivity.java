/*
 * Lets the user pick a country from an autocomplete field or a spinner that share one adapter,
 * type a mobile number, and send both as one userID query parameter to the backend's
 * forgot-password action. The listeners set in SetCountryCodeAutoTextAndSpinner keep the picked
 * entry in countryNameAndCodeStr. onClick checks network, country and number in that order,
 * extracts the code between the parentheses and starts the request. The JSON reply either closes
 * the screen or explains the failure in a toast.
 */
package com.share.stm;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.share.validation.ErrorProcessTask;

import org.json.JSONObject;

/**
 * Country + mobile number, like the sign-in screen; the backend sends the password by SMS.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    EditText userIdEditTv;
    ImageView backImgViewBtn;
    Button sendPasswdBtn;
    ProgressBar forgotProgessBar;

    AutoCompleteTextView countryCodeAutoTv;
    ArrayAdapter countryCodesAdapter;
    Spinner countrySpinner;
    /**
     * countryNameAndCodeStr holds the whole picked entry and countryCodeStr only the part inside
     * its parentheses; both start empty.
     */
    String countryNameAndCodeStr = "", countryCodeStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password);

        userIdEditTv = (EditText) findViewById(R.id.forgot_phone_id);
        backImgViewBtn = (ImageView) findViewById(R.id.forgot_back_imgToolIcon);
        sendPasswdBtn = (Button) findViewById(R.id.forgot_submit_btn_id);
        forgotProgessBar = (ProgressBar) findViewById(R.id.forgot_progress_bar_id);

        countryCodeAutoTv = (AutoCompleteTextView) findViewById(R.id.country_codes_autotext_id);
        countrySpinner = (Spinner) findViewById(R.id.country_codes_spinner_id);

        // One adapter over the country_names_tele_codes_array resource feeds both the autocomplete
        // field and the spinner, so they offer the same entries.
        countryCodesAdapter = ArrayAdapter.createFromResource(this, R.array.country_names_tele_codes_array, R.layout.spinner_layout);
        countryCodesAdapter.setDropDownViewResource(R.layout.spinner_layout);

        // Suggestions appear from the first typed character.
        countryCodeAutoTv.setThreshold(1);
        countryCodeAutoTv.setAdapter(countryCodesAdapter);
        countrySpinner.setAdapter(countryCodesAdapter);
        countrySpinner.setSelection(-1);
        SetCountryCodeAutoTextAndSpinner();

        backImgViewBtn.setOnClickListener(this);
        sendPasswdBtn.setOnClickListener(this);
    }

    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void hideKeyBoardIfOpened() {
        // getCurrentFocus() may be null, and the keyboard is hidden only when an EditText holds
        // focus.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager inputMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.forgot_back_imgToolIcon:
                finish();
                break;

            case R.id.forgot_submit_btn_id:
                hideKeyBoardIfOpened();

                // Connectivity is checked before any input, so offline users see only the network
                // toast.
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj.getNetworkStatus(ForgotPasswordActivity.this);
                if (!isNetworkAvail) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                    break;
                }

                String userIdStr = userIdEditTv.getText().toString().trim();

                // countryNameAndCodeStr changes only when an entry is picked from the list or the
                // spinner; typed text alone does not update it, and an entry without "(" is
                // refused.
                if (countryNameAndCodeStr.equalsIgnoreCase("") || !countryNameAndCodeStr.contains("(")) {
                    displayMyToastMsg("Please select a valid country");
                    break;
                }

                // For an entry "India (+91)", the first split gives "+91)" and the second gives
                // "+91".
                countryCodeStr = countryNameAndCodeStr.split("\\(")[1].split("\\)")[0];

                if(userIdStr.equals("")) {
                    displayMyToastMsg("Please enter mobile number");
                    break;
                }

                // A trimmed number shorter than four characters, such as "123", is refused; no
                // upper bound or digit check is applied here.
                if (userIdStr.length() < 4) {
                    displayMyToastMsg("Incorrect mobile number");
                    break;
                }

                // Only the number is passed; the country code is read from countryCodeStr, set
                // just above.
                sendForgotPasswordUrlRequest(userIdStr);
                break;
        }
    }

    private void sendForgotPasswordUrlRequest(String userIdStr) {
        final RequestQueue queue = Volley.newRequestQueue(this);

        // userID is the escaped code followed by the number, so code +91 with 5551234 gives
        // %2b915551234; the plus sign would otherwise be decoded as a space.
        String appendUrlStr = "https://www.stm-server.example/"
                + "MyServlet?action=sendThruMeForgotPassword"
                + "&userID=" + countryCodeStr.replace("+", "%2b") + userIdStr;
        // Only spaces are encoded, as %20; other characters go through as typed.
        String actualUrlStr = appendUrlStr.replace(" ", "%20");
        // Shown here and hidden again by whichever listener runs, success or error.
        forgotProgessBar.setVisibility(View.VISIBLE);

        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.GET, actualUrlStr, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        forgotProgessBar.setVisibility(View.GONE);
                        processForgotPasswordResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forgotProgessBar.setVisibility(View.GONE);
                ErrorProcessTask.processErrorMessage(error, getApplicationContext());
            }
        });

        queue.add(req);
    }

    private void processForgotPasswordResult(JSONObject serverRes) {
        try {
            // A trimmed result of "true" means the request succeeded and the screen closes;
            // otherwise reason is compared ignoring case.
            if ("true".equals(serverRes.getString("result").trim())) {
                displayMyToastMsg("Your password has been sent to your mobile number by SMS");
                finish();
            } else if (serverRes.getString("reason").equalsIgnoreCase("INVALID USER")) {
                displayMyToastMsg("Given mobile number is not registered with us, please sign up");
            } else {
                displayMyToastMsg("Server not responding, Please contact customer support");
            }
        } catch (Exception e) {
            // A reply lacking result, or lacking reason on failure, ends here with the generic
            // message.
            displayMyToastMsg("Server not responding, Please contact customer support");
        }
    }

    public void SetCountryCodeAutoTextAndSpinner() {
        countryCodeAutoTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked entry becomes the selected country, and the cursor moves to its end
                // before focus passes to the number field.
                countryNameAndCodeStr = countryCodesAdapter.getItem(i).toString();
                countryCodeAutoTv.setSelection(countryNameAndCodeStr.length());
                userIdEditTv.requestFocus();
            }
        });

        // Tapping the right-hand drawable opens the country spinner
        countryCodeAutoTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right drawable, in the order left, top,
                // right, bottom.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // With the field's right edge at 600 and a drawable 48 wide, a touch released
                    // at raw x 552 or more opens the spinner.
                    if ( event.getRawX() >= (countryCodeAutoTv.getRight() - countryCodeAutoTv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        countrySpinner.performClick();
                        // Returning true stops the field's own handling of this release; every
                        // other touch falls through to it.
                        return true;
                    }
                }
                return false;
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                countryNameAndCodeStr = parent.getItemAtPosition(pos).toString();

                // The adapter is detached while the text is set, so setText does not run filtering
                // and pop up suggestions; it is then reattached for later typing.
                countryCodeAutoTv.setAdapter(null);
                countryCodeAutoTv.setText(countryNameAndCodeStr);
                countryCodeAutoTv.setSelection(countryNameAndCodeStr.length());
                countryCodeAutoTv.setAdapter(countryCodesAdapter);
                userIdEditTv.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
        countrySpinner.setSelection(-1);
    }
}
