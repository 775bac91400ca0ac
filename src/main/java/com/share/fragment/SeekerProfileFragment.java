/*
 * Shows a traveller's trip and profile details taken from the fragment arguments, and lets the
 * signed-in user send that traveller a request. onCreate reads the user's own identity from the
 * default shared preferences. onActivityCreated then binds the views, fills them from the
 * arguments and wires the chat and deal buttons. The deal button sends one Volley GET, and its
 * JSON reply goes to the deal response handler, which on success shows a confirmation dialog and
 * increments a stored request counter. Separately, checkProfilePhoto starts an AsyncTask that
 * fetches the traveller's photo as Base64 text; the photo is then decoded, cropped to a circle and
 * shown.
 */
package com.share.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.quantumgraph.sdk.QG;
import com.share.camera.Base64;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
import com.share.validation.ErrorProcessTask;
import com.share.validation.TimeAndDateValidation;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * All state lives in package-private fields that are filled once in onActivityCreated. The click
 * listeners and response handlers read those fields later, so they see the values as they were
 * when the view was set up.
 */
public class SeekerProfileFragment extends Fragment {
    View rootView;
    AlertDialog dialog;
    Context context;
    /**
     * userIdStr holds the user's mobile number with each "+" replaced by "%2b", and it is turned
     * back before being sent. note and notesStr start as "NA", which the display code treats the
     * same as empty.
     */
    String userIdStr = "",mailStr = "",nameStr = "",genderStr = "",ratingStr = "",
            cityStr = "",requesterdate = "",type="",status="",note="NA",tempId="",
            seekerUserId="",meetPtStr="",notesStr="NA",weightUnitStr="",req="",offer="";
    String seeker_startpoint, seeker_occ,seeker_name;
    /**
     * The verification flags hold text from the arguments; only a case-insensitive "Yes" counts as
     * verified below.
     */
    String seeker_arrivaldatet,seeker_endpoint,seeker_rate_str,seeker_weight,
            seeker_traveldate,seeker_mail,seeker_orderid,seeker_weightUnit,
            seeker_priceUnit,isMobVerified,isMailVerified,isFbVerified,isLnVerified;
    /**
     * These are search criteria from the arguments. The deal URL sends startpoint, endpoint and
     * wtupto, while the screen shows the traveller's own seeker_startpoint and seeker_endpoint.
     */
    String startpoint,endpoint,wtupto,startdate,enddate;
    int goods = 0;
    TextView from_location,to_location,txt_dept,txt_arrival,txt_depdate,txt_arri_date,
            travel_mode,weight_remaining,seeker_rate,profile_name,profile_occupation;
    ImageView mailImage,mobileImage,fbImage,linkedInImage,idProofImage,img_chat,profile_img;
    Button deal_button;
    TextView feedback_notes_et,text_offeredtxt,text_requestedtxt,profileRatingTv,meetPointTv;
    FrameLayout fram_note;
    RelativeLayout table_notes;
    /**
     * DownloadPhotoTask sets this on its background thread when a download fails, and the photo
     * result handler reads and clears it on the main thread. AsyncTask makes writes made in
     * doInBackground visible to onPostExecute.
     */
    boolean isExceptionCame = false;
    String travelModeStr ="Flight",idVerified="No";
    /**
     * Created on the first deal tap, reused for later taps and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // rootView is kept because onActivityCreated, which runs after this, finds every child
        // view through it.
        rootView = inflater.inflate(R.layout.fragment_seeker_profile, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here and used as the context for preferences, dialogs, network
        // checks and the action bar cast, so all of those assume the fragment stays attached.
        context =  this.getActivity();
        File  settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if(settingsFile!=null) {
            // Missing preference keys read as empty strings, which the deal URL then sends as
            // empty values.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            userIdStr = sharedPreferences.getString("mobile", "");
            // Example: "+12345" is stored as "%2b12345". The deal listener swaps it back to "+"
            // before encoding, so the server receives "%2B12345", encoded exactly once.
            userIdStr = userIdStr.replace("+","%2b");
            mailStr = sharedPreferences.getString("email", "");
            nameStr = sharedPreferences.getString("name", "");
            genderStr = sharedPreferences.getString("gender", "");
            cityStr = sharedPreferences.getString("city", "");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked, and the action bar title is not
        // set.
        setHasOptionsMenu(true);

        mailImage = (ImageView)rootView.findViewById(R.id.profile_mail_id);
        mobileImage = (ImageView)rootView.findViewById(R.id.profile_mobile_id);
        fbImage = (ImageView)rootView.findViewById(R.id.profile_fb_id);
        linkedInImage = (ImageView)rootView.findViewById(R.id.profile_linkedin_id);
        idProofImage = (ImageView)rootView.findViewById(R.id.profile_idproof_id);
        profile_name = (TextView)rootView.findViewById(R.id.profile_name_id);
        profile_occupation = (TextView)rootView.findViewById(R.id.profile_occupat_id);
        from_location = (TextView)rootView.findViewById(R.id.from_location_id);
        to_location = (TextView)rootView.findViewById(R.id.to_location_id);
        txt_dept = (TextView)rootView.findViewById(R.id.txt_dept_id);
        txt_arrival = (TextView)rootView.findViewById(R.id.txt_arrival_id);
        txt_depdate = (TextView)rootView.findViewById(R.id.txt_depdate_id);
        txt_arri_date = (TextView)rootView.findViewById(R.id.txt_arri_date_id);
        travel_mode = (TextView)rootView.findViewById(R.id.travel_mode_id);
        weight_remaining = (TextView)rootView.findViewById(R.id.weight_remaining_id);
        seeker_rate = (TextView)rootView.findViewById(R.id.seeker_rate_id);
        deal_button = (Button)rootView.findViewById(R.id.deal_button_id);
        img_chat = (ImageView)rootView.findViewById(R.id.img_chat);
        feedback_notes_et = (TextView)rootView.findViewById(R.id.feedback_notes_et_id);
        text_offeredtxt = (TextView)rootView.findViewById(R.id.text_offeredtxt_id);
        text_requestedtxt = (TextView)rootView.findViewById(R.id.text_requestedtxt_id);
        profile_img = (ImageView)rootView.findViewById(R.id.profile_img);
        fram_note = (FrameLayout)rootView.findViewById(R.id.fram_note_id);
        table_notes = (RelativeLayout)rootView.findViewById(R.id.table_notes_id);
        profileRatingTv = (TextView)rootView.findViewById(R.id.profile_rating_id);
        meetPointTv = (TextView)rootView.findViewById(R.id.meet_me_at_id);

        // Opens the chat screen for the traveller. Plus signs are stripped from the stored phone,
        // so "+12345" becomes the chat user id "12345".
        img_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                intent.putExtra("userId", seekerUserId.replace("+", ""));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("displayName",seeker_name);
                startActivity(intent);
            }
        });

        // The fragment must be created with arguments; a null bundle makes the next line throw.
        Bundle bundle = getArguments();

        // "req_upcoming" marks an opening from the request history. Any other value, including a
        // missing key, takes the search branch.
        type = bundle.getString("type","");

        // In the history branch, both dates go through convertDateStrType1 before being stored,
        // status is read so the deal button can be hidden, and goods arrives as text.
        if(type.equalsIgnoreCase("req_upcoming")) {

            seeker_startpoint = bundle.getString("seeker_startpoint","");
            seeker_occ = bundle.getString("seeker_occ","");
            seeker_name = bundle.getString("seeker_name","");
            seeker_arrivaldatet = bundle.getString("seeker_arrivaldatet","");
            seeker_arrivaldatet = TimeAndDateValidation.convertDateStrType1(seeker_arrivaldatet);

            seeker_endpoint = bundle.getString("seeker_endpoint","");
            seeker_rate_str = bundle.getString("seeker_rate_str","");
            seeker_weight = bundle.getString("seeker_weight","");
            seeker_traveldate = bundle.getString("seeker_traveldate","");
            seeker_traveldate = TimeAndDateValidation.convertDateStrType1(seeker_traveldate);
            seeker_mail = bundle.getString("seeker_mail","");
            seeker_orderid = bundle.getString("seeker_orderid","");
            seeker_weightUnit = bundle.getString("seeker_weightunit","");
            seeker_priceUnit = bundle.getString("seeker_priceunit","");
            requesterdate = bundle.getString("requesterDate", "");
            status = bundle.getString("status", "");
            note = bundle.getString("seeker_note", "");
            // The traveller's phone serves as both the chat user id and the photo lookup id.
            seekerUserId = bundle.getString("phone", "");

            startpoint = bundle.getString("startpoint","");
            endpoint = bundle.getString("endpoint","");
            wtupto = bundle.getString("wtupto","");
            startdate = bundle.getString("startdate","");
            enddate = bundle.getString("enddate","");

            weightUnitStr = bundle.getString("weightUnit","");
            // "NA" maps to 0 and any other text goes to parseInt, so a present but non-numeric
            // value such as "" throws here. The default "0" applies only when the key is absent.
            if(bundle.getString("goods","0").equalsIgnoreCase("NA")) {
                goods = 0;
            } else {
                goods = Integer.parseInt(bundle.getString("goods","0"));
            }
            meetPtStr = bundle.getString("meetPt", "");
            notesStr = bundle.getString("note", "");

            req = bundle.getString("requested","");
            offer = bundle.getString("offered","");

            isMobVerified = bundle.getString("mobverified", "");
            isMailVerified = bundle.getString("ismailverified", "");
            isFbVerified = bundle.getString("fbverified", "");
            isLnVerified = bundle.getString("lnverified", "");
            idVerified = bundle.getString("idVerified","");
        } else {

            // In the search branch, dates are kept as received and status stays empty, so the deal
            // button shows. goods is read as an int, and tempId supplies the tmpID parameter of
            // the deal URL.
            seeker_startpoint = bundle.getString("seeker_startpoint","");
            seeker_occ = bundle.getString("seeker_occ","");
            seeker_name = bundle.getString("seeker_name","");
            seeker_arrivaldatet = bundle.getString("seeker_arrivaldatet","");
            seeker_endpoint = bundle.getString("seeker_endpoint","");
            seeker_rate_str = bundle.getString("seeker_rate_str","");
            seeker_weight = bundle.getString("seeker_weight","");
            seeker_traveldate = bundle.getString("seeker_traveldate","");
            seeker_mail = bundle.getString("seeker_mail","");
            seeker_orderid = bundle.getString("seeker_orderid","");
            seeker_weightUnit = bundle.getString("seeker_weightunit","");
            seeker_priceUnit = bundle.getString("seeker_priceunit","");
            requesterdate = bundle.getString("requesterDate", "");
            note = bundle.getString("seeker_note", "");
            tempId = bundle.getString("tempID", "");

            startpoint = bundle.getString("startpoint","");
            endpoint = bundle.getString("endpoint","");
            wtupto = bundle.getString("wtupto", "");
            startdate = bundle.getString("startdate","");
            enddate = bundle.getString("enddate","");

            weightUnitStr = bundle.getString("weightUnit","");
            goods = bundle.getInt("goods", 0);
            meetPtStr = bundle.getString("meetPt", "");
            notesStr = bundle.getString("note", "");

            offer = bundle.getString("offered","");
            req = bundle.getString("requested","");

            seekerUserId = bundle.getString("phone", "");

            isMobVerified = bundle.getString("mobverified", "");
            isMailVerified = bundle.getString("ismailverified", "");
            isFbVerified = bundle.getString("fbverified", "");
            isLnVerified = bundle.getString("lnverified", "");
            idVerified = bundle.getString("idVerified","");
        }
        // A mode outside the four checked leaves the text without an icon. Car is matched by a
        // separate if, but it acts like another else-if because the names are distinct.
        travelModeStr = bundle.getString("travelMode","");
        travel_mode.setText("Travel Mode " + travelModeStr);
        if(travelModeStr.equalsIgnoreCase("Flight")) {
            travel_mode.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_flight, 0, 0);
        } else if(travelModeStr.equalsIgnoreCase("Train")) {
            travel_mode.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_train, 0, 0);
        } else if(travelModeStr.equalsIgnoreCase("Bus")) {
            travel_mode.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_bus, 0, 0);
        }
        if(travelModeStr.equalsIgnoreCase("Car")) {
            travel_mode.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_car, 0, 0);
        }
        // The meet point is hidden for "NA" in any case or for an empty string; otherwise it is
        // shown with the prefix.
        if(meetPtStr.equalsIgnoreCase("NA") || meetPtStr.equalsIgnoreCase("")) {
            meetPointTv.setVisibility(View.GONE);
        } else {
            meetPointTv.setText("Meet me @ " + meetPtStr);
        }
        // Each badge shows its verified icon only for "Yes" in any case. Null, empty or any other
        // text shows the not-verified icon.
        if(isMobVerified!=null && isMobVerified.equalsIgnoreCase("Yes")) {
            mobileImage.setImageResource(R.mipmap.ic_mobile_verified);
        } else {
            mobileImage.setImageResource(R.mipmap.ic_mobile_not_verified);
        }

        if(isMailVerified!=null && isMailVerified.equalsIgnoreCase("Yes")) {
            mailImage.setImageResource(R.mipmap.ic_mail_verified);
        } else {
            mailImage.setImageResource(R.mipmap.ic_mail_not_verified);
        }

        if(isFbVerified!=null && isFbVerified.equalsIgnoreCase("Yes")) {
            fbImage.setImageResource(R.mipmap.ic_fb_verified);
        } else  {
            fbImage.setImageResource(R.mipmap.ic_fb_not_verified);
        }

        if(isLnVerified!=null && isLnVerified.equalsIgnoreCase("Yes")) {
            linkedInImage.setImageResource(R.mipmap.ic_linkedin_verified);
        } else  {
            linkedInImage.setImageResource(R.mipmap.ic_linkedin_not_verified);
        }

        if(idVerified!=null && idVerified.equalsIgnoreCase("Yes")) {
            idProofImage.setImageResource(R.mipmap.ic_id_verified);
        } else  {
            idProofImage.setImageResource(R.mipmap.ic_id_not_verified);
        }

        // A trailing dot followed only by zeros is removed: the default "5.00" shows as "5".
        // "4.50" stays "4.50", because the regex needs nothing but zeros between the dot and the
        // end.
        ratingStr = bundle.getString("rating", "5.00");
        ratingStr = ratingStr.replaceAll("\\.0+$", "");
        profileRatingTv.setText(ratingStr);

        String seekerNameStr = seeker_name;
        // Only the first letter is capitalised, so "traveller" shows as "Traveller". The length
        // test keeps charAt(0) from being reached on an empty name.
        if (seekerNameStr.length() > 0 && !Character.isUpperCase(seekerNameStr.charAt(0))) {
            seekerNameStr = "" + Character.toUpperCase(seekerNameStr.charAt(0)) + new StringBuffer(seekerNameStr).deleteCharAt(0);
        }
        profile_name.setText(seekerNameStr);
        profile_occupation.setText(seeker_occ);
        // An occupation of "UNKNOWN" in any case hides the field after its text has been set.
        if(seeker_occ.equalsIgnoreCase("UNKNOWN")) {
            profile_occupation.setVisibility(View.GONE);
        }
        from_location.setText(seeker_startpoint);
        to_location.setText(seeker_endpoint);
        txt_arri_date.setText(TimeAndDateValidation.convertDateStrType2(seeker_arrivaldatet));
        txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(seeker_traveldate));

        String noteStr = "I prefer to take goods either through courier or by hand. I will cross check all the goods thoroughly and if found suspicious won't carry the goods. For air travellers, SendThruMe recommends sender to give goods to traveller by courier only for security reasons.";
        // The fixed notice is always shown. A real traveller note is appended after a space, while
        // "NA" or empty shows the notice alone.
        if(note.equalsIgnoreCase("NA") || note.equalsIgnoreCase("")) {
            feedback_notes_et.setText(noteStr);
        } else {
            feedback_notes_et.setText(noteStr + " " + note);
        }

        text_offeredtxt.setText(offer);
        text_requestedtxt.setText(req);

        // A request already past the offer stage hides the deal button. The search branch never
        // sets status, so it stays empty and the button shows.
        if(status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("Confirmed") || status.equalsIgnoreCase("Running") || status.equalsIgnoreCase("Completed")) {
            deal_button.setVisibility(View.GONE);
        } else {
            deal_button.setVisibility(View.VISIBLE);
        }
        // Starts the photo download now; its result arrives later on the main thread.
        checkProfilePhoto();

        // Example: weight "10.0" with unit "kg" shows as "10 kg".
        weight_remaining.setText(seeker_weight.replaceAll("\\.0+$", "") + " " + seeker_weightUnit);

        // Example: rate "250.00", price unit "USD" and weight unit "kg" show as "USD 250/kg".
        seeker_rate.setText(seeker_priceUnit + " " + seeker_rate_str.replaceAll("\\.0+$", "") +
                "/" + seeker_weightUnit);

        deal_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled at once so repeated taps cannot queue duplicate requests.
                // It is enabled again when offline, on a Volley error, on a "false" or unexpected
                // reply, or if building the request throws. It stays disabled after a successful
                // deal.
                deal_button.setEnabled(false);
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj.getNetworkStatus(rootView.getContext());

                // When offline, the user is told and the button is restored without any request
                // being created.
                if (!isNetworkAvail) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                    deal_button.setEnabled(true);
                } else {
                    try {
                        final ProgressDialog progress = new ProgressDialog(context);
                        progress.setMessage("Please wait ...");
                        progress.show();
                        // Lazy creation keeps one queue per fragment instance, and onDestroy stops
                        // it.
                        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                        RequestQueue queue = requestQueue;
                        // Every value goes through encodeQueryValue, and the user id is first
                        // turned back from "%2b" to "+" so it is encoded only once. The trip dates
                        // sent are the traveller's (already converted in the history branch),
                        // while the route and weight limit come from the search criteria.
                        String postReceiverUrl = "https://www.backend.example//MyServlet?action=sendThruMeProceedAfterRequest&userID=" + encodeQueryValue(userIdStr.replace("%2b", "+")) + "&name=" + encodeQueryValue(nameStr) +
                                "&mail=" + encodeQueryValue(mailStr) + "&trvlMode=" + encodeQueryValue(travelModeStr) + "&reqType=Within&startPoint=" + encodeQueryValue(startpoint) + "&endPoint=" + encodeQueryValue(endpoint) +
                                "&trvlDate=" +  encodeQueryValue(seeker_traveldate) + "&arrDate=" + encodeQueryValue(seeker_arrivaldatet) + "&wtUpTo=" + encodeQueryValue(wtupto) + "&rate=" +
                                encodeQueryValue(seeker_rate_str) + "&orderID=" + encodeQueryValue(seeker_orderid) + "&city=" + encodeQueryValue(cityStr) + "&weightUnit=" + encodeQueryValue(weightUnitStr) + "&priceUnit=" + encodeQueryValue(seeker_priceUnit) + "&requesterDate=" + encodeQueryValue(requesterdate) + "&note=" + encodeQueryValue(notesStr) + "&tmpID=" + encodeQueryValue(tempId);
                        // URLEncoder turns spaces into "+", so the only spaces this replace could
                        // touch are in the fixed text. A reply that is not a JSON object fails
                        // parsing and reaches the error listener.
                        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl.replace(" ", "%20"), null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The reply is passed on as text and parsed again by the handler,
                                // which decides whether the button is re-enabled.
                                progress.dismiss();
                                SendThruMeDealResponse(response.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Restores the button and closes the progress dialog before the
                                // error is handed to ErrorProcessTask with the cached context.
                                deal_button.setEnabled(true);
                                progress.dismiss();
                                ErrorProcessTask.processErrorMessage(error,context);
                            }
                        });
                        queue.add(req);
                        QG qg = QG.getInstance(context);
                        // The payload combines the traveller's route and arrival date with the
                        // user's own details, and userIdStr is turned back to its "+" form here as
                        // well.
                        JSONObject requestDetails = new JSONObject();
                        try {
                            requestDetails.put("mobile", userIdStr.replace("%2b", "+"));
                            requestDetails.put("name", nameStr);
                            requestDetails.put("from",seeker_startpoint);
                            requestDetails.put("to",seeker_endpoint);
                            requestDetails.put("date",seeker_arrivaldatet);
                            requestDetails.put("ttype",travelModeStr);
                            requestDetails.put("city",cityStr);
                            requestDetails.put("gender",genderStr);
                            requestDetails.put("email", mailStr);

                        } catch (Exception e) {
                        }
                        qg.logEvent("seeker_profile", requestDetails);
                    } catch (Exception ex) {
                        // Any exception while showing the progress dialog or queueing the request
                        // restores the button so the user can try again.
                        deal_button.setEnabled(true);
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Handles the deal reply in three ways. "true" shows a confirmation dialog and increments the
     * stored request counter; "false" restores the button and shows the server's reason; any other
     * value only restores the button. Empty or "null" text is ignored. Any parsing error, such as
     * a missing "result" key, is only logged, which leaves the button disabled.
     */
    private void SendThruMeDealResponse(String result) {

        if (result != null && !result.equals("") && !result.equals("null")) {
            //check received result from servlet
            try {

                JSONObject jsonObj = new JSONObject(result);
                // The result is trimmed before comparison, so " true " also counts as success.
                if ("true".equals(jsonObj.getString("result").trim())) {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View promptsView = li.inflate(R.layout.booking_confirm_popup, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setView(promptsView);
                    dialog = alertDialogBuilder.create();
                    // Must be requested before the dialog is shown, because window features cannot
                    // be changed once its content is installed.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The dialog can only be left through its done button, which also navigates
                    // away.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Looked up after show(), once the dialog has built its content view.
                    Button doneBookingBtnTv = (Button) dialog.findViewById(R.id.done_booking_tv_id);
                    doneBookingBtnTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Replaces this screen in containerView with the request history;
                            // addToBackStack lets Back return here.
                            RequestsHistoryFragment requestsHistoryFragment = new RequestsHistoryFragment();
                            FragmentTransaction requestTransaction = getFragmentManager().beginTransaction();
                            requestTransaction.replace(R.id.containerView, requestsHistoryFragment);
                            requestTransaction.addToBackStack(null);
                            requestTransaction.commit();
                        }
                    });


                    // These views belong to the popup layout, so they are found through the dialog
                    // rather than rootView. The local seeker_rate shadows the field of the same
                    // name.
                    TextView journeyDateTimeTv = (TextView) dialog.findViewById(R.id.confirm_booking_pickup_tv_id);
                    TextView mPickUpDateTimeTv = (TextView) dialog.findViewById(R.id.confirm_booking_date_time_tv_id);
                    TextView mFromTv = (TextView) dialog.findViewById(R.id.booking_confirm_from_tv_id);
                    TextView mToTv = (TextView) dialog.findViewById(R.id.booking_confirm_to_tv_id);
                    TextView seeker_wt = (TextView) dialog.findViewById(R.id.confirm_requests_id);
                    TextView seeker_rate = (TextView) dialog.findViewById(R.id.confirm_passengers_count_tv_id);

                    journeyDateTimeTv.setText("Departure Date :" + TimeAndDateValidation.convertDateStrType2(seeker_traveldate));
                    mPickUpDateTimeTv.setText("Arrival Date   :" + TimeAndDateValidation.convertDateStrType2(seeker_arrivaldatet));
                    seeker_wt.setText("Will Carry a Weight of " + seeker_weight.replaceAll("\\.0+$", "") + " " + seeker_weightUnit);

                    SimpleDateFormat mSDF = new SimpleDateFormat("dd/MM/yyyy");
                    seeker_rate.setText("Price " + seeker_priceUnit + " " + seeker_rate_str.replaceAll("\\.0+$", "") + "/" + seeker_weightUnit);
                    mFromTv.setText(seeker_startpoint);
                    mToTv.setText(seeker_endpoint);

                    File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                    if (settingsFile != null) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        String requestedCnt = sharedPreferences.getString("requested", "0");
                        // The counter is kept as text, so "3" becomes "4". A non-numeric stored
                        // value makes parseInt throw into the catch below, after the dialog is
                        // already showing.
                        requestedCnt = (Integer.parseInt(requestedCnt) + 1) + "";
                        SharedPreferences.Editor mEditor = sharedPreferences.edit();
                        mEditor.putString("requested", requestedCnt);
                        mEditor.commit();
                    }
                } else if ("false".equals(jsonObj.getString("result").trim())) {
                    deal_button.setEnabled(true);
                    displayMyToastMsg(jsonObj.getString("reason"));
                } else {
                    deal_button.setEnabled(true);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * String.valueOf turns a null field into the text "null" instead of failing. Spaces become "+"
     * and reserved characters are percent-encoded, so "a&b c" becomes "a%26b+c". Java platforms
     * always support UTF-8, so the wrapped exception is not expected in practice.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * getActivity returns null once the fragment is detached, which is why the photo result
     * handler checks isAdded before calling this.
     */
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Only sets the action bar title. It casts the cached context, so the host must be an
     * AppCompatActivity with a support action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("Traveller's Profile");
    }

