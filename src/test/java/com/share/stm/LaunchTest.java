/*
 * Covers how the app starts. HomeActivity chooses between the intro, its own landing buttons and
 * MainActivity based on PrefManager's first-launch flag and the login pref, and the next started
 * intent shows which it picked. Each test builds fresh activities and reads the shadow's next
 * started activity instead of switching screens. Two more tests check that MainActivity and
 * RequestProfileActivity set up their views.
 */
package com.share.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.share.fragment.HomeDummyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Starts HomeActivity and returns whatever it launched, or null when it launched nothing.
     */
    private Intent launch() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheIntroOnce() {
        Intent intro = launch();
        assertEquals(HowItWorksActivity.class.getName(), intro.getComponent().getClassName());

        Activity howItWorks = Robolectric.buildActivity(HowItWorksActivity.class, intro).setup().get();
        howItWorks.findViewById(R.id.how_it_works_done_btn_id).performClick();
        // Done on the intro returns to HomeActivity and clears the first-launch flag.
        assertEquals(HomeActivity.class.getName(), shadowOf(howItWorks).getNextStartedActivity().getComponent().getClassName());

        // On the second launch there is no intro and no login, so HomeActivity starts nothing.
        assertEquals(null, launch());
    }

    @Test
    public void signedOutUserGetsTheLandingScreen() {
        // Turns off first launch so that HomeActivity shows its sign-in and sign-up buttons.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.home_sign_in_btn_id).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // This path passes normal as the where extra, and the sign-in screen is built from that
        // intent to check that it opens.
        assertEquals("normal", login.getStringExtra("where"));
        Robolectric.buildActivity(LoginActivity.class, login).setup();

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_sign_up_btn_id).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserLandsInMainWithTheAction() {
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        // Marks the user as signed in with a name and mobile, which sends HomeActivity straight to
        // MainActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("login", true).putString("name", "asha").putString("mobile", "+919876543210").commit();

        // The action extra must reach MainActivity unchanged: 3 in gives 3 out.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("action", 3);
        Activity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("action", -1));
    }

    @Test
    public void mainOpensWithItsDrawerAndTheHomePopup() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("login", true).putString("name", "asha").putString("mobile", "+919876543210").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted work, so the first fragment is attached before it is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so isDrawerOpen is true at once.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.containerView));
        assertEquals(HomeDummyFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.containerView).getClass());
    }

    @Test
    public void requestProfileOpensWithItsLayout() {
        RequestProfileActivity screen = Robolectric.buildActivity(RequestProfileActivity.class).setup().get();
        // The fields are read directly to check that the layout bound them during setup.
        assertNotNull(screen.profile_name);
        assertNotNull(screen.txt_arri_date);
    }
}
