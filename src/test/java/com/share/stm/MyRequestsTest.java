/*
 * Drives the My requests screen end to end from the sender's side, reusing MyPostsTest's
 * Stub-backed setup and list helpers. Tara posts trips and Ravi requests them through Stub.action,
 * then Ravi signs in and opens My requests from the drawer. The tests cover entering parcel
 * details on a confirmed request, opening and modifying a pending one, row rebinding after a
 * cancellation, the find-match path from a search with no results, and the Completed and Cancelled
 * tabs with the refresh after feedback.
 */
package com.share.stm;

import static com.share.stm.MyPostsTest.RAVI;
import static com.share.stm.MyPostsTest.TARA;
import static com.share.stm.MyPostsTest.color;
import static com.share.stm.MyPostsTest.current;
import static com.share.stm.MyPostsTest.list;
import static com.share.stm.MyPostsTest.openDrawerItem;
import static com.share.stm.MyPostsTest.post;
import static com.share.stm.MyPostsTest.request;
import static com.share.stm.MyPostsTest.res;
import static com.share.stm.MyPostsTest.row;
import static com.share.stm.MyPostsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.share.adapters.RequestsHistoryAdapter;
import com.share.fragment.ModifySendersFragment;
import com.share.fragment.RequestsHistoryFragment;
import com.share.fragment.SeekerProfileFragment;
import com.share.fragment.SeekersListFragment;
import com.share.fragment.SenderDetailFragment;
import com.share.objects.SenderRequestedlist;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

