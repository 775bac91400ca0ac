/*
 * Exercises the sign-in screen against the Stub server: a good sign-in that fills the default
 * preferences and signs in to chat before opening MainActivity, the field and network checks with
 * their toasts, the sign-up and forgot-password links and Back, and an account that still needs
 * its OTP. Form helpers come from SignUpTest. openSignIn reaches LoginActivity as a user would,
 * through the Sign in button on HomeActivity, and started pops recorded launches one at a time.
 */
package com.share.stm;

import static com.share.stm.SignUpTest.click;
import static com.share.stm.SignUpTest.dialog;
import static com.share.stm.SignUpTest.inDialog;
import static com.share.stm.SignUpTest.networkOff;
import static com.share.stm.SignUpTest.pickCountry;
import static com.share.stm.SignUpTest.toast;
import static com.share.stm.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.applozic.mobicomkit.api.account.user.UserLoginTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The sign-in screen as the landing screen's Sign in opens it. */
    static LoginActivity openSignIn() {
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_sign_in_btn_id);
        // LoginActivity is built from the intent the press recorded, so any extras HomeActivity
        // put on it reach the screen.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Pops the next recorded start, so successive calls check successive launches in the order
     * they happened.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInSavesTheProfileSignsInToChatAndOpensMain() throws Exception {
        Stub.reset();
        Stub.account("+919876500001", "Meera", "pass1234");
        LoginActivity login = openSignIn();
        pickCountry(login, "India (+91)");
        type(login, R.id.login_phone_id, "9876500001");
        type(login, R.id.login_password_id, "pass1234");
        EditText password = login.findViewById(R.id.login_password_id);
        TextView show = login.findViewById(R.id.btnshowpasswd_id);
        // The first press labels the toggle Hide and removes the transformation so the password
        // shows as typed; the second press returns the label to Show.
        show.performClick();
        assertEquals("Hide", show.getText().toString());
        assertNull(password.getTransformationMethod());
        show.performClick();
        assertEquals("Show", show.getText().toString());

        click(login, R.id.login_btn_id);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        // Sign-in runs in the background; wait until MainActivity has been started, last_active is
        // saved and the chat user id is the number without its plus sign (919876500001), then
        // check the saved profile.
        Stub.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && prefs.contains("last_active")
                && UserLoginTask.signedIn != null && "919876500001".equals(UserLoginTask.signedIn.getUserId()));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(prefs.getBoolean("login", false));
        assertEquals("+919876500001", prefs.getString("mobile", ""));
        assertEquals("Meera", prefs.getString("name", ""));
        assertEquals("Meera@mail.example", prefs.getString("email", ""));
        assertEquals("Female", prefs.getString("gender", ""));
        assertEquals("Bengaluru", prefs.getString("city", ""));
        assertEquals("India", prefs.getString("country", ""));
        assertEquals("+91", prefs.getString("countrycode", ""));
        assertEquals("Yes", prefs.getString("mobverified", ""));
        // Sign-in must not keep the password in preferences.
        assertFalse(prefs.contains("pwd"));
        assertEquals("919876500001", UserLoginTask.signedIn.getUserId());
        // GetDynamicValuesTask stored the server's values
        assertEquals("Yes", prefs.getString("post_feedback", ""));
        assertEquals("5.00", prefs.getString("rating", ""));
        assertFalse(Stub.get("/__log").contains("CLEARTEXT"));
    }

    @Test
    public void signInChecksReasonsLinksAndBack() throws Exception {
        Stub.reset();
        Stub.account("+919876500001", "Meera", "pass1234");
        LoginActivity login = openSignIn();
        // Each press stops at the first failing check: empty mobile, then a 3-digit number, then a
        // missing password, then no network; only after all pass does the wrong password reach the
        // server.
        click(login, R.id.login_btn_id);
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_id, "987");
        click(login, R.id.login_btn_id);
        assertEquals("Incorrect mobile number", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_id, "9876500001");
        click(login, R.id.login_btn_id);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password_id, "wrong-one");
        networkOff(true);
        click(login, R.id.login_btn_id);
        assertEquals("Oops! no internet connection, please check", ShadowToast.getTextOfLatestToast());
        networkOff(false);
        // a Wi-Fi-only tablet has no mobile network info
        shadowOf(login.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        click(login, R.id.login_btn_id);
        toast("Incorrect user id or password");

        click(login, R.id.signup_here_tv_id);
        assertEquals(RegisterActivity.class.getName(), started(login));
        click(login, R.id.forgot_passwd_tv_id);
        assertEquals(ForgotPasswordActivity.class.getName(), started(login));
        // Back starts HomeActivity and finishes the sign-in screen.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountWithoutOtpFinishesItInTheOtpPopup() throws Exception {
        Stub.reset();
        // The account is registered through the stub's OTP sign-up request, so signing in with its
        // number and password leads to the OTP popup rather than MainActivity.
        Stub.action("OTPSignUpRequest", "name", "Kiran", "mobile", "+919876500002", "email", "kiran@mail.example",
                "gender", "Male", "city", "Chennai", "password", "pass1234", "idcard", "NA$NA");
        LoginActivity login = openSignIn();
        type(login, R.id.login_phone_id, "9876500002");
        type(login, R.id.login_password_id, "pass1234");
        click(login, R.id.login_btn_id);
        Stub.waitFor(() -> inDialog(R.id.otp_text_id));
        AlertDialog otp = dialog();
        // A five-digit code is refused at once with Invalid code, while a wrong six-digit one
        // comes back from the server with the retry toast.
        SignUpTest.submitOtp(otp, "12345");
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        String code = Stub.lastOtp("+919876500002");
        // Picks a six-digit code that differs from the one sent: 222222 if the real code is
        // 111111, otherwise 111111.
        SignUpTest.submitOtp(otp, code.equals("111111") ? "222222" : "111111");
        toast("Entered code is invalid, Please try again");
        SignUpTest.submitOtp(otp, code);
        Stub.waitFor(() -> inDialog(R.id.generic_popup_ok_btn_id));

        // OK signs in automatically, as after sign-up
        dialog().findViewById(R.id.generic_popup_ok_btn_id).performClick();
        // OK starts LoginActivityDummy carrying the mobile without country code, the country code
        // and the password, which the dummy uses to sign in.
        Intent dummy = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivityDummy.class.getName(), dummy.getComponent().getClassName());
        assertEquals("9876500002", dummy.getStringExtra("mobile"));
        assertEquals("+91", dummy.getStringExtra("countrycode"));
        assertEquals("pass1234", dummy.getStringExtra("pwd"));
    }
}
