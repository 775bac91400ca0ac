/*
 * End-to-end tests of the sender's side. Each test creates Ravi's trip on the server through
 * Stub.action and signs in Asha. Asha then searches on SenderFragment, which leads to
 * SeekersListFragment, then to SeekerProfileFragment, and from there to a chat or a space request.
 * The tests cover row and profile formatting, a price changed on the server while the profile is
 * open, the form's checks, a search with no match, modifying a search, and a request the server
 * refuses. The static tmpId is set by the setup helper and is reused later to update the trip and
 * to build an order id.
 */
package com.share.fragment;

import static com.share.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.share.stm.MainActivity;
import com.share.stm.R;
import com.share.stm.Stub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SenderSearchTest {

    static final String RAVI = "+919800000001", ASHA = "+919800000002";
    /**
     * Holds the trip id returned by the last setup; each test overwrites it through the setup
     * helper.
     */
    static String tmpId;

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    /** Ravi's trip Bengaluru to Mumbai, 3 to 6 days from now, 10 kg at 200 INR/kg; Asha signed in. */
    private static MainActivity travellerPostedAndSenderSignedIn() throws Exception {
        return travellerPostedAndSenderSignedIn("200");
    }

    private static MainActivity travellerPostedAndSenderSignedIn(String rate) throws Exception {
        Stub.reset();
        Stub.account(RAVI, "ravi", "secret1");
        Stub.account(ASHA, "asha", "secret2");
        tmpId = Stub.action("CreateASpace", "userID", RAVI, "name", "ravi", "trvlMode", "Car",
                "startPoint", "Bengaluru", "endPoint", "Mumbai", "trvlDate", iso(3), "arrDate", iso(6),
                "wtUpTo", "10", "ratePerKg", rate, "tmpID", "", "weightUnit", "kg", "priceUnit", "INR",
                "meetPoint", "Majestic", "note", "Call me first").getString("tmpId");
        assertEquals("TMP", tmpId.substring(0, 3));
        // Asha signs in only after Ravi's data is on the server, so the search can find it.
        return signIn(ASHA, "asha");
    }

    private static Fragment search(MainActivity main, String to, String toShown) throws Exception {
        Fragment form = drawer(main, R.id.stm_nav_sender);
        assertTrue(form instanceof SenderFragment);
        place(form, R.id.from_location_id, "Beng", "Bengaluru");
        place(form, R.id.to_location_id, to, toShown);
        // A departure 4 days out falls inside Ravi's trip, which runs from 3 to 6 days out.
        date(form, R.id.txt_depdate_id, 4);
        tap(form, R.id.filter_weight3_id);
        ((Spinner) form.getView().findViewById(R.id.weight_spinner_id)).setSelection(0);
        // The documents category and the note travel with the search and reappear in the stored
        // request and the modify form.
        tap(form, R.id.txt_documents_id);
        ((TextView) form.getView().findViewById(R.id.feedback_notes_et_id)).setText("Two books");
        tap(form, R.id.submit_btn_id_1);
        Fragment list = shown(main);
        assertTrue(list instanceof SeekersListFragment);
        return list;
    }

    private static View firstRow(final Fragment list) throws Exception {
        final RecyclerView rows = list.getView().findViewById(R.id.seekers_recycler_view_id);
        // The list fills asynchronously, so the helper waits for a laid-out row before returning
        // it.
        Stub.waitFor(() -> rows.getChildCount() > 0);
        return rows.getChildAt(0);
    }

    @Test
    public void findATravellerAndRequestSpace() throws Exception {
        MainActivity main = travellerPostedAndSenderSignedIn();
        Fragment list = search(main, "Mumb", "Mumbai");
        View row = firstRow(list);
        assertEquals("Ravi", text(row, R.id.seeker_name_id));
        assertEquals("\u20B9 200 /kg", text(row, R.id.seeker_price_id));
        assertEquals(iso(3), text(row, R.id.txt_fromdate_id));

        row.performClick();
        Fragment profile = shown(main);
        assertTrue(profile instanceof SeekerProfileFragment);
        assertEquals("Ravi", text(profile.getView(), R.id.profile_name_id));
        assertEquals("5", text(profile.getView(), R.id.profile_rating_id));
        assertEquals("10 kg", text(profile.getView(), R.id.weight_remaining_id));
        assertEquals("Meet me @ Majestic", text(profile.getView(), R.id.meet_me_at_id));
        ImageView mobile = profile.getView().findViewById(R.id.profile_mobile_id);
        // The verified icon is checked through the resource the drawable was created from.
        assertEquals(R.mipmap.ic_mobile_verified, shadowOf(mobile.getDrawable()).getCreatedFromResId());

        // Ravi changes his price meanwhile
        Stub.action("CreateASpace", "userID", RAVI, "name", "ravi", "trvlMode", "Car", "startPoint", "Bengaluru",
                "endPoint", "Mumbai", "trvlDate", iso(3), "arrDate", iso(6), "wtUpTo", "10", "ratePerKg", "150.05",
                "tmpID", tmpId, "weightUnit", "kg", "priceUnit", "INR", "meetPoint", "Majestic", "note", "Call me first");
        // Back reopens the same search, read back from the preferences
        main.onBackPressed();
        list = shown(main);
        assertTrue(list instanceof SeekersListFragment);
        row = firstRow(list);
        assertEquals("Ravi", text(row, R.id.seeker_name_id));
        row.performClick();
        profile = shown(main);
        // The profile shows the rate changed at 587, so reopening the list fetched fresh data from
        // the server.
        assertEquals("INR 150.05/kg", text(profile.getView(), R.id.seeker_rate_id));

        tap(profile, R.id.img_chat);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity", chat.getComponent().getClassName());
        // The chat user id is the mobile number without its plus sign: "+919800000001" becomes
        // "919800000001".
        assertEquals("919800000001", chat.getStringExtra("userId"));

        tap(profile, R.id.deal_button_id);
        AlertDialog done = confirmation();
        assertEquals("Bengaluru", text(done.getWindow().getDecorView(), R.id.booking_confirm_from_tv_id));
        // The sender's popup reads "Price INR 150.05/kg", a different wording from the traveller's
        // "Price: USD $ ..." popup.
        assertEquals("Price INR 150.05/kg", text(done.getWindow().getDecorView(), R.id.confirm_passengers_count_tv_id));
        done.findViewById(R.id.done_booking_tv_id).performClick();
        assertTrue(shown(main) instanceof RequestsHistoryFragment);
        listed(main, 1);

        // The server's record of Asha's request: status, the weight and unit chosen on the form,
        // the departure date in yyyy-MM-dd form, the note, and the traveller's name.
        JSONObject request = Stub.action("RequestsHistory", "userID", ASHA).getJSONArray("upcoming").getJSONObject(0);
        assertEquals("Pending|3|kg|" + iso(4) + "|Two books|Ravi",
                request.getString("status") + "|" + request.getString("weight") + "|" + request.getString("weightUnit") + "|"
                        + request.getString("dateformat") + "|" + request.getString("note") + "|"
                        + request.getJSONArray("seekers").getJSONObject(0).getString("seeker_name").replace("ravi", "Ravi"));
        assertFalse(Stub.get("/__log").contains("CLEARTEXT"));
    }

    @Test
    public void aTripPricedWithPaiseShowsThem() throws Exception {
        MainActivity main = travellerPostedAndSenderSignedIn("150.05");
        View row = firstRow(search(main, "Mumb", "Mumbai"));
        assertEquals("\u20B9 150.05 /kg", text(row, R.id.seeker_price_id));
    }

    @Test
    public void checksNoMatchChangeTheSearchAndARefusal() throws Exception {
        MainActivity main = travellerPostedAndSenderSignedIn();
        Fragment form = drawer(main, R.id.stm_nav_sender);
        tap(form, R.id.submit_btn_id_1);
        assertEquals("Please enter from location", ShadowToast.getTextOfLatestToast());
        place(form, R.id.from_location_id, "Beng", "Bengaluru");
        // the rows shown stay until a lookup's results are handed over; a failed lookup shows none
        AutoCompleteTextView from = form.getView().findViewById(R.id.from_location_id);
        // Expects 1, the single row left from the Bengaluru lookup, after a filter run for "Zzz".
        assertEquals(1, Stub.filteredElsewhere(from, "Zzz"));
        String port = System.getProperty("https.proxyPort");
        try {
            // Pointing the HTTPS proxy port at 1 makes the lookup started by typing "Chen" fail.
            // The finally block restores the port so later network calls work.
            System.setProperty("https.proxyPort", "1");
            from.setText("Chen");
            idle();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // After the failed lookup the adapter still holds the Bengaluru row, so no Chennai
        // suggestion was picked and "to" stays empty.
        assertEquals(1, from.getAdapter().getCount());
        tap(form, R.id.submit_btn_id_1);
        assertEquals("Please enter to location", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof SenderFragment);

        Fragment list = search(main, "Chen", "Chennai");
        final View none = list.getView().findViewById(R.id.no_seekers_tv_id);
        // No trip goes to Chennai, so the list shows its empty-result text; the wait covers the
        // asynchronous search.
        Stub.waitFor(() -> none.getVisibility() == View.VISIBLE);

        tap(list, R.id.modify_search_btn_id);
        Fragment modify = shown(main);
        assertTrue(modify instanceof ModifySendersFragment);
        assertEquals("Bengaluru", text(modify.getView(), R.id.from_location_id));
        assertEquals("Chennai", text(modify.getView(), R.id.to_location_id));
        // The modify form is prefilled from the previous search, including the departure date in
        // display form.
        assertEquals(shown(4), text(modify.getView(), R.id.txt_depdate_id));
        assertEquals("Two books", text(modify.getView(), R.id.feedback_notes_et_id));

        place(modify, R.id.to_location_id, "Mumb", "Mumbai");
        assertEquals(1, Stub.filteredElsewhere(modify.getView().findViewById(R.id.to_location_id), "Zzz"));
        ((TextView) modify.getView().findViewById(R.id.edttxt_meetpoint_id)).setText("Hampankatta Circle");
        tap(modify, R.id.submit_btn_id_1);
        list = shown(main);
        assertTrue(list instanceof SeekersListFragment);
        // The resubmitted search hands the list fragment goods 32, matching the documents
        // category, and the meet point typed on the modify form.
        assertEquals(32, list.getArguments().getInt("goods"));
        assertEquals("Hampankatta Circle", list.getArguments().getString("meetPt"));
        View row = firstRow(list);
        assertEquals("Ravi", text(row, R.id.seeker_name_id));

        // the space was requested meanwhile (from another phone): the server refuses the second
        row.performClick();
        Fragment profile = shown(main);
        // Made directly on the server as Asha, as if from another phone; the order id is the tmpId
        // with its "TMP" prefix replaced by "ORD".
        Stub.action("ProceedAfterRequest", "userID", ASHA, "wtUpTo", "1", "orderID", "ORD" + tmpId.substring(3));
        tap(profile, R.id.deal_button_id);
        // The server answers ALREADY REQUESTED, which appears as a toast while the profile stays
        // on screen.
        Stub.waitFor(() -> "ALREADY REQUESTED".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof SeekerProfileFragment);
    }
}
