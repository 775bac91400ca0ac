/*
 * End-to-end tests of the traveller's post form. The first test signs in a known user and fills
 * SeekerFragment field by field. It then checks the confirmation popup, the My posts list and the
 * record the server stored. Next it rebuilds that record as a bundle for ModifySeekersFragment,
 * edits the post and checks that the same record was updated. The second test walks the form's
 * checks in order and ends on the server refusing an unknown user. Stub.reset opens each test, so
 * counts such as exactly one upcoming post hold.
 */
package com.share.fragment;

import static com.share.fragment.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.share.stm.MainActivity;
import com.share.stm.R;
import com.share.stm.Stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeekerPostTest {

    static final String RAVI = "+919800000001";

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    private static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    private static String popup(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Reads the server's post history for RAVI directly, bypassing the app, and returns only the
     * "upcoming" array.
     */
    private static JSONArray upcomingPosts() throws Exception {
        return Stub.action("PostsHistory", "userID", RAVI).getJSONArray("upcoming");
    }

    @Test
    public void postATripThenModifyIt() throws Exception {
        Stub.reset();
        // The account exists on the server before signing in; the second test leaves it out to get
        // a refusal.
        Stub.account(RAVI, "ravi", "secret1");
        MainActivity main = signIn(RAVI, "ravi");
        Fragment form = drawer(main, R.id.stm_nav_seeker);
        assertTrue(form instanceof SeekerFragment);

        place(form, R.id.from_location_id, "Beng", "Bengaluru");
        place(form, R.id.to_location_id, "Mumb", "Mumbai");
        place(form, R.id.edttxt_meetpoint_id, "Pune", "Pune");
        // Departure is 10 days out and arrival 12, so the departure-before-arrival check passes.
        date(form, R.id.txt_depdate_id, 10);
        date(form, R.id.txt_arri_date_id, 12);
        assertEquals(shown(10), text(form, R.id.txt_depdate_id));
        tap(form, R.id.travel_mode_train_image_id);
        tap(form, R.id.filter_weight5_id);
        ((Spinner) form.getView().findViewById(R.id.weight_spinner_id)).setSelection(0);
        ((Spinner) form.getView().findViewById(R.id.price_unit_spinner_id)).setSelection(1);
        type(form, R.id.seekerprice_edt_id, "150");
        // The two category taps end up as goods "9" in the stored record.
        tap(form, R.id.txt_apparels_id);
        tap(form, R.id.txt_gadgets_id);
        type(form, R.id.feedback_notes_et_id, "Only small parcels");
        tap(form, R.id.seeker_submit_btn_id);

        AlertDialog done = confirmation();
        assertEquals("Bengaluru", popup(done, R.id.booking_confirm_from_tv_id));
        assertEquals("Mumbai", popup(done, R.id.booking_confirm_to_tv_id));
        assertEquals("Departure Date: " + shown(10), popup(done, R.id.confirm_booking_pickup_tv_id));
        assertEquals("Arrival Date  : " + shown(12), popup(done, R.id.confirm_booking_date_time_tv_id));
        // The double space in "of  5 kg" is part of the popup's exact text.
        assertEquals("Will Carry a Weight of  5 kg", popup(done, R.id.confirm_requests_id));
        assertEquals("Price: USD $ 150/kg", popup(done, R.id.confirm_passengers_count_tv_id));
        // Done leads to My posts, and listed waits until the list fills asynchronously with the
        // single row.
        done.findViewById(R.id.done_booking_tv_id).performClick();
        assertTrue(shown(main) instanceof PostsHistoryFragment);
        listed(main, 1);

        JSONArray posts = upcomingPosts();
        assertEquals(1, posts.length());
        JSONObject post = posts.getJSONObject(0);
        // All stored fields are joined with "|" and compared in one assert, so a mismatch shows
        // every field side by side.
        assertEquals("Bengaluru|Mumbai|Pune|" + iso(10) + "|" + iso(12) + "|Train|5|kg|150|USD|9|Only small parcels",
                post.getString("from") + "|" + post.getString("to") + "|" + post.getString("meetPoint") + "|"
                        + post.getString("tdate") + "|" + post.getString("arr_date") + "|" + post.getString("tmode") + "|"
                        + post.getString("weight") + "|" + post.getString("wtUnit") + "|" + post.getString("price") + "|"
                        + post.getString("prcUnit") + "|" + post.getString("goods") + "|" + post.getString("note"));

        // My posts opens the modify form with the post's bundle
        Bundle b = new Bundle();
        // These keys, plus tempId, are what the modify form reads. The dates go in the display
        // form and goods goes in as an int parsed from the server's string.
        b.putString("type", "modifypost");
        b.putString("tempId", post.getString("tmpId"));
        b.putString("startpoint", post.getString("from"));
        b.putString("endpoint", post.getString("to"));
        b.putString("price", post.getString("price"));
        b.putString("startdate", shown(10));
        b.putString("enddate", shown(12));
        b.putString("wtupto", post.getString("weight"));
        b.putString("weightUnit", post.getString("wtUnit"));
        b.putString("note", post.getString("note"));
        b.putInt("goods", Integer.parseInt(post.getString("goods")));
        b.putString("travelmode", post.getString("tmode"));
        b.putString("priceUnit", post.getString("prcUnit"));
        b.putString("meetPoint", post.getString("meetPoint"));
        ModifySeekersFragment modify = new ModifySeekersFragment();
        modify.setArguments(b);
        form = open(main, modify);
        // the post being modified keeps its route
        assertFalse(form.getView().findViewById(R.id.from_location_id).isFocusable());
        assertFalse(form.getView().findViewById(R.id.to_location_id).isFocusable());
        assertEquals("Bengaluru", text(form, R.id.from_location_id));
        assertEquals("Mumbai", text(form, R.id.to_location_id));
        assertEquals("Pune", text(form, R.id.edttxt_meetpoint_id));
        assertEquals(shown(12), text(form, R.id.txt_arri_date_id));
        assertEquals("150", text(form, R.id.seekerprice_edt_id));
        assertEquals("Only small parcels", text(form, R.id.feedback_notes_et_id));

        type(form, R.id.edttxt_meetpoint_id, "Airport");
        tap(form, R.id.btn_addid);
        type(form, R.id.feedback_notes_et_id, "Fragile & dry");
        tap(form, R.id.filter_weight12_id);
        // One tap on the increment button raises 150 to 151, showing that the step is 1.
        tap(form, R.id.price_incr_img_id);
        assertEquals("151", text(form, R.id.seekerprice_edt_id));
        // Typing a price with paise replaces the stepped value; the popup and the stored record
        // both keep 150.05.
        type(form, R.id.seekerprice_edt_id, "150.05");
        date(form, R.id.txt_arri_date_id, 13);
        tap(form, R.id.seeker_submit_btn_id);
        done = confirmation();
        assertEquals("Will Carry a Weight of  12 kg", popup(done, R.id.confirm_requests_id));
        assertEquals("Price: USD $ 150.05/kg", popup(done, R.id.confirm_passengers_count_tv_id));
        done.findViewById(R.id.done_booking_tv_id).performClick();
        assertTrue(shown(main) instanceof PostsHistoryFragment);

        posts = upcomingPosts();
        assertEquals(1, posts.length());
        post = posts.getJSONObject(0);
        assertEquals(b.getString("tempId") + "|Bengaluru|" + iso(10) + "|" + iso(13) + "|Train|12|150.05|9|Airport|Fragile & dry",
                post.getString("tmpId") + "|" + post.getString("from") + "|" + post.getString("tdate") + "|"
                        + post.getString("arr_date") + "|" + post.getString("tmode") + "|" + post.getString("weight") + "|"
                        + post.getString("price") + "|" + post.getString("goods") + "|" + post.getString("meetPoint") + "|"
                        + post.getString("note"));
        // The log fetched from the test server must not mention CLEARTEXT.
        assertFalse(Stub.get("/__log").contains("CLEARTEXT"));

        // a new post on this form: the price buttons leave an empty price as it is
        ModifySeekersFragment fresh = new ModifySeekersFragment();
        // With an empty bundle the form has no prefilled price to step from.
        fresh.setArguments(new Bundle());
        form = open(main, fresh);
        tap(form, R.id.price_incr_img_id);
        tap(form, R.id.price_decr_img_id);
        assertEquals("", text(form, R.id.seekerprice_edt_id));
    }

    @Test
    public void theFormsChecksAndTheServersRefusal() throws Exception {
        // No Stub.account call is made for this number.
        Stub.reset();
        // signed in on the phone, but unknown to the server
        MainActivity main = signIn("+919800000009", "nobody");
        Fragment form = drawer(main, R.id.stm_nav_seeker);

        // Submitting empty shows the first failing check only: from, then to, then price, one
        // toast per tap.
        tap(form, R.id.seeker_submit_btn_id);
        assertEquals("Please enter from location", ShadowToast.getTextOfLatestToast());
        place(form, R.id.from_location_id, "Chen", "Chennai");
        tap(form, R.id.seeker_submit_btn_id);
        assertEquals("Please enter to location", ShadowToast.getTextOfLatestToast());
        place(form, R.id.to_location_id, "Goa", "Goa");
        tap(form, R.id.seeker_submit_btn_id);
        assertEquals("Please enter price", ShadowToast.getTextOfLatestToast());
        type(form, R.id.seekerprice_edt_id, "80");
        date(form, R.id.txt_depdate_id, 5);
        // Arrival one day before departure is rejected on the phone, and the submit button stays
        // enabled for another try.
        date(form, R.id.txt_arri_date_id, 4);
        tap(form, R.id.seeker_submit_btn_id);
        assertEquals("Departure date always lesser than the arrival date", ShadowToast.getTextOfLatestToast());
        assertTrue(form.getView().findViewById(R.id.seeker_submit_btn_id).isEnabled());

        // Equal departure and arrival dates pass the check, so the request reaches the server.
        date(form, R.id.txt_arri_date_id, 5);
        tap(form, R.id.seeker_submit_btn_id);
        // The server's INVALID USER text is shown as a toast, and the form stays on screen instead
        // of moving to My posts.
        Stub.waitFor(() -> "INVALID USER".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof SeekerFragment);
    }
}