    /**
     * Records which screen is on top under "current_fragment", choosing the history or search
     * value from the same type argument that onActivityCreated uses. commit writes synchronously.
     */
    @Override
    public void onResume() {
        super.onResume();
        File  settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if(settingsFile!=null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            if(type.equalsIgnoreCase("req_upcoming")) {
                mEditor.putString("current_fragment", "seeker_profile_frm_history");
                mEditor.commit();
            } else {
                mEditor.putString("current_fragment", "seeker_profile_frm_search");
                mEditor.commit();
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers if the deal button ever created one, so queued requests
        // are not processed after the fragment is gone.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called from onActivityCreated. When offline it does nothing, so the default image stays and
     * no message is shown.
     */
    public void checkProfilePhoto() {

        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);
        if (isNetworkAvailable) {

            try {
                // seekerUserId is encoded as it is, so a leading "+" is sent as "%2B".
                String postUrl = "https://www.backend.example//MyServlet?action=sendThruMeProfilePic&userID=" + encodeQueryValue(seekerUserId);
                new DownloadPhotoTask().execute(postUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles the photo download text on the main thread. Null is ignored. If the background task
     * set the failure flag and the fragment is attached, a connection message is shown and the
     * flag is cleared. Otherwise, non-empty text other than "null" is parsed as JSON, and the
     * photo is decoded when "result" is "true" and "photo" is non-empty.
     */
    private void Three60RideDownloadPhotoTaskResult(String res) {
        if (res == null) {
        } else {
            // When the fragment is not attached, the flag stays set and the code string, such as
            // "402", falls through to the JSON parse, which throws and is only logged.
            if (isExceptionCame && isAdded()) {
                isExceptionCame = false;
                displayMyToastMsg("May be an internet connection issue, please check");
            } else if (!res.equals("")) {
                if (!res.equalsIgnoreCase("null")) {
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        if ("true".equals(jsonObj.getString("result").trim())) {
                            String userId_str = jsonObj.getString("userID");
                            String photo_str = jsonObj.getString("photo");
                            // The keyboard is hidden whenever a "true" reply arrives, whether or
                            // not it carries a photo.
                            hideKeyboardIfOpened();
                            if (!photo_str.equalsIgnoreCase("")) {

                                // profile_img is set inside getdownloadedbitmap, so the image
                                // appears through that side effect.
                                Bitmap bmp = StringToBitMap(photo_str);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Decodes the Base64 text with the project's Base64 class and passes the bytes to
     * decodeFileToFile with a fixed external path. It then decodes the bytes as an image and hands
     * it to the circle crop. If BitmapFactory cannot decode the bytes it returns null, and the
     * crop throws a NullPointerException; this IOException catch does not handle it, so it reaches
     * the caller's catch.
     */
    public Bitmap StringToBitMap(String image) {
        try {
            byte[] imageAsBytes = Base64.decode(image);
            Base64.decodeFileToFile(imageAsBytes, "/storage/emulated/0/profile_stm.jpeg");
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            Bitmap b = getdownloadedbitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Crops to a circle. An ARGB_8888 bitmap of the same size is cleared to transparent and a
     * filled circle is drawn on it; then SRC_IN draws the photo only where the circle is opaque.
     * The circle is centred with radius width/2, so a 200x300 photo gives a 200-pixel disc with 50
     * transparent rows above and below, while a 300x200 photo gives a disc cut off at top and
     * bottom. Must run on the main thread because it sets profile_img.
     */
    public Bitmap getdownloadedbitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Under SRC_IN only this paint's alpha matters; the grey itself never shows.
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Source and destination use the same rect, so the photo is drawn unscaled over the circle
        // mask.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        profile_img.setImageBitmap(output);
        return output;
    }

    /**
     * Acts only when the focused view is an EditText; any other focus, or none, leaves the
     * keyboard alone.
     */
    public void hideKeyboardIfOpened() {

        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // downloads raw content from the given URL as a string.

    private String downloadContent(String myurl) throws IOException {
        // Reads the whole body in 1024-character chunks using the platform default charset. A
        // malformed URL is caught first, since MalformedURLException is a subclass of IOException;
        // it is logged and yields an empty string. The finally block closes the reader and
        // disconnects in every case.
        HttpURLConnection conn = null;
        InputStreamReader in = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("STM", "Error in MyProile()", e);
        } catch (IOException e) {
            Log.e("STM", "Error in MyProile()", e);
            // Rethrowing lets DownloadPhotoTask turn the failure into one of its code strings.
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tmpStringBuilder.toString();

    }

    /**
     * Fetches the photo reply off the main thread and hands it to the result handler. A failure
     * becomes a short code string ("400" refused connection, "401" timeout, "402" other I/O, "404"
     * null pointer, "405" number format, "403" anything else) and sets isExceptionCame so the
     * handler shows a message.
     */
    private class DownloadPhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                result = downloadContent(params[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                result = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                result = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                result = "402";
            } catch (NullPointerException ne) {
                isExceptionCame = true;
                result = "404";
            } catch (NumberFormatException ne) {
                isExceptionCame = true;
                result = "405";
            } catch (Exception ex) {
                isExceptionCame = true;
                result = "403";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the handler may update views.
            Three60RideDownloadPhotoTaskResult(result);
        }
    }
}
