/*
 * Checks the forgot-password screen reached from sign-in. A registered number gets its password by
 * SMS through the stub, while empty, short, offline and unregistered input is refused in that
 * order. The view, country, toast and network helpers come from SignUpTest, and opening sign-in
 * comes from SignInTest.
 */
package com.share.stm;

import static com.share.stm.SignUpTest.click;
import static com.share.stm.SignUpTest.networkOff;
import static com.share.stm.SignUpTest.pickCountry;
import static com.share.stm.SignUpTest.toast;
import static com.share.stm.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private ForgotPasswordActivity openFromSignIn() {
        LoginActivity login = SignInTest.openSignIn();
        click(login, R.id.forgot_passwd_tv_id);
        // The intent that sign-in started is replayed to build the forgot screen, so the screen
        // sees the same extras.
        return Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void forgotPasswordSendsThePasswordBySms() throws Exception {
        Stub.reset();
        Stub.account("+447700900123", "Jo", "pass1234");
        ForgotPasswordActivity forgot = openFromSignIn();
        // The picked country supplies the +44 prefix, which joined with the typed digits gives
        // +447700900123, the stub account's number.
        pickCountry(forgot, "United Kingdom (+44)");
        type(forgot, R.id.forgot_phone_id, "7700900123");
        click(forgot, R.id.forgot_submit_btn_id);
        toast("Your password has been sent to your mobile number by SMS");
        // The stub logs the SMS text, and that log is how the test sees the password was sent.
        assertTrue(Stub.get("/__log").contains("SMS to +447700900123: your password is pass1234"));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordChecksAndUnknownNumber() throws Exception {
        Stub.reset();
        ForgotPasswordActivity forgot = openFromSignIn();
        click(forgot, R.id.forgot_submit_btn_id);
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.forgot_phone_id, "770");
        click(forgot, R.id.forgot_submit_btn_id);
        // Three digits are rejected as an incorrect number before any network check.
        assertEquals("Incorrect mobile number", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.forgot_phone_id, "9000000000");
        // With a number of valid length, switching the network off shows that the connectivity
        // check comes after the format checks.
        networkOff(true);
        click(forgot, R.id.forgot_submit_btn_id);
        assertEquals("Oops! no internet connection, please check", ShadowToast.getTextOfLatestToast());
        networkOff(false);
        click(forgot, R.id.forgot_submit_btn_id);
        toast("Given mobile number is not registered with us, please sign up");
        // An unregistered number leaves the screen open so the user can correct it.
        assertFalse(forgot.isFinishing());
    }
}
