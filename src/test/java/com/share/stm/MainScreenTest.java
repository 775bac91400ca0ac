/*
 * Drives MainActivity after sign-in: the drawer header, the home popup and its buttons, each
 * drawer item, the contact screen, sign-out, back handling and the notification bell. Shared
 * helpers reset the stub, register and sign in ASHA, build the activity, then idle the main looper
 * so posted work finishes before assertions. The shown fragment is read from containerView. The
 * current_fragment pref is written by screens and also set by tests to steer onBackPressed. The
 * helpers are static and package-visible so other tests can reuse them.
 */
package com.share.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.share.fragment.HomeDummyFragment;
import com.share.fragment.HomeFragment;
import com.share.fragment.NotificationsFragment;
import com.share.fragment.PostsHistoryFragment;
import com.share.fragment.RequestsHistoryFragment;
import com.share.fragment.SeekerFragment;
import com.share.fragment.SeekersListFragment;
import com.share.fragment.SenderFragment;
import com.share.fragment.SupportFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * ASHA is the signed-in user in every test, and RAVI is a second account that posts spaces in
     * the bell test.
     */
    static final String ASHA = "+919800000001", RAVI = "+919800000002";
    /**
     * Base64 text uploaded as ASHA's profile photo. The header test compares the saved file's size
     * with its decoded length.
     */
    static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAkAAAAJCAYAAADgkQYQAAAAFElEQVR4nGO4oKDwnxBmGFVElCIAZIymwFy7zkEAAAAASUVORK5CYII=";

    /**
     * Each flow starts from a fresh stub with only ASHA registered and signed in.
     */
    static MainActivity signIn() throws Exception {
        Stub.reset();
        Stub.account(ASHA, "asha", "secret1");
        Stub.signedIn(ASHA, "asha");
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs queued main-thread work, so fragments and posted callbacks are in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Fragment shown(MainActivity main) {
        // Moves the looper clock forward one second so delayed posts run, then returns whatever
        // fragment now fills containerView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * performIdentifierAction fires the same listener that a tap on the drawer item would.
     */
    static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void headerShowsTheUserAndTheirRoundPhotoAndDynamicValuesAreStored() throws Exception {
        Stub.reset();
        Stub.account(ASHA, "asha", "secret1");
        Stub.action("UploadProfilePic", "userID", ASHA, "photo", PHOTO);
        File saved = new File("/storage/emulated/0/profile_stm.jpeg");
        // The file is deleted first, so the later length check proves that this run wrote it.
        saved.delete();
        Stub.signedIn(ASHA, "asha");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The stored name asha is shown capitalised as Asha.
        assertEquals("Asha", ((TextView) header.findViewById(R.id.profile_name_tv_id)).getText().toString());
        assertEquals("asha@mail.example", ((TextView) header.findViewById(R.id.profile_email_tv_id)).getText().toString());
        assertEquals("5", ((TextView) header.findViewById(R.id.profile_rating_tv_id)).getText().toString());

        final ImageView photo = header.findViewById(R.id.profile_pic_img_id);
        // The photo loads in the background, so the test polls until the drawable is a bitmap 9
        // pixels wide.
        Stub.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 9);
        // The saved file must hold exactly as many bytes as the decoded upload.
        assertEquals(java.util.Base64.getDecoder().decode(PHOTO).length, saved.length());

        // The dynamic values reply arrives after start. Once mobverified turns Yes, the other keys
        // from the same reply are checked.
        Stub.waitFor(() -> "Yes".equals(prefs().getString("mobverified", null)));
        assertEquals("0", prefs().getString("offered", null));
        assertEquals("Yes", prefs().getString("post_feedback", null));
        assertFalse(Stub.get("/__log").contains("CLEARTEXT"));

        // After 4.05 is written straight into the rating pref and the activity is reopened, the
        // header shows that value as stored.
        prefs().edit().putString("rating", "4.05").commit();
        header = ((NavigationView) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("4.05", ((TextView) header.findViewById(R.id.profile_rating_tv_id)).getText().toString());
    }

    @Test
    public void homePopupLeadsHomeWhoseButtonsOpenTheFormsAndCheckTheDrawer() throws Exception {
        // The flow runs once per home button, with a fresh sign-in each time so the popup appears
        // again.
        for (int button : new int[]{R.id.f_sender_button_id, R.id.f_seeker_button_id}) {
            MainActivity main = signIn();
            // Got it on the popup replaces the first fragment with HomeFragment.
            shown(main).getView().findViewById(R.id.got_it_btn_id).performClick();
            assertEquals(HomeFragment.class, shown(main).getClass());
            shown(main).getView().findViewById(button).performClick();
            NavigationView nav = main.findViewById(R.id.nav_view);
            boolean sender = button == R.id.f_sender_button_id;
            assertEquals(sender ? SenderFragment.class : SeekerFragment.class, shown(main).getClass());
            // The drawer item that matches the opened form must be checked, keeping the drawer in
            // step with the home buttons.
            assertTrue(nav.getMenu().findItem(sender ? R.id.stm_nav_sender : R.id.stm_nav_seeker).isChecked());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity main = signIn();
        // These are parallel arrays: item i must show screens[i].
        int[] items = {R.id.stm_nav_my_posts, R.id.stm_nav_my_requests, R.id.stm_nav_seeker, R.id.stm_nav_sender};
        Class<?>[] screens = {PostsHistoryFragment.class, RequestsHistoryFragment.class, SeekerFragment.class, SenderFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(screens[i], shown(main).getClass());
        }

        drawer(main, R.id.stm_nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text ends with the app's store page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.share.stm"));

        drawer(main, R.id.stm_nav_rate_us);
        Dialog rateUs = ShadowDialog.getLatestDialog();
        // Liked it opens the market page and dismisses the rate dialog.
        rateUs.findViewById(R.id.liked_it_rlyt_id).performClick();
        assertEquals("market://details?id=com.share.stm", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(rateUs.isShowing());

        drawer(main, R.id.stm_nav_how_it_works);
        Intent intro = shadowOf(main).getNextStartedActivity();
        // With fromWhere set to main, Done only finishes the intro instead of starting
        // HomeActivity as it does on first launch.
        assertEquals("main", intro.getStringExtra("fromWhere"));
        HowItWorksActivity howItWorks = Robolectric.buildActivity(HowItWorksActivity.class, intro).setup().get();
        howItWorks.findViewById(R.id.how_it_works_done_btn_id).performClick();
        assertTrue(howItWorks.isFinishing());
        assertNull(shadowOf(howItWorks).getNextStartedActivity());
        assertFalse(new PrefManager(main).isFirstTimeLaunch());
    }

    @Test
    public void contactUsOffersMailAndCallAndBackReturnsHome() throws Exception {
        MainActivity main = signIn();
        drawer(main, R.id.stm_nav_contact_us);
        View support = shown(main).getView();
        assertEquals(SupportFragment.class, shown(main).getClass());
        // SupportFragment records itself as current_fragment, which onBackPressed later reads.
        assertEquals("support", prefs().getString("current_fragment", null));
        assertEquals(main.getString(R.string.support_email), ((TextView) support.findViewById(R.id.support_email_tv_id)).getText().toString());

        support.findViewById(R.id.support_email_btn_id).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.support_email), mail.getDataString());
        support.findViewById(R.id.support_call_btn_id).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.support_phone), dial.getData().toString());

        main.onBackPressed();
        assertEquals(HomeFragment.class, shown(main).getClass());
        // Back from support shows HomeFragment and sets current_fragment back to home_fragment.
        assertEquals("home_fragment", prefs().getString("current_fragment", null));
    }

    @Test
    public void signOutClearsLoginAndOpensSignIn() throws Exception {
        MainActivity main = signIn();
        drawer(main, R.id.stm_nav_sign_out);
        // The default is true, so the assertion passes only if sign-out stored false under login.
        assertFalse(prefs().getBoolean("login", true));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("normal", login.getStringExtra("where"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFollowsCurrentFragmentElseAsksToExit() throws Exception {
        MainActivity main = signIn();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START, false);
        prefs().edit().putString("current_fragment", "myprofile").commit();
        // With the drawer open, back does not follow current_fragment: the first HomeDummyFragment
        // stays, although myprofile would otherwise lead to HomeFragment.
        main.onBackPressed();
        assertEquals(HomeDummyFragment.class, shown(main).getClass());
        drawerLayout.closeDrawer(Gravity.START, false);

        // Each current_fragment value maps to the fragment back must show; for example,
        // sender_profile leads to PostsHistoryFragment.
        String[] current = {"myprofile", "sender_profile", "seeker_profile", "courier_details_fragment", "seeker_profile_frm_search"};
        Class<?>[] screens = {HomeFragment.class, PostsHistoryFragment.class, RequestsHistoryFragment.class,
                RequestsHistoryFragment.class, SeekersListFragment.class};
        for (int i = 0; i < current.length; i++) {
            prefs().edit().putString("current_fragment", current[i]).commit();
            main.onBackPressed();
            assertEquals(screens[i], shown(main).getClass());
        }

        prefs().edit().putString("current_fragment", "home_fragment").commit();
        main.onBackPressed();
        // On home_fragment, back asks to exit. Cancel closes the dialog and starts nothing, while
        // Yes starts the launcher's home intent.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.cancel_btn_id).performClick();
        assertFalse(exit.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn_id).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void bellShowsTheAlertCountAndListsTheNotificationsNewestFirst() throws Exception {
        // alertCnt is static and outlives tests, so it is zeroed before one push is delivered,
        // which makes the count exactly 1.
        MainActivity.alertCnt = 0;
        PushTest.deliver("{\"type\":\"1\",\"title\":\"Match Found\",\"message\":\"A traveller matches\"}");
        MainActivity main = signIn();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem bell = toolbar.getMenu().findItem(R.id.action_notification);
        assertTrue(bell.isVisible());
        assertTrue(bell.getIcon() instanceof BitmapDrawable);
        assertEquals("1", MainActivity.alertsCountTv.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.alertsCountTv.getVisibility());

        toolbar.getMenu().performIdentifierAction(R.id.action_notification, 0);
        assertEquals(NotificationsFragment.class, shown(main).getClass());
        final View list = shown(main).getView();
        // ASHA has no notifications yet, so the empty label appears, and opening the list hides
        // the badge.
        Stub.waitFor(() -> list.findViewById(R.id.no_notifications_tv_id).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, MainActivity.alertsCountTv.getVisibility());

        Stub.account(RAVI, "ravi", "secret2");
        String[] posts = new String[2];
        // RAVI posts two spaces, and ASHA requests both; appending i gives each post its own
        // travel date.
        for (int i = 0; i < 2; i++) {
            JSONObject post = Stub.action("CreateASpace", "userID", RAVI, "startPoint", "Bengaluru", "endPoint", "Chennai",
                    "trvlDate", "2030-1-1" + i, "arrDate", "2030-1-1" + i, "wtUpTo", "5");
            posts[i] = post.getString("tmpId");
            Stub.action("ProceedAfterRequest", "userID", ASHA, "tmpID", posts[i], "wtUpTo", "2");
        }
        // Accepting the first deal and declining the second gives ASHA two notifications.
        Stub.action("SeekerAndSenderDeal", "userID", ASHA, "tmpID", posts[0], "deal", "Yes");
        Stub.action("SeekerAndSenderDeal", "userID", ASHA, "tmpID", posts[1], "deal", "No");

        toolbar.getMenu().performIdentifierAction(R.id.action_notification, 0);
        final ListView items = shown(main).getView().findViewById(R.id.notifications_list_id);
        Stub.waitFor(() -> items.getAdapter() != null);
        assertEquals(2, items.getAdapter().getCount());
        View first = items.getAdapter().getView(0, null, items);
        // The newest notification, the decline, is at index 0, and the earlier acceptance follows
        // at index 1.
        assertEquals("Request declined", ((TextView) first.findViewById(R.id.notification_title_tv_id)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.notification_message_tv_id)).getText().toString().startsWith("ravi declined"));
        assertEquals("Request accepted", ((java.util.Map<?, ?>) items.getAdapter().getItem(1)).get("title"));
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.no_notifications_tv_id).getVisibility());
    }
}
