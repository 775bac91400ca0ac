/*
 * Shows a request's parcel and receiver fields, prefilled from the fragment arguments. On Save it
 * sends all seven values, with the user's mobile number and the order id, as query parameters of
 * one GET request. onCreate reads the user id from default shared preferences, and onCreateView
 * fills the fields and wires Save. The JSON reply decides between a toast alone and a toast plus
 * popping the back stack. The host must be an AppCompatActivity, and arguments must be set before
 * the view is created.
 */
package com.share.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
import com.share.validation.ErrorProcessTask;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Parcel and receiver details of a request, opened by RequestsHistoryAdapter with the request's
 * values ("NA" when not given yet). Save sends them to the backend and goes back to the list.
 */
public class SenderDetailFragment extends Fragment {

    View rootView;
    Context context;
    EditText parcelEt, parcelContentEt, courierNameEt, consignmentNoEt, receiverNameEt, receiverContactEt, receiverEmailEt;
    Button saveBtn;
    /**
     * Both start empty until onCreate and onCreateView fill them. userIdStr is stored already
     * escaped, so sendParcelDetails appends it without further encoding.
     */
    String userIdStr = "", orderIdStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value such as +12345 becomes %2b12345, so the plus sign reaches the server
        // instead of being decoded as a space; with nothing stored the id is empty.
        userIdStr = sharedPreferences.getString("mobile", "").replace("+", "%2b");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sender_detail, container, false);
        parcelEt = (EditText) rootView.findViewById(R.id.parcel_weight_et_id);
        parcelContentEt = (EditText) rootView.findViewById(R.id.parcel_content_et_id);
        courierNameEt = (EditText) rootView.findViewById(R.id.courier_name_et_id);
        consignmentNoEt = (EditText) rootView.findViewById(R.id.consignment_no_et_id);
        receiverNameEt = (EditText) rootView.findViewById(R.id.receiver_name_et_id);
        receiverContactEt = (EditText) rootView.findViewById(R.id.receiver_contact_et_id);
        receiverEmailEt = (EditText) rootView.findViewById(R.id.receiver_email_et_id);
        saveBtn = (Button) rootView.findViewById(R.id.sender_detail_save_btn_id);

        // getArguments() must not be null here. A missing orderid becomes an empty string, while a
        // missing field value leaves that field as the layout set it.
        Bundle bundle = getArguments();
        orderIdStr = bundle.getString("orderid", "");
        setKnownValue(parcelEt, bundle.getString("parcel"));
        setKnownValue(parcelContentEt, bundle.getString("parcel_content"));
        setKnownValue(courierNameEt, bundle.getString("courier_name"));
        setKnownValue(consignmentNoEt, bundle.getString("consignment_no"));
        setKnownValue(receiverNameEt, bundle.getString("receiver_name"));
        setKnownValue(receiverContactEt, bundle.getString("receiver_contact"));
        setKnownValue(receiverEmailEt, bundle.getString("receiver_email"));

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkStatus networkStatusObj = new NetworkStatus();
                // Connectivity is checked on every tap; when offline only the toast appears and no
                // request is built.
                if (!networkStatusObj.getNetworkStatus(context)) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                } else {
                    sendParcelDetails();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /** "NA" (or nothing) means the value was never given, so the field stays empty. */
    private void setKnownValue(EditText editText, String value) {
        // The match ignores case, so "na" or "Na" also leaves the field untouched.
        if (value != null && !value.equalsIgnoreCase("NA")) {
            editText.setText(value);
        }
    }

    private void sendParcelDetails() {
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Each field goes through encodeQueryValue, so a receiver name "A & B" is sent as A+%26+B
        // and cannot start a new parameter; empty fields are sent as empty values.
        String postReceiverUrl = "https://www.api-host.example//MyServlet?action=sendThruMeParcelDetails&userID=" + userIdStr
                + "&orderId=" + encodeQueryValue(orderIdStr)
                + "&parcel=" + encodeQueryValue(parcelEt.getText().toString())
                + "&parcelContent=" + encodeQueryValue(parcelContentEt.getText().toString())
                + "&courier_name=" + encodeQueryValue(courierNameEt.getText().toString())
                + "&consignment_no=" + encodeQueryValue(consignmentNoEt.getText().toString())
                + "&receiver_name=" + encodeQueryValue(receiverNameEt.getText().toString())
                + "&receiver_phone=" + encodeQueryValue(receiverContactEt.getText().toString())
                + "&receiver_mail=" + encodeQueryValue(receiverEmailEt.getText().toString());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply object is turned back into text and parsed again by
                        // sendThruMeParcelDetailsResult.
                        sendThruMeParcelDetailsResult(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors go to ErrorProcessTask with the activity context; no
                // toast from this fragment is shown for them.
                ErrorProcessTask.processErrorMessage(error, context);
            }
        });
        queue.add(req);
    }

    private void sendThruMeParcelDetailsResult(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            // The result value is trimmed before comparing, so " true" also counts. On success the
            // fragment is popped, which returns to the previous screen.
            if ("true".equals(jsonObj.getString("result").trim())) {
                displayMyToastMsg("Parcel details saved");
                getFragmentManager().popBackStack();
            } else if (jsonObj.getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
                displayMyToastMsg("Booking id not found");
            } else {
                displayMyToastMsg("Facing issues, please try again!");
            }
        } catch (Exception e) {
            // A reply without result, or a failed reply without reason, throws JSONException and
            // lands here, so the user gets no toast in that case.
            e.printStackTrace();
        }
    }

    private static String encodeQueryValue(String value) {
        try {
            // Every Java platform must support UTF-8, so this catch only turns a checked exception
            // into an unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void displayMyToastMsg(String msgStr) {
        // Uses the application context, but getActivity() must still be non-null when this runs.
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        // Tags this screen as current_fragment each time it becomes visible; commit() writes
        // synchronously.
        mEditor.putString("current_fragment", "courier_details_fragment");
        mEditor.commit();
    }

    /**
     * Runs because onActivityCreated called setHasOptionsMenu(true). It only sets the title and
     * adds no menu items, and it casts the context, so the host must be an AppCompatActivity with
     * a support action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("Parcel Details");
    }
}