/** Job 10: My requests, from the drawer, as the sender. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestsTest {

    /**
     * Parcel form field IDs, in the same order as the values array in
     * parcelDetailsAreSavedAndKept. Index i of one belongs to index i of the other.
     */
    static final int[] FIELDS = {R.id.parcel_weight_et_id, R.id.parcel_content_et_id, R.id.courier_name_et_id,
            R.id.consignment_no_et_id, R.id.receiver_name_et_id, R.id.receiver_contact_et_id, R.id.receiver_email_et_id};

    static String prefs(MainActivity main) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(main);
        return sharedPreferences.getString("current_fragment", "");
    }

    @Test
    public void parcelDetailsAreSavedAndKept() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        Stub.account(RAVI, "Ravi", "pw2");
        String tmpId = post("Chennai", "Delhi", LocalDate.now().plusDays(10));
        request(RAVI, tmpId, "2");
        // A "Yes" deal confirms Ravi's request before he signs in, so his only row starts as
        // Confirmed and offers parcel details.
        Stub.action("SeekerAndSenderDeal", "userID", RAVI, "tmpID", tmpId, "deal", "Yes");
        Stub.signedIn(RAVI, "Ravi");
        MainActivity main = openDrawerItem(Robolectric.buildActivity(MainActivity.class), R.id.stm_nav_my_requests);

        View row = row(list(main, RequestsHistoryFragment.class, 1), 0);
        assertEquals("requests_history", prefs(main));
        TextView status = text(row, R.id.req_status_tv_id);
        assertEquals("Confirmed", status.getText().toString());
        assertEquals(res(R.color.green_text_color), color(status));
        // Confirmed rows hide "find match" and show the parcel-details link instead.
        assertEquals(View.GONE, text(row, R.id.req_find_match_tv_id).getVisibility());
        TextView parcelDetails = text(row, R.id.req_receiver_tv_id);
        assertEquals(View.VISIBLE, parcelDetails.getVisibility());
        assertEquals("Enter Parcel Details", parcelDetails.getText().toString());
        parcelDetails.performClick();

        assertTrue(current(main) instanceof SenderDetailFragment);
        assertEquals("courier_details_fragment", prefs(main));
        View form = current(main).getView();
        String[] values = {"2 kg", "Books", "BlueDart", "BD 123", "Anil", "+919111111111", "anil+home@mail.example"};
        for (int i = 0; i < FIELDS.length; i++) {
            // Each field must start empty, which proves no details were stored before the save.
            assertEquals("", text(form, FIELDS[i]).getText().toString());
            text(form, FIELDS[i]).setText(values[i]);
        }
        form.findViewById(R.id.sender_detail_save_btn_id).performClick();

        // Saving returns to the list. The link text then changes to "Edit Parcel Details", and
        // reopening it must show every saved value in the same field.
        row = row(list(main, RequestsHistoryFragment.class, 1), 0);
        assertEquals("Parcel details saved", ShadowToast.getTextOfLatestToast());
        parcelDetails = text(row, R.id.req_receiver_tv_id);
        assertEquals("Edit Parcel Details", parcelDetails.getText().toString());
        parcelDetails.performClick();
        form = current(main).getView();
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(values[i], text(form, FIELDS[i]).getText().toString());
        }
    }

    @Test
    public void pendingRequestOpensItsTravellerAndCanBeChanged() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        Stub.account(RAVI, "Ravi", "pw2");
        LocalDate dep = LocalDate.now().plusDays(10);
        String tmpId = post("Chennai", "Delhi", dep);
        request(RAVI, tmpId, "2");
        Stub.signedIn(RAVI, "Ravi");
        MainActivity main = openDrawerItem(Robolectric.buildActivity(MainActivity.class), R.id.stm_nav_my_requests);

        View row = row(list(main, RequestsHistoryFragment.class, 1), 0);
        TextView status = text(row, R.id.req_status_tv_id);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Pending", status.getText().toString());
        assertEquals(res(R.color.stm_light_red_color), color(status));
        // One pending request gives a count of 1 and a light-red "Pending" status, and both parcel
        // details and find match stay hidden.
        assertEquals("1", text(row, R.id.req_pending_count_id).getText().toString());
        assertEquals(View.GONE, text(row, R.id.req_receiver_tv_id).getVisibility());
        assertEquals(View.GONE, text(row, R.id.req_find_match_tv_id).getVisibility());

        row.performClick();
        ShadowAlertDialog travellers = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Tara (Pending)", travellers.getItems()[0].toString());
        travellers.clickOnItem(0);
        Fragment profile = current(main);
        assertTrue(profile instanceof SeekerProfileFragment);
        // The traveller's profile opens with type "req_upcoming", and the screen stored in
        // preferences becomes "seeker_profile_frm_history".
        assertEquals("req_upcoming", profile.getArguments().getString("type"));
        assertEquals("Tara", text(profile.getView(), R.id.profile_name_id).getText().toString());
        assertEquals("seeker_profile_frm_history", prefs(main));

        // Popping the back stack returns to the list. The dialog's positive button then opens the
        // modify form, filled with the trip's origin and departure date.
        main.getSupportFragmentManager().popBackStack();
        row(list(main, RequestsHistoryFragment.class, 1), 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fragment modify = current(main);
        assertTrue(modify instanceof ModifySendersFragment);
        assertEquals("myrequests", modify.getArguments().getString("type"));
        assertEquals("Chennai", text(modify.getView(), R.id.from_location_id).getText().toString());
        assertEquals(MyPostsTest.display(dep), text(modify.getView(), R.id.txt_depdate_id).getText().toString());
    }

    @Test
    public void rowsShowTheirDecimalsAndARowAfterACancelledOneKeepsItsArrow() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        Stub.account(RAVI, "Ravi", "pw2");
        // A weight of "2.05" checks that the row keeps both decimal places.
        request(RAVI, post("Chennai", "Delhi", LocalDate.now().plusDays(10)), "2.05");
        request(RAVI, post("Pune", "Goa", LocalDate.now().plusDays(12)), "1");
        Stub.signedIn(RAVI, "Ravi");
        MainActivity main = openDrawerItem(Robolectric.buildActivity(MainActivity.class), R.id.stm_nav_my_requests);
        RecyclerView list = list(main, RequestsHistoryFragment.class, 2);
        assertEquals("Goods Weight: 2.05 kg", text(row(list, 0), R.id.req_weight_tv_id).getText().toString());

        // the server lists the first request as Cancelled; its view is then reused for the second
        List<SenderRequestedlist> requests = ReflectionHelpers.getField(current(main), "upcomingList");
        requests.get(0).setStatus("Cancelled");
        RequestsHistoryAdapter adapter = (RequestsHistoryAdapter) list.getAdapter();
        RequestsHistoryAdapter.MyViewHolder holder = (RequestsHistoryAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.goNextImg.getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Pune", holder.req_fromplace.getText().toString());
        assertEquals(View.VISIBLE, holder.goNextImg.getVisibility());
    }

    @Test
    public void searchWithNoMatchOffersFindMatchWhichListsALaterTrip() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        Stub.account(RAVI, "Ravi", "pw2");
        Stub.signedIn(RAVI, "Ravi");
        // the Sender form searches a route no trip covers yet: today, 3 kg, documents
        MainActivity main = openDrawerItem(Robolectric.buildActivity(MainActivity.class), R.id.stm_nav_sender);
        View form = current(main).getView();
        text(form, R.id.from_location_id).setText("Mysuru");
        text(form, R.id.to_location_id).setText("Kochi");
        form.findViewById(R.id.filter_weight3_id).performClick();
        ((Spinner) form.findViewById(R.id.weight_spinner_id)).setSelection(0);
        form.findViewById(R.id.txt_documents_id).performClick();
        text(form, R.id.edttxt_meetpoint_id).setText("Palace gate");
        String note = "Two wedding invitations and a phone charger";
        text(form, R.id.feedback_notes_et_id).setText(note);
        form.findViewById(R.id.submit_btn_id_1).performClick();
        // The search finds no trip, so the list screen shows its empty-state view. The route is
        // posted only after this, so the later find match can see a trip that did not exist at
        // search time.
        View none = current(main).getView().findViewById(R.id.no_seekers_tv_id);
        Stub.waitFor(() -> none.getVisibility() == View.VISIBLE);
        post("Mysuru", "Kochi", LocalDate.now());

        // Reopening My requests shows the saved search as a request row. Because it has no trip,
        // the row offers find match.
        main.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.stm_nav_my_requests));
        View row = row(list(main, RequestsHistoryFragment.class, 1), 0);
        TextView findMatch = text(row, R.id.req_find_match_tv_id);
        assertEquals(View.VISIBLE, findMatch.getVisibility());
        findMatch.performClick();
        Fragment matches = current(main);
        assertTrue(matches instanceof SeekersListFragment);
        assertEquals("find_match", matches.getArguments().getString("type"));
        RecyclerView trips = matches.getView().findViewById(R.id.seekers_recycler_view_id);
        // Waits for the one matching trip to load. Clicking it opens that trip's detail, where the
        // deal button books it.
        Stub.waitFor(() -> trips.getChildCount() == 1);
        trips.getChildAt(0).performClick();
        current(main).getView().findViewById(R.id.deal_button_id).performClick();
        Stub.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.done_booking_tv_id) != null);

        // the traveller sees the sender's own note; the request keeps the goods and meeting point
        JSONObject request = Stub.action("PostsHistory", "userID", TARA).getJSONArray("upcoming").getJSONObject(0)
                .getJSONArray("requesters").getJSONObject(0);
        assertEquals(note, request.getString("note"));
        request = Stub.action("RequestsHistory", "userID", RAVI).getJSONArray("upcoming").getJSONObject(0);
        // The three fields are joined into one string, so a single failure reports all of them at
        // once.
        assertEquals("32|Palace gate|" + note, request.getString("goods") + "|" + request.getString("meetPoint")
                + "|" + request.getString("note"));
    }

    @Test
    public void completedAndCancelledListsAndTheRefreshAfterFeedback() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        Stub.account(RAVI, "Ravi", "pw2");
        // A trip twenty days in the past puts this request under Completed.
        request(RAVI, post("Pune", "Goa", LocalDate.now().minusDays(20)), "1");
        String declined = post("Chennai", "Delhi", LocalDate.now().plusDays(10));
        request(RAVI, declined, "2");
        // A "No" deal on the future trip makes it the only Cancelled row, so the Upcoming list
        // asserted just below is empty.
        Stub.action("SeekerAndSenderDeal", "userID", RAVI, "tmpID", declined, "deal", "No");
        Stub.signedIn(RAVI, "Ravi");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = openDrawerItem(controller, R.id.stm_nav_my_requests);
        list(main, RequestsHistoryFragment.class, 0);

        View screen = current(main).getView();
        screen.findViewById(R.id.history_completed_tv_id).performClick();
        View row = row(list(main, RequestsHistoryFragment.class, 1), 0);
        assertEquals("Pune", text(row, R.id.requester_from_place_tv_id).getText().toString());
        assertEquals(View.GONE, text(row, R.id.req_status_tv_id).getVisibility());
        assertEquals(View.GONE, text(row, R.id.req_receiver_tv_id).getVisibility());
        assertEquals(View.GONE, text(row, R.id.req_find_match_tv_id).getVisibility());

        screen.findViewById(R.id.history_cancelled_tv_id).performClick();
        row = row(list(main, RequestsHistoryFragment.class, 1), 0);
        assertEquals("Chennai", text(row, R.id.requester_from_place_tv_id).getText().toString());
        // Cancelled rows hide the pending count.
        assertEquals(View.GONE, text(row, R.id.req_pending_count_id).getVisibility());

        // FeedbackActivity's flags: back in the app, the list is fetched again and Completed is shown
        RequestsHistoryFragment.isCompleted = true;
        RequestsHistoryFragment.isEdited = true;
        controller.pause().resume();
        Stub.waitFor(() -> !RequestsHistoryFragment.isCompleted);
        assertEquals("Pune", text(row(list(main, RequestsHistoryFragment.class, 1), 0), R.id.requester_from_place_tv_id).getText().toString());
        assertEquals(res(R.color.colorPrimary), color(screen.findViewById(R.id.history_completed_tv_id)));
    }
}
