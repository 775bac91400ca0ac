/*
 * Fetches the user's notifications with one Volley GET while a progress dialog shows. It lists
 * each entry's title, message and date with a SimpleAdapter, or shows a no-notifications text
 * instead. The request starts in onCreateView, which relies on onCreate having already read the
 * user id from the default preferences; the fragment lifecycle runs them in that order.
 */
package com.share.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.share.stm.R;
import com.share.validation.ErrorProcessTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's notifications from the backend, newest first (opened from the toolbar bell).
 */
public class NotificationsFragment extends Fragment {

    Context context;
    View rootView;
    ListView notificationsListView;
    TextView noNotificationsTv;
    String userIdStr = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        notificationsListView = (ListView) rootView.findViewById(R.id.notifications_list_id);
        noNotificationsTv = (TextView) rootView.findViewById(R.id.no_notifications_tv_id);

        // Sent each time the view is created, so coming back to this fragment from the back stack
        // fetches again.
        getNotifications();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A raw "+" would read as a space in the query string, so it is stored here as "%2b".
            userIdStr = sharedPreferences.getString("mobile", "").replace("+", "%2b");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("Notifications");
    }

    private void getNotifications() {
        final ProgressDialog progress = new ProgressDialog(context);
        try {
            progress.setMessage("Please wait ...");
            progress.show();

            // A new queue is made per call. Both listeners dismiss the dialog first, and a failure
            // while the request is being built dismisses it in the catch.
            RequestQueue queue = Volley.newRequestQueue(context);
            String postReceiverUrl = "https://www.backend.example//MyServlet?action=sendThruMeNotifications&userID=" + userIdStr;

            // Spaces become %20 here; the user id already carries its "+" encoded.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl.replace(" ", "%20"), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.dismiss();
                            notificationsTaskResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    ErrorProcessTask.processErrorMessage(error, context);
                }
            });

            queue.add(req);
        } catch (Exception e) {
            progress.dismiss();
            e.printStackTrace();
        }
    }

    private void notificationsTaskResult(JSONObject jsonObj) {
        List<Map<String, String>> notificationsList = new ArrayList<>();
        try {
            // A reply whose result is not "true" gives an empty list and shows the
            // no-notifications text, the same as a reply with no entries. If an entry lacks a key,
            // parsing stops there, and the entries read before it are still shown.
            if ("true".equals(jsonObj.getString("result").trim())) {
                JSONArray notificationsArr = jsonObj.getJSONArray("notifications");
                for (int i = 0; i < notificationsArr.length(); i++) {
                    JSONObject notificationObj = notificationsArr.getJSONObject(i);
                    Map<String, String> notificationMap = new HashMap<>();
                    notificationMap.put("title", notificationObj.getString("title"));
                    notificationMap.put("message", notificationObj.getString("message"));
                    notificationMap.put("date", notificationObj.getString("date"));
                    notificationsList.add(notificationMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (notificationsList.isEmpty()) {
            noNotificationsTv.setVisibility(View.VISIBLE);
            notificationsListView.setVisibility(View.GONE);
        } else {
            noNotificationsTv.setVisibility(View.GONE);
            notificationsListView.setVisibility(View.VISIBLE);
            // The keys title, message and date map in order to the three TextViews of each row, so
            // the two arrays must stay the same length and order.
            notificationsListView.setAdapter(new SimpleAdapter(context, notificationsList, R.layout.notifications_adapter,
                    new String[]{"title", "message", "date"},
                    new int[]{R.id.notification_title_tv_id, R.id.notification_message_tv_id, R.id.notification_date_tv_id}));
        }
    }
}
