/*
 * Loads one user's history from the backend in a single GET and splits the reply into Upcoming,
 * Completed and Cancelled lists. It shows one of these lists in a RecyclerView, chosen with three
 * tab TextViews. Subclasses supply the backend action, the parsing of one JSON entry, the adapter,
 * what a tap on an upcoming row does, and two static flags that are read and cleared. onResume
 * records the fragment in the "current_fragment" preference and fetches only on first show or
 * after the edited flag was set. historyResult replaces the lists and calls showList, which builds
 * a new adapter and recolours the tabs. status and shownList are shared by showList and the row
 * click listener, so a tap maps to the list on screen.
 */
package com.share.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's history of one kind (posts or requests) in the Upcoming, Completed and Cancelled
 * lists, picked with the tabs on top, fetched with one backend action. A tap on an upcoming row
 * goes to {@link #openUpcomingItem}.
 */
public abstract class HistoryListFragment<T> extends Fragment {

    /**
     * Fixed per subclass through the constructor: actionStr goes into the request URL, and
     * currentFragmentStr goes into the preference written on every resume.
     */
    private final String actionStr, currentFragmentStr, titleStr;

    View rootView;
    Context context;
    RecyclerView recyclerView;
    TextView upcomingTv, completedTv, cancelledTv;
    /**
     * userIdStr is the stored mobile number with "+" written as "%2b". status is the tab name last
     * passed to showList, and it starts on Upcoming.
     */
    String userIdStr = "", status = "Upcoming";
    /**
     * shownList points at one of the three lists rather than a copy, so showList must reassign it
     * whenever historyResult replaces the lists; until the first reply all three are empty.
     */
    ArrayList<T> upcomingList = new ArrayList<>(), completedList = new ArrayList<>(),
            cancelledList = new ArrayList<>(), shownList = upcomingList;

    /**
     * @param actionStr          the backend action that replies with the three lists
     * @param currentFragmentStr the "current_fragment" preference value while shown
     * @param titleStr           the action bar title
     */
    HistoryListFragment(String actionStr, String currentFragmentStr, String titleStr) {
        this.actionStr = actionStr;
        this.currentFragmentStr = currentFragmentStr;
        this.titleStr = titleStr;
    }

    /** One entry of a list in the reply. */
    abstract T getItem(JSONObject itemObj) throws Exception;

    /**
     * Called by showList each time a tab is picked or a reply arrives, with the list on screen and
     * its tab name; a new adapter is built on each call.
     */
    abstract RecyclerView.Adapter<?> makeAdapter(ArrayList<T> list, String status);

    /** A tap on a row of the Upcoming list. */
    abstract void openUpcomingItem(T item);

    /** Returns the subclass's static isCompleted flag (set by FeedbackActivity) and clears it. */
    abstract boolean takeIsCompleted();

    /** Returns the subclass's static isEdited flag (set by FeedbackActivity) and clears it. */
    abstract boolean takeIsEdited();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A raw "+" would read as a space in the query string, so it is sent encoded; for example,
        // "+123" becomes "%2b123".
        userIdStr = sharedPreferences.getString("mobile", "").replace("+", "%2b");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        upcomingTv = (TextView) rootView.findViewById(R.id.history_upcoming_tv_id);
        completedTv = (TextView) rootView.findViewById(R.id.history_completed_tv_id);
        cancelledTv = (TextView) rootView.findViewById(R.id.history_cancelled_tv_id);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_recycler_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Each tab's own text is passed as the list name, so the tab labels must read Upcoming,
        // Completed and Cancelled (case ignored) for showList and setTabColor to match them.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(((TextView) v).getText().toString());
            }
        };
        upcomingTv.setOnClickListener(tabListener);
        completedTv.setOnClickListener(tabListener);
        cancelledTv.setOnClickListener(tabListener);

        // The adapters have no row click listener of their own (RequestsHistoryAdapter handles only
        // its parcel-details and find-match texts): each row gets one here.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time from the adapter now attached, and
                        // NO_POSITION (a row being removed or rebound) is skipped; rows on the
                        // Completed and Cancelled tabs do nothing when tapped.
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (status.equalsIgnoreCase("Upcoming") && position != RecyclerView.NO_POSITION) {
                            openUpcomingItem(shownList.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("current_fragment", currentFragmentStr);
        mEditor.commit();

        // Taking the flag clears it, so one edit leads to one refetch; with no adapter yet (the
        // first resume after the view was made) a fetch is also needed.
        boolean edited = takeIsEdited();
        if (edited || recyclerView.getAdapter() == null) {
            getHistory();
        }
    }

    public void getHistory() {
        NetworkStatus networkStatusObj = new NetworkStatus();
        // Without a connection the current lists stay as they are and only a toast is shown.
        if (!networkStatusObj.getNetworkStatus(context)) {
            displayMyToastMsg("Oops! no internet connection, please check");
            return;
        }
        // A new Volley queue is made per call; Volley delivers the reply to historyResult on the
        // main thread, and errors go to ErrorProcessTask.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String postReceiverUrl = "https://www.api-host.example//MyServlet?action=" + actionStr + "&userID=" + userIdStr;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        historyResult(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorProcessTask.processErrorMessage(error, context);
            }
        });
        queue.add(req);
    }

    private void historyResult(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            // A reply whose "result" is not "true" keeps the old lists. A missing key or array
            // throws and is only logged: lists assigned before the failure stay replaced, and
            // showList is not called.
            if ("true".equals(jsonObj.getString("result").trim())) {
                upcomingList = getList(jsonObj.getJSONArray("upcoming"));
                completedList = getList(jsonObj.getJSONArray("completed"));
                cancelledList = getList(jsonObj.getJSONArray("cancelled"));
                // A Completed flag left by FeedbackActivity switches to that tab once; otherwise
                // the tab last picked stays selected across refetches.
                if (takeIsCompleted()) {
                    status = "Completed";
                }
                showList(status);
            } else {
                displayMyToastMsg("Facing issues, please try again!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the reply's order; one entry that getItem cannot read fails the whole list.
     */
    private ArrayList<T> getList(JSONArray itemsArr) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        for (int j = 0; j < itemsArr.length(); j++) {
            list.add(getItem(itemsArr.getJSONObject(j)));
        }
        return list;
    }

    /** Shows the list the tab names: "Upcoming", "Completed" or "Cancelled". */
    public void showList(String listName) {
        // Any name other than Completed or Cancelled (case ignored) falls back to the Upcoming
        // list, but status keeps the name as given, and that name drives the row click check and
        // the tab colours.
        status = listName;
        if (status.equalsIgnoreCase("Completed")) {
            shownList = completedList;
        } else if (status.equalsIgnoreCase("Cancelled")) {
            shownList = cancelledList;
        } else {
            shownList = upcomingList;
        }
        recyclerView.setAdapter(makeAdapter(shownList, status));
        setTabColor(upcomingTv);
        setTabColor(completedTv);
        setTabColor(cancelledTv);
    }

    private void setTabColor(TextView tabTv) {
        // A tab is highlighted only when its text equals status, ignoring case; the other two get
        // the grey background and black text.
        boolean selected = tabTv.getText().toString().equalsIgnoreCase(status);
        tabTv.setBackgroundResource(selected ? R.color.colorPrimary : R.color.light_grey_button_color);
        tabTv.setTextColor(getResources().getColor(selected ? R.color.white_text : R.color.black_text));
    }

    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle(titleStr);
    }
}
