/*
 * Shows the profile of a sender who has made a request, and lets the viewer accept it or turn it
 * down. onCreate reads the signed-in user's stored fields. onActivityCreated binds the views,
 * fills them from the fragment arguments, wires the chat, deal and no-deal clicks, and then starts
 * a profile-photo download. The deal and no-deal buttons send Volley GET requests that differ only
 * in their deal flag; each JSON reply is checked for result "true" before the screen moves to
 * PostsHistoryFragment. The photo travels from DownloadPhotoTask through downloadContent and
 * SendThruMeDownloadPhotoTaskResult to StringToBitMap, which hands it to getdownloadedbitmap to be
 * cropped into a circle in profile_img.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.share.camera.Base64;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
import com.share.validation.ErrorProcessTask;
import com.share.validation.TimeAndDateValidation;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class SenderProfileFragment extends Fragment
{
    ImageView mobileImage, mailImage, fbImage, linkedInImage, idProofImage, profile_img;
    Button deal_button, no_deal_button;
    /**
     * Filled from the arguments bundle in onActivityCreated, with "" for any missing key. The
     * click listeners and result handlers read these fields later, so they hold the values of the
     * last bundle read.
     */
    String offered, courier_name, courier_no, receiver_name, receiver_phone, receiver_meetpoint, parcel_weight,
            receiver_mail, parcel_content, name, from_loc, to_loc, senderUserIdStr, tempIdStr, reqWtUnitStr,
            arrDateStr, reqWtStr, seekerWtStr, seekerWtUnitStr;

    String isDealDone= "false";
    CheckBox check_agree;
    String requested;
    LinearLayout linear_parcel_details, linear_package_detailstext, linear_package_details, receiverDetailsLyt,
            txt_receiverdetails_lyt, deal_no_deal_buttons_lyt;
    TextView txt_courierservice, txt_courierno, text_offered, text_requested, profile_receivermeetpt, txt_packageweght, txt_packagecontent, profile_name,profileRatingTv,
            from_location, to_location, receivername, receiver_mobile,feedback_notes_et;
    FrameLayout fram_packagedetails, fram_receiverdetails;
    /**
     * Both defaults are overwritten by the bundle in onActivityCreated, which supplies "" for a
     * missing key rather than these values.
     */
    String status = "",note="NA";
    ImageView img_chat;
    String mailStr="",nameStr="",genderStr="",ratingStr="",cityStr="";
    /**
     * Only idVerified starts as "No"; the other four are null until onActivityCreated reads them.
     * The badge checks test for null before comparing.
     */
    String isMobVerified,isMailVerified,isFbVerified,isLnVerified,idVerified ="No";
    /**
     * Set on the AsyncTask's background thread when the download throws, and read and cleared on
     * the main thread in SendThruMeDownloadPhotoTaskResult. It is this flag, not the returned code
     * string, that decides whether the error toast is shown.
     */
    boolean isExceptionCame = false;
    /**
     * Kept in a field so the done button's listener, created inside sendThruMeDealTaskResult, can
     * dismiss the same dialog instance.
     */
    AlertDialog dialog;
    Context context;
    View rootView;
    /**
     * Created lazily by whichever button is clicked first, shared by both, and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Stored so that onActivityCreated, which runs after this method, can look up every child
        // view and reach a Context for the network checks.
        rootView = inflater.inflate(R.layout.fragment_sender_profile, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the Context for the preference reads, the progress dialog, the
        // keyboard service and the action bar cast in onCreateOptionsMenu.
        context = getActivity();
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            // Reads the default shared preferences. A missing key yields "", so these four fields
            // are never null after this block.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            mailStr = sharedPreferences.getString("email", "");
            nameStr = sharedPreferences.getString("name", "");
            genderStr = sharedPreferences.getString("gender", "");
            cityStr = sharedPreferences.getString("city", "");

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu, which sets the action bar title,
        // would not be invoked.
        setHasOptionsMenu(true);



        profile_name = (TextView) rootView.findViewById(R.id.profile_name_id);
        text_offered = (TextView) rootView.findViewById(R.id.text_offeredtxt_id);
        text_requested = (TextView) rootView.findViewById(R.id.text_requestedtxt_id);

        mobileImage = (ImageView) rootView.findViewById(R.id.req_profile_mobile_id);
        mailImage = (ImageView) rootView.findViewById(R.id.req_profile_mail_id);
        fbImage = (ImageView) rootView.findViewById(R.id.req_profile_fb_id);
        linkedInImage = (ImageView) rootView.findViewById(R.id.req_profile_linkedin_id);
        idProofImage = (ImageView) rootView.findViewById(R.id.req_profile_idproof_id);

        from_location = (TextView) rootView.findViewById(R.id.from_location_id);
        to_location = (TextView) rootView.findViewById(R.id.to_location_id);


        txt_packagecontent = (TextView) rootView.findViewById(R.id.txt_packagecontenttxt);
        txt_packageweght = (TextView) rootView.findViewById(R.id.txt_packageweghttxt);
        txt_courierservice = (TextView) rootView.findViewById(R.id.txt_courierservicetxt);
        txt_courierno = (TextView) rootView.findViewById(R.id.txt_couriernotxt);

        receivername = (TextView) rootView.findViewById(R.id.receivername_id);
        receiver_mobile = (TextView) rootView.findViewById(R.id.receiver_mobile_id);
        profile_receivermeetpt = (TextView) rootView.findViewById(R.id.profile_receivermeetpt_id);

        check_agree = (CheckBox) rootView.findViewById(R.id.check_agree_id);
        deal_button = (Button) rootView.findViewById(R.id.deal_button_id);
        no_deal_button = (Button) rootView.findViewById(R.id.no_deal_button_id);
        fram_packagedetails = (FrameLayout) rootView.findViewById(R.id.fram_packagedetails_id);
        fram_receiverdetails = (FrameLayout) rootView.findViewById(R.id.fram_receiverdetails_id);
        linear_package_details = (LinearLayout) rootView.findViewById(R.id.linear_package_details_id);
        receiverDetailsLyt = (LinearLayout) rootView.findViewById(R.id.txt_receiverdetails_lyt_id);
        linear_package_detailstext = (LinearLayout) rootView.findViewById(R.id.linear_package_detailstext_id);
        // receiverDetailsLyt and this field are bound to the same view id, so both refer to one
        // layout.
        txt_receiverdetails_lyt = (LinearLayout) rootView.findViewById(R.id.txt_receiverdetails_lyt_id);
        img_chat = (ImageView) rootView.findViewById(R.id.img_chat);
        linear_parcel_details = (LinearLayout) rootView.findViewById(R.id.linear_parcel_details_id);
        feedback_notes_et=(TextView) rootView.findViewById(R.id.feedback_notes_et_id);
        profile_img =(ImageView) rootView.findViewById(R.id.profile_img);
        deal_no_deal_buttons_lyt=(LinearLayout)rootView.findViewById(R.id.deal_no_deal_buttons_lyt_id);
        profileRatingTv=(TextView)rootView.findViewById(R.id.profile_rating_id);

        img_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent chat_intent=new Intent(getActivity(),ConversationActivity.class);
                // The chat user id is the sender's phone value with every "+" removed, e.g.
                // "+1234" becomes "1234". The "+" is handled differently from the server URLs,
                // where it is percent-encoded.
                chat_intent.putExtra("userId",senderUserIdStr.replace("+",""));
                chat_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chat_intent.putExtra("displayName",name);
                startActivity(chat_intent);

            }
        });

        deal_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting requires the terms checkbox. The no-deal button has no such check.
                if(check_agree.isChecked()) {

                    NetworkStatus networkStatusObj = new NetworkStatus();
                    boolean isNetworkAvail = networkStatusObj.getNetworkStatus(rootView.getContext());
                    if (!isNetworkAvail) {
                        displayMyToastMsg("Oops! no internet connection, please check");
                    } else {
                        // The progress dialog is dismissed in both the success and error
                        // callbacks, so it cannot outlive a completed request.
                        final ProgressDialog progress = new ProgressDialog(context);
                        progress.setMessage("Loading");
                        progress.show();

                        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                        RequestQueue queue = requestQueue;
                        // The "+" in the user id is encoded as "%2b" so the server does not read
                        // it as a space. The line below then encodes every literal space in the
                        // whole URL. For example, user id "+12 34" becomes "%2b12 34" and then
                        // "%2b12%2034". The request is sent as GET even though reqType says Post.
                        String postReceiverUrl = "https://www.api-host.example//MyServlet?action=sendThruMeSeekerAndSenderDeal&userID=" + senderUserIdStr.replace("+", "%2b") + "&reqType=Post&tmpID=" + tempIdStr + "&date=" + arrDateStr + "&weight=" + reqWtStr + "&seekerWeightUnit=" + seekerWtUnitStr + "&senderWeightUnit=" + reqWtUnitStr + "&deal=Yes";
                        postReceiverUrl = postReceiverUrl.replace(" ", "%20");
                        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        progress.dismiss();
                                        // The reply object is turned back into a string so the
                                        // shared handler can re-parse it and check "result".
                                        sendThruMeDealTaskResult(response.toString()); // display response
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            // Volley errors, such as a timeout or a non-2xx status, are handed to
                            // ErrorProcessTask with the fragment's context; the handler above is
                            // not called.
                            ErrorProcessTask.processErrorMessage(error,context);
                            }
                        });
                        // Add the request to the RequestQueue.
                        queue.add(req);
                    }
                }
                else{
                    displayMyToastMsg("Please accept Terms & Conditions");
                }


            }
        });

        no_deal_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj.getNetworkStatus(rootView.getContext());
                if (!isNetworkAvail) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                } else {
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                    RequestQueue queue = requestQueue;
                    // Identical to the deal URL apart from the final deal=No. No progress dialog
                    // is shown for this request.
                    String postReceiverUrl = "https://www.api-host.example//MyServlet?action=sendThruMeSeekerAndSenderDeal&userID=" + senderUserIdStr.replace("+", "%2b") + "&reqType=Post&tmpID=" + tempIdStr + "&date=" + arrDateStr + "&weight=" + reqWtStr + "&seekerWeightUnit=" + seekerWtUnitStr + "&senderWeightUnit=" + reqWtUnitStr + "&deal=No";
                    postReceiverUrl = postReceiverUrl.replace(" ", "%20");
                    JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    sendThruMeNoDealTaskResult(response.toString()); // display response
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorProcessTask.processErrorMessage(error,context);
                        }
                    });
                    // Add the request to the RequestQueue.
                    queue.add(req);
                }


            }



        });

        // Assumes the fragment was created with an arguments bundle. The click listeners above use
        // the fields set below only at click time, and by then this method has finished filling
        // them.
        Bundle bundle = this.getArguments();

        from_loc = bundle.getString("from_requester", "");
        to_loc = bundle.getString("to_requester", "");
        requested = bundle.getString("requested", "");
        offered = bundle.getString("offered", "");

        courier_name = bundle.getString("courier_name", "");
        courier_no = bundle.getString("consignment_no", "");
        receiver_name = bundle.getString("receiver_name", "");
        receiver_phone = bundle.getString("receiver_phone", "");

        receiver_mail = bundle.getString("receiver_mail", "");
        receiver_meetpoint = bundle.getString("receiver_meet", "");
        parcel_weight = bundle.getString("parcel_weight", "");
        parcel_content = bundle.getString("parcel_content", "");
        name = bundle.getString("name", "");
        senderUserIdStr = bundle.getString("phone", "");
        tempIdStr = bundle.getString("tempId", "");
        reqWtUnitStr = bundle.getString("wtUnit", "");
        reqWtStr = bundle.getString("wt", "");
        seekerWtStr = bundle.getString("seekerWeight", "");
        seekerWtUnitStr = bundle.getString("seekerWtUnit", "");
        arrDateStr = bundle.getString("arrDate", "");
        status = bundle.getString("status", "");
        note = bundle.getString("note", "");

        from_location.setText(from_loc);
        to_location.setText(to_loc);
        text_requested.setText(requested);
        text_offered.setText(offered);

        profile_name.setText(name);

        isMobVerified = bundle.getString("mobverified", "");
        isMailVerified = bundle.getString("ismailverified", "");
        isFbVerified = bundle.getString("fbverified", "");
        isLnVerified = bundle.getString("lnverified", "");
        idVerified=bundle.getString("idVerified", "");

        // Each badge shows its verified icon only for a case-insensitive "Yes". An empty or
        // missing value shows the not-verified icon.
        if (isMobVerified!=null && isMobVerified.equalsIgnoreCase("Yes"))
        {
            mobileImage.setImageResource(R.mipmap.ic_mobile_verified);
        }else
        {
            mobileImage.setImageResource(R.mipmap.ic_mobile_not_verified);
        }

        if (isMailVerified!=null && isMailVerified.equalsIgnoreCase("Yes"))
        {
            mailImage.setImageResource(R.mipmap.ic_mail_verified);
        }else
        {
            mailImage.setImageResource(R.mipmap.ic_mail_not_verified);
        }
        if (isFbVerified!=null && isFbVerified.equalsIgnoreCase("Yes"))
        {
            fbImage.setImageResource(R.mipmap.ic_fb_verified);
        }else
        {
            fbImage.setImageResource(R.mipmap.ic_fb_not_verified);
        }
        if (isLnVerified!=null && isLnVerified.equalsIgnoreCase("Yes"))
        {
            linkedInImage.setImageResource(R.mipmap.ic_linkedin_verified);
        }else
        {
            linkedInImage.setImageResource(R.mipmap.ic_linkedin_not_verified);
        }
        if (idVerified!=null && idVerified.equalsIgnoreCase("Yes"))
        {
            idProofImage.setImageResource(R.mipmap.ic_id_verified);
        }else
        {
            idProofImage.setImageResource(R.mipmap.ic_id_not_verified);
        }

        // A trailing dot followed only by zeros is stripped. For example, "5.00" becomes "5" and
        // "4.0" becomes "4", while "4.50" stays "4.50" because the regex requires only zeros after
        // the dot. A missing rating shows "5".
        ratingStr=bundle.getString("rating", "5.00").replaceAll("\\.0+$", "");
        profileRatingTv.setText(ratingStr);
        // A receiver name of "NA" marks a request with no parcel or receiver details, so every
        // package and receiver section is hidden. Otherwise, "NA" courier and meet-point values
        // are shown as "-".
        if (receiver_name.equalsIgnoreCase("NA"))
        {
            fram_packagedetails.setVisibility(View.GONE);
            linear_package_details.setVisibility(View.GONE);
            linear_package_detailstext.setVisibility(View.GONE);
            fram_receiverdetails.setVisibility(View.GONE);
            linear_parcel_details.setVisibility(View.GONE);
            txt_receiverdetails_lyt.setVisibility(View.GONE);


        }else {
            if (courier_name.equalsIgnoreCase("NA")) {
                txt_courierservice.setText("-");
            } else {
                txt_courierservice.setText(courier_name);
            }
            if (courier_no.equalsIgnoreCase("NA")) {
                txt_courierno.setText("-");
            } else {
                txt_courierno.setText(courier_no);
            }

            txt_packageweght.setText(parcel_weight);
            txt_packagecontent.setText(parcel_content);

            receiver_mobile.setText(receiver_phone);

            receivername.setText(receiver_name);

            if (receiver_meetpoint.equalsIgnoreCase("NA")) {
                profile_receivermeetpt.setText("-");
            } else {
                profile_receivermeetpt.setText(receiver_meetpoint);
            }
        }

        // The deal and no-deal buttons are shown only while the status is "Pending" (any case).
        // For any other status the whole button row is hidden.
        if(status.equalsIgnoreCase("Pending")) {
            deal_button.setVisibility(View.VISIBLE);
            no_deal_button.setVisibility(View.VISIBLE);
        }else{
            deal_no_deal_buttons_lyt.setVisibility(View.GONE);
        }

        String noteStr="I pledge not to send any illegal goods and I am fine with traveller checking the good thoroughly before taking my goods. " +
                "I am fine with showing my I'd proof to the traveller. I will send goods to the traveller either by courier or will give in person. " +
                "For air travellers, SendThruMe recommends sender to send goods to the traveller through courier only for security reasons.";
        // The sender's own note is appended after the fixed pledge text unless it is "NA" or
        // empty.
        if (!note.equalsIgnoreCase("NA") && !note.equalsIgnoreCase("")){
            feedback_notes_et.setText(noteStr+" "+ note);
        }else {
            feedback_notes_et.setText(noteStr);
        }
        // Called last, after senderUserIdStr has been read from the bundle, because the photo URL
        // is built from it.
        checkProfilePhoto();
    }


    private void sendThruMeNoDealTaskResult(String result) {
        // Results that are null, empty or the text "null" are ignored. Any parse failure,
        // including a missing "result" key, is caught and only printed.
        if ((result != null) && !(result.equals("")) && !result.equals("null")) {
            try {

                JSONObject jsonObj = new JSONObject(result);
                // Only a result of "true" (after trimming) navigates. Any other value leaves the
                // screen unchanged with no message.
                if ("true".equals(jsonObj.getString("result").trim())) {

                    FragmentManager mFragmentManager =getActivity().getSupportFragmentManager();
                    PostsHistoryFragment postHistoryFragment = new PostsHistoryFragment();
                    FragmentTransaction postTransaction = mFragmentManager.beginTransaction();
                    // The history screen replaces this fragment in containerView. Because the
                    // transaction is on the back stack, Back returns here.
                    postTransaction.replace(R.id.containerView, postHistoryFragment);
                    postTransaction.addToBackStack(null);
                    postTransaction.commit();

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void sendThruMeDealTaskResult(String result) {
        if ((result != null) && !(result.equals("")) && !result.equals("null")) {
            try {

                JSONObject jsonObj = new JSONObject(result);
                // On "true" a confirmation dialog is shown; on "false" the server's "reason" is
                // toasted; any other value is ignored.
                if ("true".equals(jsonObj.getString("result").trim())) {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    final View promptsView = li.inflate(R.layout.booking_confirm_popup, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());

                    alertDialogBuilder.setView(promptsView);

                    dialog = alertDialogBuilder.create();
                    // This window feature must be requested before the dialog's content is
                    // installed, so it comes before show().
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The dialog cannot be cancelled by Back or by an outside touch, so the done
                    // button is the only way to leave it, and that path always navigates to the
                    // history screen.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // The lookups run after show() because the AlertDialog installs its custom
                    // view while it is being shown; calling findViewById earlier would return
                    // null.
                    Button doneBookingBtnTv = (Button) dialog.findViewById(R.id.done_booking_tv_id);
                    doneBookingBtnTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            PostsHistoryFragment postHistoryFragment = new PostsHistoryFragment();
                            FragmentTransaction postTransaction = getFragmentManager().beginTransaction();
                            postTransaction.replace(R.id.containerView, postHistoryFragment);
                            postTransaction.addToBackStack(null);
                            postTransaction.commit();




                        }
                    });

                    TextView titleTv = (TextView) dialog.findViewById(R.id.confirm_booking_title_id);
                    TextView journeyDateTimeTv = (TextView) dialog.findViewById(R.id.confirm_booking_pickup_tv_id);
                    TextView dateTimeTv = (TextView) dialog.findViewById(R.id.confirm_booking_date_time_tv_id);
                    TextView mFromTv = (TextView) dialog.findViewById(R.id.booking_confirm_from_tv_id);
                    TextView mToTv = (TextView) dialog.findViewById(R.id.booking_confirm_to_tv_id);
                    TextView noteTv = (TextView) dialog.findViewById(R.id.confirm_note_msg_tv_id);
                    TextView confirmed_req = (TextView) dialog.findViewById(R.id.confirm_requests_id);
                    titleTv.setText("You have successfully accepted " + name + "'s request");
                    confirmed_req.setText("");

                    // A date containing "-" is reformatted by
                    // TimeAndDateValidation.convertDateStrType2. Any other date is shown exactly
                    // as received.
                    if(arrDateStr.contains("-")){
                        journeyDateTimeTv.setText("Arrival Date: " + TimeAndDateValidation.convertDateStrType2(arrDateStr));
                    }else{
                        journeyDateTimeTv.setText("Arrival Date: " + arrDateStr);
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    mFromTv.setText(from_loc);
                    mToTv.setText(to_loc);

                } else if ("false".equals(jsonObj.getString("result").trim())) {
                    displayMyToastMsg(jsonObj.getString("reason"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void displayMyToastMsg(String msgStr) {
        // Uses the application context, which depends on getActivity(), so this must only be
        // called while the fragment is attached.
        Toast toast = Toast.makeText(this.getActivity().getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();

    }


    @Override
    public void onResume() {
        super.onResume();
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            // Records this screen as the current one in the default preferences every time it
            // resumes. commit() writes synchronously on the main thread.
            mEditor.putString("current_fragment", "sender_profile");
            mEditor.commit();
        }
    }

    public void checkProfilePhoto(){
        NetworkStatus networkStatClassObj = new NetworkStatus();
        // With no network the photo is not requested and no message is shown, so profile_img keeps
        // whatever its layout sets.
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);
        if (isNetworkAvailable) {
            try {
                String postUrl = "https://www.api-host.example//MyServlet?action=sendThruMeProfilePic&userID=" + senderUserIdStr.replace("+", "%2b");


                // Runs off the main thread; the reply reaches SendThruMeDownloadPhotoTaskResult
                // through onPostExecute on the main thread.
                new DownloadPhotoTask().execute(postUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps downloadContent so the HTTP read runs in the background. Any exception is turned into
     * a short code string and sets isExceptionCame.
     */
    private class DownloadPhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            try {
                response = downloadContent(urls[0]);
            } catch (ConnectException e) {
                isExceptionCame=true;
                response = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame=true;
                response = "401";
            } catch (IOException e) {
                isExceptionCame=true;
                response = "402";
            } catch (NullPointerException e) {
                isExceptionCame=true;
                response = "404";
            } catch (NumberFormatException e) {
                isExceptionCame=true;
                response = "405";
            }catch (Exception e) {
                isExceptionCame=true;
                response = "403";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            SendThruMeDownloadPhotoTaskResult(result); // display response
        }
    }

    /**
     * When the flag is set and the fragment is attached, the flag is cleared and a toast is shown.
     * If the fragment is detached, the code string reaches the JSON parse instead, which throws
     * and is caught.
     */
    private void SendThruMeDownloadPhotoTaskResult(String res) {
        if (res != null) {
            if (isExceptionCame && isAdded()) {
                isExceptionCame = false;
                displayMyToastMsg("May be an internet connection issue, please check");
            } else {
                if ((!res.equals("")) && (!res.equalsIgnoreCase("null"))) {
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        if ("true".equals(jsonObj.getString("result").trim())) {

                            // The value read here is discarded, but a reply without "userID"
                            // throws JSONException and skips the photo.
                            jsonObj.getString("userID");
                            String photo_str = jsonObj.getString("photo");
                            hideKeyboardIfOpened();
                            // An empty "photo" value means no picture, so the image view is left
                            // untouched.
                            if (!photo_str.equalsIgnoreCase("")) {
                                StringToBitMap(photo_str);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            }
        }
    }
    public Bitmap StringToBitMap(String image) {
        try {
            byte[] imageAsBytes = Base64.decode(image);
            // The decoded bytes are also written to a fixed path on external storage before they
            // are decoded as a bitmap.
            Base64.decodeFileToFile(imageAsBytes, "/storage/emulated/0/profile_stm.jpeg");
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            // shows the circular image; the caller gets null either way
            getdownloadedbitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Crops the image to a circle. A filled circle is drawn on a transparent canvas of the same
     * size, then the bitmap is drawn with SRC_IN, so only pixels inside the circle survive. The
     * radius is width/2 with integer division. For a 200x300 image, the circle is centred at
     * (100,150) with radius 100, leaving the top and bottom 50 rows transparent.
     */
    public Bitmap getdownloadedbitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);

        // Clears every pixel to fully transparent, so the area outside the circle stays
        // see-through after compositing.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2,
                bitmap.getWidth()/2, paint);

        // From here on, the source is kept only where the canvas already has alpha, which is
        // exactly the circle drawn above.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Sets the view directly, so it must run on the main thread; it is reached from
        // onPostExecute.
        profile_img.setImageBitmap(output);


        return output;
    }

    /**
     * Reads the whole response body into a string in 1024-char chunks. A malformed URL is logged
     * and swallowed, returning "", which the result handler ignores. Any other IOException is
     * logged and rethrown to DownloadPhotoTask. The reader and connection are closed in finally on
     * every path.
     */
    private String downloadContent(String myurl) throws IOException
    {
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
            Log.e("360RIDE", "Error in MyProile()", e);
        } catch (IOException e) {
            Log.e("STM", "Error in MyProile()", e);
            throw e;
        } finally {
            if (in != null)
                in.close();
            if (conn != null)
                conn.disconnect();
        }
        return tmpStringBuilder.toString();
    }
    public void hideKeyboardIfOpened(){
        // The keyboard is hidden only when the focused view is an EditText; any other focused
        // view, or none, leaves it alone.
        if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle(
                "Sender's Profile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared queue when the fragment is destroyed, so requests still queued are not
        // dispatched. The queue is null if no button was ever clicked.
        if (requestQueue != null) requestQueue.stop();
    }
}
