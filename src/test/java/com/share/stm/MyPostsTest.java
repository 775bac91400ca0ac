/*
 * Drives the My posts screen end to end from the traveller's side, with Robolectric running
 * MainActivity against the Stub backend. Each test resets Stub, creates accounts, posts and
 * requests through Stub.action, then signs in and opens the drawer item. The shared helpers idle
 * the main looper, find the fragment in the container, wait for the list to reach a row count, and
 * lay it out so rows can be read. MyRequestsTest imports these static helpers and constants, so
 * changing their signatures or behaviour affects both classes.
 */
package com.share.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.share.adapters.PostsHistoryAdapter;
import com.share.fragment.ModifySeekersFragment;
import com.share.fragment.PostsHistoryFragment;
import com.share.fragment.SenderProfileFragment;
import com.share.objects.SeekerPostListObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** Job 9: My posts, from the drawer, as the traveller. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

    /**
     * Phone-number strings used as user IDs. TARA posts every trip here, and RAVI and MINA act as
     * senders who request space on them.
     */
    static final String TARA = "+919000000001", RAVI = "+919000000002", MINA = "+919000000003";

    /**
     * Uses a default weight of "10" and price of "200". modifyOpensTheFilledForm expects the "200"
     * to reappear in the form's price field.
     */
    static String post(String from, String to, LocalDate dep) throws Exception {
        return post(from, to, dep, "10", "200");
    }

    /**
     * Sends a CreateASpace action with the arrival set one day after the departure. It returns the
     * response's "tmpId", which later request and deal actions use to name the post. Departure
     * dates relative to today decide the tab: plusDays(10) shows under Upcoming, and minusDays(20)
     * shows under Completed.
     */
    static String post(String from, String to, LocalDate dep, String weight, String price) throws Exception {
        return Stub.action("CreateASpace", "userID", TARA, "name", "Tara", "startPoint", from, "endPoint", to,
                "trvlDate", dep.toString(), "arrDate", dep.plusDays(1).toString(), "wtUpTo", weight, "ratePerKg", price,
                "tmpID", "", "trvlMode", "Train", "weightUnit", "kg", "priceUnit", "INR", "goods", "3",
                "meetPoint", "Central", "note", "Careful").getString("tmpId");
    }

    /**
     * Records a pending request from user for weight kg on the post tmpId. Every request made this
     * way appears as "(Pending)" until a deal action settles it.
     */
    static void request(String user, String tmpId, String weight) throws Exception {
        Stub.action("ProceedAfterRequest", "userID", user, "tmpID", tmpId, "wtUpTo", weight, "weightUnit", "kg");
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs any work posted during start-up before the drawer item is selected through the static
     * MainActivity.navigationView.
     */
    static MainActivity openDrawerItem(ActivityController<MainActivity> controller, int item) throws Exception {
        MainActivity main = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(item));
        return main;
    }

    /**
     * Idling first lets pending fragment transactions commit, so the lookup returns the newly
     * shown fragment rather than the previous one.
     */
    static Fragment current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** Waits until the shown list (of the fragment in the container) has this many rows. */
    static RecyclerView list(MainActivity main, Class<?> fragment, int rows) throws Exception {
        // The fragment type is checked again on each poll, because an earlier screen may still
        // hold the container with an adapter of the same size.
        Stub.waitFor(() -> fragment.isInstance(current(main)) && listOf(main).getAdapter() != null
                && listOf(main).getAdapter().getItemCount() == rows);
        RecyclerView list = listOf(main);
        // Measures and lays the list out at a fixed 480 by 2000 pixels. Without a layout pass the
        // RecyclerView creates no view holders, and row() would get null from
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static RecyclerView listOf(MainActivity main) {
        // Needs the container's fragment to have a view with this RecyclerView ID. Both
        // PostsHistoryFragment and RequestsHistoryFragment layouts supply it.
        return current(main).getView().findViewById(R.id.history_recycler_view_id);
    }

    static View row(RecyclerView list, int position) {
        // Works only for positions laid out by list(). A row outside the 2000-pixel layout has no
        // holder, and this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    static int color(View view) {
        // Assumes the view's background is a plain ColorDrawable and throws ClassCastException
        // otherwise. Tests compare the result with res() values.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static int res(int colorId) {
        // Resolves a colour resource to its ARGB int, so it can be compared with color() on status
        // labels and tab headers.
        return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
    }

    static String display(LocalDate date) {
        // Gives a two-digit day, an English short month name and a four-digit year, separated by
        // spaces. This matches the text the date fields are expected to show.
        return date.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    static int drawable(View view) {
        // Robolectric's shadow drawable records the resource ID it was inflated from. That lets a
        // test tell the red and green circle badges apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void travellerDeclinesOneRequestAndAcceptsTheOther() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        Stub.account(RAVI, "Ravi", "pw2");
        Stub.account(MINA, "Mina", "pw3");
        // Ten days ahead, so this is the only Upcoming post. The eleven past trips below fall
        // under Completed and are not counted in the single row checked.
        String tmpId = post("Chennai", "Delhi", LocalDate.now().plusDays(10));
        request(RAVI, tmpId, "2");
        request(MINA, tmpId, "3");
        for (int i = 0; i < 11; i++) { // Ravi's earlier deals with Tara, rated one 5 and ten 4s: 4.09
            // Each pass creates a past trip, has Ravi request it, confirms the deal through Ravi,
            // and has Tara rate the resulting order. This gives Ravi eleven ratings.
            String past = post("Pune", "Goa", LocalDate.now().minusDays(20));
            request(RAVI, past, "1");
            String order = Stub.action("SeekerAndSenderDeal", "userID", RAVI, "tmpID", past, "deal", "Yes").getString("orderId");
            Stub.action("SeekerAndSenderFeedback", "userID", TARA, "overAllRating", i == 0 ? "5" : "4", "orderID", order);
        }
        Stub.signedIn(TARA, "Tara");
        MainActivity main = openDrawerItem(Robolectric.buildActivity(MainActivity.class), R.id.stm_nav_my_posts);

        View row = row(list(main, PostsHistoryFragment.class, 1), 0);
        assertEquals("Chennai", text(row, R.id.post_from_place_tv_id).getText().toString());
        TextView badge = text(row, R.id.post_pending_count_id);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts pending requests, so it shows 2 for Ravi and Mina. It stays red while
        // any are pending.
        assertEquals("2", badge.getText().toString());
        assertEquals(R.drawable.custom_btn_red_circle, drawable(badge));
        assertEquals(View.GONE, text(row, R.id.post_status_tv_id).getVisibility());
        // MainActivity records the screen it shows under "current_fragment"; the My posts list
        // stores "posts_history".
        assertEquals("posts_history", PreferenceManager.getDefaultSharedPreferences(main).getString("current_fragment", ""));

        // Mina: decline
        row.performClick();
        ShadowAlertDialog requests = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Items follow the order of the requests, so Ravi is index 0 and Mina is index 1. That is
        // why clickOnItem(1) opens Mina's profile.
        assertEquals("Ravi: 2 kg (Pending)", requests.getItems()[0].toString());
        assertEquals("Mina: 3 kg (Pending)", requests.getItems()[1].toString());
        requests.clickOnItem(1);
        assertTrue(current(main) instanceof SenderProfileFragment);
        View profile = current(main).getView();
        assertEquals("Mina", text(profile, R.id.profile_name_id).getText().toString());
        profile.findViewById(R.id.no_deal_button_id).performClick();

        // After "no deal" the list screen returns. Declining drops the pending count from 2 to 1,
        // and list() waits for that screen before the row is read.
        row = row(list(main, PostsHistoryFragment.class, 1), 0);
        assertEquals("1", text(row, R.id.post_pending_count_id).getText().toString());

        // Ravi: accept, which needs the terms ticked
        row.performClick();
        requests = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Only Ravi remains, because Mina's declined request no longer appears in the dialog.
        assertEquals(1, requests.getItems().length);
        requests.clickOnItem(0);
        profile = current(main).getView();
        assertEquals("Ravi", text(profile, R.id.profile_name_id).getText().toString());
        // The average of one 5 and ten 4s is 45 / 11 = 4.0909..., which the profile shows with two
        // decimals.
        assertEquals("4.09", text(profile, R.id.profile_rating_id).getText().toString());
        profile.findViewById(R.id.deal_button_id).performClick();
        // Pressing deal before the terms box is ticked only raises this toast. The second press,
        // after the tick, goes on to the confirmation.
        assertEquals("Please accept Terms & Conditions", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.check_agree_id).performClick();
        profile.findViewById(R.id.deal_button_id).performClick();
        // The confirmation dialog appears asynchronously. The wait also needs the done view to
        // exist, so that the cast and findViewById below do not fail on an earlier dialog.
        Stub.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.done_booking_tv_id) != null);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have successfully accepted Ravi's request",
                ((TextView) done.findViewById(R.id.confirm_booking_title_id)).getText().toString());
        done.findViewById(R.id.done_booking_tv_id).performClick();

        row = row(list(main, PostsHistoryFragment.class, 1), 0);
        TextView status = text(row, R.id.post_status_tv_id);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Confirmed", status.getText().toString());
        assertEquals(res(R.color.green_text_color), color(status));
        // Once the request is accepted the row shows a green "Confirmed" status, and the count
        // badge switches to the green circle.
        assertEquals(R.drawable.custom_btn_green_circle, drawable(text(row, R.id.post_pending_count_id)));
    }

    @Test
    public void completedAndCancelledListsAndTheRefreshAfterFeedback() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        post("Chennai", "Delhi", LocalDate.now().plusDays(10));
        // Twenty days in the past, so it lists only under Completed; the Upcoming list asserted
        // next holds only Chennai.
        post("Pune", "Goa", LocalDate.now().minusDays(20));
        Stub.signedIn(TARA, "Tara");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = openDrawerItem(controller, R.id.stm_nav_my_posts);
        assertEquals("Chennai", text(row(list(main, PostsHistoryFragment.class, 1), 0), R.id.post_from_place_tv_id).getText().toString());

        View screen = current(main).getView();
        screen.findViewById(R.id.history_completed_tv_id).performClick();
        View row = row(list(main, PostsHistoryFragment.class, 1), 0);
        assertEquals("Pune", text(row, R.id.post_from_place_tv_id).getText().toString());
        assertEquals(View.GONE, text(row, R.id.post_status_tv_id).getVisibility());
        assertEquals(View.GONE, text(row, R.id.post_pending_count_id).getVisibility());
        // Completed rows open no requests dialog. The latest alert dialog is captured before the
        // click and must be the very same object after it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row.performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        screen.findViewById(R.id.history_cancelled_tv_id).performClick();
        // No request was declined in this test, so the Cancelled list must be empty.
        list(main, PostsHistoryFragment.class, 0);

        // FeedbackActivity's flags: back in the app, the list is fetched again and Completed is shown
        screen.findViewById(R.id.history_upcoming_tv_id).performClick();
        list(main, PostsHistoryFragment.class, 1);
        // Sets the static flags directly. The pause and resume that follow must then fetch the
        // list again, clear isCompleted and isEdited, and select the Completed tab, which is shown
        // in colorPrimary with Pune as its only row.
        PostsHistoryFragment.isCompleted = true;
        PostsHistoryFragment.isEdited = true;
        controller.pause().resume();
        Stub.waitFor(() -> !PostsHistoryFragment.isCompleted);
        assertEquals("Pune", text(row(list(main, PostsHistoryFragment.class, 1), 0), R.id.post_from_place_tv_id).getText().toString());
        assertEquals(res(R.color.colorPrimary), color(screen.findViewById(R.id.history_completed_tv_id)));
        assertEquals(false, PostsHistoryFragment.isEdited);
    }

    @Test
    public void rowsShowTheirDecimalsAndARowAfterACancelledOneKeepsItsArrow() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        // Decimal weight and price are posted to check that the row text keeps both decimal
        // places.
        post("Chennai", "Delhi", LocalDate.now().plusDays(10), "10.05", "150.05");
        post("Pune", "Goa", LocalDate.now().plusDays(12));
        Stub.signedIn(TARA, "Tara");
        MainActivity main = openDrawerItem(Robolectric.buildActivity(MainActivity.class), R.id.stm_nav_my_posts);
        RecyclerView list = list(main, PostsHistoryFragment.class, 2);
        View row = row(list, 0);
        assertEquals("Willing to carry: 10.05 kg", text(row, R.id.req_weight_tv_id).getText().toString());
        assertEquals("My price: INR  \u20B9150.05/kg", text(row, R.id.req_price_tv_id).getText().toString());

        // the server lists the first trip as Cancelled; its view is then reused for the second
        List<SeekerPostListObject> posts = ReflectionHelpers.getField(current(main), "upcomingList");
        posts.get(0).setStatus("Cancelled");
        PostsHistoryAdapter adapter = (PostsHistoryAdapter) list.getAdapter();
        PostsHistoryAdapter.MyViewHolder holder = (PostsHistoryAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.goNextImg.getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Pune", holder.post_fromplace.getText().toString());
        assertEquals(View.VISIBLE, holder.goNextImg.getVisibility());
    }

    @Test
    public void modifyOpensTheFilledForm() throws Exception {
        Stub.reset();
        Stub.account(TARA, "Tara", "pw1");
        LocalDate dep = LocalDate.now().plusDays(10);
        String tmpId = post("Chennai", "Delhi", dep);
        Stub.signedIn(TARA, "Tara");
        MainActivity main = openDrawerItem(Robolectric.buildActivity(MainActivity.class), R.id.stm_nav_my_posts);

        row(list(main, PostsHistoryFragment.class, 1), 0).performClick();
        AlertDialog requests = ShadowAlertDialog.getLatestAlertDialog();
        // A post without requests still opens the dialog, with no items. Its positive button leads
        // to the modify form.
        assertEquals(0, shadowOf(requests).getItems().length);
        requests.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Fragment modify = current(main);
        assertTrue(modify instanceof ModifySeekersFragment);
        // The form receives "modifypost" as its type, the post's tmpId, and goods as an int. The
        // fields are filled from the post, including the price of "200" and the departure
        // formatted by display().
        assertEquals("modifypost", modify.getArguments().getString("type"));
        assertEquals(tmpId, modify.getArguments().getString("tempId"));
        assertEquals(3, modify.getArguments().getInt("goods"));
        View form = modify.getView();
        assertEquals("Chennai", text(form, R.id.from_location_id).getText().toString());
        assertEquals("200", text(form, R.id.seekerprice_edt_id).getText().toString());
        assertEquals(display(dep), text(form, R.id.txt_depdate_id).getText().toString());
    }
}
