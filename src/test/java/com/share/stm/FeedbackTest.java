/*
 * Exercises the rating flows that follow a finished trip: the popup that MainActivity shows on
 * start, and the FeedbackActivity screen that the Sender form opens. Most tests first call
 * completedDeal, which resets the stub, builds an accepted deal and leaves tmpId and orderId set
 * for later calls. They then sign a user in and drive the views by id. Results are read from the
 * latest toast, the default shared preferences, the rating that Login returns, and the stub's
 * DynamicValues action.
 */
package com.share.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.share.fragment.PostsHistoryFragment;
import com.share.fragment.RequestsHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * TRAVELLER posts the space, and SENDER requests it and accepts the deal.
     */
    private static final String TRAVELLER = "+919800000001", SENDER = "+919800000002";
    /**
     * Both are set by completedDeal from the stub's replies, then reused in intent extras, in the
     * req_feedback pref and in later actions.
     */
    private String tmpId, orderId;

    /** A trip of TRAVELLER that ended yesterday, on which SENDER's request was accepted. */
    private void completedDeal() throws Exception {
        Stub.reset();
        Stub.account(TRAVELLER, "ravi", "secret1");
        Stub.account(SENDER, "sita", "secret2");
        // The trip runs from three days ago to yesterday, so it has ended. For example, if today
        // is day 10, trvlDate is day 7 and arrDate is day 9.
        LocalDate arrived = LocalDate.now().minusDays(1);
        tmpId = Stub.action("CreateASpace", "userID", TRAVELLER, "name", "ravi", "startPoint", "Bengaluru",
                "endPoint", "Chennai", "trvlDate", arrived.minusDays(2).toString(), "arrDate", arrived.toString(),
                "wtUpTo", "5").getString("tmpId");
        // SENDER requests a weight of 2 against the 5 offered, and the reply carries the orderId
        // used when rating.
        orderId = Stub.action("ProceedAfterRequest", "userID", SENDER, "tmpID", tmpId, "wtUpTo", "2").getString("orderId");
        // The deal is accepted with Yes, and the feedback tests below rate this deal.
        Stub.action("SeekerAndSenderDeal", "userID", SENDER, "tmpID", tmpId, "deal", "Yes");
    }

    private static SharedPreferences prefs() {
        // This is the same default preference store that the app writes its post_feedback and
        // req_feedback flags into.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String rating(String mobile, String password) throws Exception {
        // Logs in through the stub and returns its rating field, which lets a test see the other
        // party's rating after feedback has been sent.
        return Stub.action("Login", "userID", mobile, "password", password).getString("rating");
    }

    private static MainActivity popupShown(ActivityController<MainActivity> controller) throws Exception {
        MainActivity main = controller.get();
        // popupDialog is set asynchronously, so the helper polls until it exists and is showing
        // rather than reading it right after setup.
        Stub.waitFor(() -> main.popupDialog != null && main.popupDialog.isShowing());
        return main;
    }

    @Test
    public void travellerRatesTheCompletedTripInThePopup() throws Exception {
        completedDeal();
        Stub.signedIn(TRAVELLER, "ravi");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The traveller rates the sender, so the stars end up on SENDER's account.
        AlertDialog popup = popupShown(controller).popupDialog;

        // Four stars, a late-arrival reason and a comment make a full submission.
        popup.findViewById(R.id.ride_rating_4_id).performClick();
        popup.findViewById(R.id.late_arrival_id).performClick();
        ((EditText) popup.findViewById(R.id.feedback_comments_et_id)).setText("Parcel came a day late");
        popup.findViewById(R.id.btn_submit).performClick();
        Stub.waitFor(() -> !popup.isShowing());

        assertEquals("Thank you for sharing your feedback!", ShadowToast.getTextOfLatestToast());
        assertEquals("Yes", prefs().getString("post_feedback", ""));
        // The stub reports SENDER's rating as the 4 submitted stars, formatted with two decimals.
        assertEquals("4.00", rating(SENDER, "secret2"));

        // back on the screen, the dynamic values no longer ask for the rating
        controller.pause().resume();
        // pause and resume start a fresh load behind a progress dialog. The test waits for that
        // dialog to close before checking that the popup did not come back.
        Dialog progress = ShadowDialog.getLatestDialog();
        Stub.waitFor(() -> !progress.isShowing());
        assertFalse(controller.get().popupDialog.isShowing());
        assertEquals("Yes", prefs().getString("post_feedback", ""));
        // The stub's log must hold no CLEARTEXT entry from this flow.
        assertFalse(Stub.get("/__log").contains("CLEARTEXT"));
    }

    @Test
    public void popupAsksForStarsAndWhatWentWrong() throws Exception {
        completedDeal();
        Stub.signedIn(SENDER, "sita");
        AlertDialog popup = popupShown(Robolectric.buildActivity(MainActivity.class).setup()).popupDialog;

        // Submitting with no stars is refused first. Then 3 stars without a reason are refused,
        // and the popup stays open.
        popup.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select rating", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.ride_rating_3_id).performClick();
        popup.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please let us know what didn't work?", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        popup.findViewById(R.id.payment_id).performClick();
        popup.findViewById(R.id.btn_submit).performClick();
        Stub.waitFor(() -> !popup.isShowing());
        assertEquals("Thank you for sharing your feedback!", ShadowToast.getTextOfLatestToast());
        // A seeker or sender rating is recorded under req_feedback, while the traveller's popup
        // writes post_feedback.
        assertEquals("Yes", prefs().getString("req_feedback", ""));
        // SENDER rated TRAVELLER, so the 3 stars show up on TRAVELLER's login as 3.00.
        assertEquals("3.00", rating(TRAVELLER, "secret1"));
    }

    /** The screen as the sender/seeker forms open it. */
    private FeedbackActivity feedbackScreen(String reqType, String tmpIdExtra, String orderIdExtra) {
        // Carries the same extras the Sender form sets, so a test can open the screen directly
        // with any ids, including ones the stub does not know.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("mobile", SENDER).putExtra("tmpId", tmpIdExtra).putExtra("orderId", orderIdExtra)
                .putExtra("sendermob", SENDER).putExtra("reqtype", reqType).putExtra("arrdate", "UNKNOWN");
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackScreenRefusesBackAndSendsTheRating() throws Exception {
        completedDeal();
        Stub.signedIn(SENDER, "sita");
        // Both static flags are cleared here, so the later assertion proves that the feedback
        // screen set them.
        RequestsHistoryFragment.isCompleted = false;
        PostsHistoryFragment.isEdited = false;
        // req_feedback holds No followed by tmpId and orderId, separated by commas (for example
        // No,T1,O1), which marks a rating as owed for that deal.
        prefs().edit().putString("req_feedback", "No," + tmpId + "," + orderId).commit();
        // the Sender form opens the feedback screen while a rating is owed
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the Sender item shows the form and, because a rating is owed, also starts
        // FeedbackActivity with the deal's ids.
        main.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.stm_nav_sender));
        Stub.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Request", opened.getStringExtra("reqtype"));
        // The two ids from req_feedback arrive as separate extras, in their stored order.
        assertEquals(tmpId + "|" + orderId, opened.getStringExtra("tmpId") + "|" + opened.getStringExtra("orderId"));
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, opened).setup().get();
        View submitSearch = main.getSupportFragmentManager().findFragmentById(R.id.containerView)
                .getView().findViewById(R.id.submit_btn_id_1);
        submitSearch.performClick();
        // While the rating is still owed, the form's Submit raises no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        screen.onBackPressed();
        assertEquals("Please submit your feedback", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assertion proves the toolbar icon raised its own toast, not the
        // one left by onBackPressed.
        ShadowToast.reset();
        screen.findViewById(R.id.feedback_back_imgToolIcon).performClick();
        assertEquals("Please submit your feedback", ShadowToast.getTextOfLatestToast());
        // Neither back path finishes the screen until feedback has been sent.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select rating", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ride_rating_2_id).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        // Two stars without a reason are refused, just as in the popup.
        assertEquals("Please let us know what didn't work?", ShadowToast.getTextOfLatestToast());

        // Five stars pass with only a comment and no reason.
        screen.findViewById(R.id.ride_rating_5_id).performClick();
        ((EditText) screen.findViewById(R.id.feedback_comments_et_id)).setText("Smooth & friendly");
        screen.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after the stub answers, so the test polls isFinishing.
        Stub.waitFor(screen::isFinishing);

        assertEquals("Thank you for sharing your feedback!", ShadowToast.getTextOfLatestToast());
        assertEquals("Yes", prefs().getString("req_feedback", ""));
        // A successful submit also sets both history fragments' static flags.
        assertTrue(RequestsHistoryFragment.isCompleted && PostsHistoryFragment.isEdited);
        // The stub's dynamic values now report the sender's feedback as given.
        assertEquals("Yes", Stub.action("DynamicValues", "userID", SENDER).getString("req_feedback"));

        // the rating comes back to the same Sender form, whose Submit runs its checks again
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Once the result is handed back to MainActivity, Submit runs the form's own checks, and
        // the first one to fail is the empty from location.
        submitSearch.performClick();
        assertEquals("Please enter from location", ShadowToast.getTextOfLatestToast());
        assertFalse(Stub.get("/__log").contains("CLEARTEXT"));
    }

    @Test
    public void feedbackScreenShowsTheServersReasons() throws Exception {
        completedDeal();
        Stub.signedIn(SENDER, "sita");
        // SENDER has already rated this order through the stub, so the screen's second submission
        // is refused.
        Stub.action("SeekerAndSenderFeedback", "userID", SENDER, "overAllRating", "5", "orderID", orderId);

        FeedbackActivity again = feedbackScreen("Request", tmpId, orderId);
        again.findViewById(R.id.ride_rating_5_id).performClick();
        again.findViewById(R.id.btn_submit).performClick();
        Stub.waitFor(again::isFinishing);
        // The refusal still finishes the screen, with a generic error toast.
        assertEquals("Oops! your request not processed, please try later!", ShadowToast.getTextOfLatestToast());

        // Ids the stub does not know produce its not-found message, and the screen finishes in
        // this case too.
        FeedbackActivity unknown = feedbackScreen("Post", "REQ9", "TMP9");
        unknown.findViewById(R.id.ride_rating_5_id).performClick();
        unknown.findViewById(R.id.btn_submit).performClick();
        Stub.waitFor(unknown::isFinishing);
        assertEquals("Booking id not found", ShadowToast.getTextOfLatestToast());
    }
}
