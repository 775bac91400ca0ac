/*
 * Runs a traveller search for a sender and shows the matches. When the activity is created, it
 * reads the search from the arguments, saves it in the default shared preferences, and wires up
 * the list, the row clicks and the Modify search button. It then sends one Volley GET, whose JSON
 * reply refills the seekerlist the adapter draws from. Tapping a row opens that traveller's
 * profile with the search attached, and Modify search opens the sender form filled with the same
 * search. On every resume the fragment records itself as the current fragment in the same
 * preferences.
 */
package com.share.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.share.adapters.SeekerAdapter;
import com.share.objects.SeekerDetails;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
import com.share.validation.ErrorProcessTask;
import com.share.validation.TimeAndDateValidation;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the travellers matching a sender's search. The search comes in the arguments (from
 * SenderFragment, "modify_sender" from ModifySendersFragment, "find_match" from My requests,
 * "onBackKeyPress" from MainActivity) and is kept in the default preferences, where MainActivity's
 * Back reads it to reopen this list from a traveller's profile.
 */
public class SeekersListFragment extends Fragment {
    View rootView;
    Context context;
    /**
     * Search parameters, filled from the arguments in onActivityCreated. userIdStr holds the
     * stored mobile value, sent as the user ID.
     */
    String userIdStr = "", tmpId = "", startpoint, endpoint, wtupto, startdate, enddate, weightUnit, meetPtStr, note;
    /**
     * goods travels as an int in bundles and preferences and is appended to the query without
     * encoding.
     */
    int goods = 0;
    RecyclerView recyclerView;
    TextView noSeekersTv;
    Button modifySearchBtn;
    /**
     * The adapter is given this same list object, so results written into it appear after
     * notifyDataSetChanged. It is cleared and refilled, never replaced.
     */
    ArrayList<SeekerDetails> seekerlist = new ArrayList<SeekerDetails>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seekers_list, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept for the preference access, the network check, the layout manager
        // and the action-bar cast in onCreateOptionsMenu.
        context = this.getActivity();
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // An empty string is used when no mobile value was ever saved.
            userIdStr = sharedPreferences.getString("mobile", "");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.seekers_recycler_view_id);
        noSeekersTv = (TextView) rootView.findViewById(R.id.no_seekers_tv_id);
        modifySearchBtn = (Button) rootView.findViewById(R.id.modify_search_btn_id);

        Bundle bundle = getArguments();
        // getArguments must not return null here. A missing tmpId becomes UNKNOWN and every other
        // missing text becomes an empty string, which keeps URLEncoder.encode, which throws on
        // null, from receiving null in searchSeekers.
        tmpId = bundle.getString("tmpId", "UNKNOWN");
        startpoint = bundle.getString("startpoint", "");
        endpoint = bundle.getString("endpoint", "");
        wtupto = bundle.getString("wtupto", "");
        startdate = bundle.getString("startdate", "");
        enddate = bundle.getString("enddate", "");
        weightUnit = bundle.getString("weightUnit", "");
        goods = bundle.getInt("goods", 0);
        // The meet point is read from meetPt, else from meetPtStr (the name it is saved under
        // below), else empty, so arguments using either name are accepted.
        meetPtStr = bundle.getString("meetPt", bundle.getString("meetPtStr", ""));
        note = bundle.getString("note", "");

        // MainActivity's Back from a traveller's profile reads the search back under these names
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The whole search is saved under the names the later code reads back. commit writes
            // synchronously, so it is stored before the list is shown.
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            mEditor.putString("tmpId", tmpId);
            mEditor.putString("startpoint", startpoint);
            mEditor.putString("endpoint", endpoint);
            mEditor.putString("wtupto", wtupto);
            mEditor.putString("startdate", startdate);
            mEditor.putString("enddate", enddate);
            mEditor.putString("weightUnit", weightUnit);
            mEditor.putInt("goods", goods);
            mEditor.putString("meetPtStr", meetPtStr);
            mEditor.putString("note", note);
            mEditor.commit();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new SeekerAdapter(seekerlist));
        // Rows get their click listener when they attach rather than inside the adapter. The
        // position is looked up at click time, so a recycled row view maps to whatever item it now
        // shows.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSeekerProfile(seekerlist.get(recyclerView.getChildAdapterPosition(v)));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        modifySearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The form is told it came from this list and gets the current search back. The
                // dates are converted with convertDateStrType1 first, and the meet point is not
                // passed.
                b.putString("type", "seekerslist");
                b.putString("tmpId", tmpId);
                b.putString("startpoint", startpoint);
                b.putString("endpoint", endpoint);
                b.putString("wtupto", wtupto);
                b.putString("startdate", TimeAndDateValidation.convertDateStrType1(startdate));
                b.putString("enddate", TimeAndDateValidation.convertDateStrType1(enddate));
                b.putString("weightUnit", weightUnit);
                b.putInt("goods", goods);
                b.putString("note", note);
                ModifySendersFragment modifySendersFragment = new ModifySendersFragment();
                modifySendersFragment.setArguments(b);
                FragmentTransaction modifyTransaction = getFragmentManager().beginTransaction();
                modifyTransaction.replace(R.id.containerView, modifySendersFragment);
                modifyTransaction.addToBackStack(null);
                modifyTransaction.commit();
            }
        });

        // The search runs only after the views and saved search are set up, because the reply
        // writes into recyclerView and noSeekersTv.
        searchSeekers();
    }

    private void searchSeekers() {
        NetworkStatus networkStatusObj = new NetworkStatus();
        // Without a connection the user gets a toast, no request is made, and the list stays as it
        // was.
        if (!networkStatusObj.getNetworkStatus(context)) {
            displayMyToastMsg("Oops! no internet connection, please check");
            return;
        }
        try {
            // A new request queue is created on every search.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            // Every text parameter is URL-encoded as UTF-8. The date is only converted by
            // convertDateStrType1, and goods is an int, so neither of those is encoded.
            String postReceiverUrl = "https://www.backend.example//MyServlet?action=sendThruMeSearchSeekers&userID=" + URLEncoder.encode(userIdStr, "UTF-8") +
                    "&from=" + URLEncoder.encode(startpoint, "UTF-8") + "&to=" + URLEncoder.encode(endpoint, "UTF-8") +
                    "&date=" + TimeAndDateValidation.convertDateStrType1(startdate) + "&weight=" + URLEncoder.encode(wtupto, "UTF-8") +
                    "&weightUnit=" + URLEncoder.encode(weightUnit, "UTF-8") + "&tmpID=" + URLEncoder.encode(tmpId, "UTF-8") +
                    "&goods=" + goods + "&meetPoint=" + URLEncoder.encode(meetPtStr, "UTF-8") + "&note=" + URLEncoder.encode(note, "UTF-8");
            // Volley delivers the reply on the main thread. It is turned back into text and parsed
            // again by SendThruMePostResult.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    SendThruMePostResult(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are handed to ErrorProcessTask with this fragment's
                    // context.
                    ErrorProcessTask.processErrorMessage(error, context);
                }
            });
            queue.add(req);
        } catch (Exception e) {
            // An UnsupportedEncodingException from URLEncoder, or any other failure while building
            // the request, is only printed, and no request is queued.
            e.printStackTrace();
        }
    }

    //Parses the seeker search results
    private void SendThruMePostResult(String result) {
        // Null, empty text and the text null are ignored.
        if (result != null && !result.equals("") && !result.equals("null")) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // Only a result of true replaces the list, and clear runs first so a repeated
                // search does not add rows twice. An empty records array leaves the list empty
                // without showing the no-travellers text, which appears only on the false branch.
                if ("true".equals(jsonObj.getString("result").trim())) {
                    JSONArray tmpArr = jsonObj.getJSONArray("records");
                    seekerlist.clear();
                    for (int j = 0; j < tmpArr.length(); j++) {
                        JSONObject s = tmpArr.getJSONObject(j);
                        // The constructor arguments are positional, so their order must match
                        // SeekerDetails' parameter order. A record lacking any key throws, and the
                        // catch below prints it.
                        seekerlist.add(new SeekerDetails(s.getString("travel_date"), s.getString("arrival_date"), s.getString("mail"),
                                s.getString("occupation"), s.getString("weight"), s.getString("weightUnit"), s.getString("temp_id"),
                                s.getString("endpoint"), s.getString("priceUnit"), s.getString("startpoint"), s.getString("verified"),
                                s.getString("name"), s.getString("ratePerKg"), s.getString("order_id"), s.getString("remainWeight"),
                                s.getString("ageGroup"), s.getString("note"), s.getString("req"), s.getString("offer"),
                                s.getString("phone"), s.getString("mobVerified"), s.getString("isMailVerified"), s.getString("fbVerified"),
                                s.getString("lnVerified"), s.getString("travelMode"), s.getString("ratingStr"), s.getString("meetpoint")));
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else if ("false".equals(jsonObj.getString("result").trim())) {
                    // Reasons are compared ignoring case. NO RECORDS shows the empty-list text,
                    // INVALID PARAMETERS gets a generic retry toast, and any other reason is shown
                    // as sent. A result other than true or false changes nothing.
                    if (jsonObj.getString("reason").equalsIgnoreCase("NO RECORDS")) {
                        noSeekersTv.setVisibility(View.VISIBLE);
                    } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                        displayMyToastMsg("Facing issues, please try again!");
                    } else {
                        displayMyToastMsg(jsonObj.getString("reason"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openSeekerProfile(SeekerDetails seeker) {
        Bundle b = new Bundle();
        // The traveller's fields go under the seeker_ names and the traveller ID under tempID. The
        // sender's own search is appended under its plain names, so the profile receives both.
        b.putString("type", "seekers_list");
        b.putString("tempID", seeker.getTempId());
        b.putString("seeker_startpoint", seeker.getStartpoint());
        b.putString("seeker_endpoint", seeker.getEndpoint());
        b.putString("seeker_occ", seeker.getOccupation());
        b.putString("seeker_name", seeker.getName());
        b.putString("seeker_traveldate", seeker.getTravel_date());
        b.putString("seeker_arrivaldatet", seeker.getArrival_date());
        b.putString("seeker_rate_str", seeker.getRatePerKg());
        // seeker_weight carries the traveller's remaining weight, not the weight field.
        b.putString("seeker_weight", seeker.getRemainWeight());
        b.putString("seeker_mail", seeker.getMail());
        b.putString("seeker_orderid", seeker.getOrder_id());
        b.putString("seeker_weightunit", seeker.getWeightUnit());
        b.putString("seeker_priceunit", seeker.getPriceUnit());
        b.putString("seeker_note", seeker.getNote());
        b.putString("phone", seeker.getPhone());
        b.putString("offered", seeker.getOffer());
        b.putString("requested", seeker.getReq());
        b.putString("mobverified", seeker.getMobVerified());
        b.putString("ismailverified", seeker.getMailVerified());
        b.putString("fbverified", seeker.getFbVerified());
        b.putString("lnverified", seeker.getLnVerified());
        b.putString("idVerified", seeker.getVerified());
        b.putString("travelMode", seeker.getTravelMode());
        b.putString("rating", seeker.getRatingStr());
        b.putString("meetPt", seeker.getMeetpoint());
        // requesterDate is the search start date converted with convertDateStrType1, the same form
        // used in the query.
        b.putString("requesterDate", TimeAndDateValidation.convertDateStrType1(startdate));
        b.putString("startpoint", startpoint);
        b.putString("endpoint", endpoint);
        b.putString("wtupto", wtupto);
        b.putString("startdate", startdate);
        b.putString("enddate", enddate);
        b.putString("weightUnit", weightUnit);
        b.putInt("goods", goods);
        b.putString("note", note);
        SeekerProfileFragment seekerProfileFragment = new SeekerProfileFragment();
        seekerProfileFragment.setArguments(b);
        // The profile replaces this list in containerView and goes on the back stack, so Back
        // returns here and onResume runs again.
        FragmentTransaction profileTransaction = getFragmentManager().beginTransaction();
        profileTransaction.replace(R.id.containerView, seekerProfileFragment);
        profileTransaction.addToBackStack(null);
        profileTransaction.commit();
    }

    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * No menu items are inflated; this hook only sets the title. context must be an
     * AppCompatActivity with a support action bar for the cast and call to succeed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("Travellers");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile opened from here sets "seeker_profile_frm_search"; Back from this list must not reopen it
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is written on every resume, including the return from a profile, and commit stores
        // it before the call returns.
        sharedPreferences.edit().putString("current_fragment", "seekers_list").commit();
    }
}
