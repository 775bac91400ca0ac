/*
 * Covers registration and holds the UI helpers that SignInTest also uses: one full sign-up with
 * passport proof through OTP, the support mail and the automatic sign-in, and one run through the
 * form's checks, a server refusal and the OTP popup's paths. form fills a RegisterActivity up to
 * the Sign up press, pickPhoto answers the gallery request the activity last started, and
 * submitOtp drives the OTP dialog. Results produced off the main thread are awaited with
 * Stub.waitFor and toast rather than asserted at once.
 */
package com.share.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.applozic.mobicomkit.api.account.user.UserLoginTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Selects the row whose text equals country, then idles the main looper so the selection
     * listener runs before the caller goes on; if no row matches, the selection is left as it was.
     */
    static void pickCountry(Activity activity, String country) {
        Spinner spinner = activity.findViewById(R.id.country_codes_spinner_id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(country)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The latest AlertDialog Robolectric recorded may already be dismissed, which is why inDialog
     * also checks isShowing.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether the latest dialog shows this view. */
    static boolean inDialog(int id) {
        return dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null;
    }

    /**
     * Waits for a toast raised after background work instead of asserting the latest one
     * immediately.
     */
    static void toast(String text) throws Exception {
        Stub.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Sets mobile and Wi-Fi to the same state, so code that checks either type sees the network as
     * off or on.
     */
    static void networkOff(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(off ? NetworkInfo.DetailedState.DISCONNECTED
                    : NetworkInfo.DetailedState.CONNECTED, type, 0, true, off ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED));
        }
    }

    /** The form filled in up to Sign up: country, gender, a suggested city, name, email, mobile, password. */
    private RegisterActivity form(String mobile) throws Exception {
        // a device always has an ANDROID_ID, which sign-up sends as its imei
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        pickCountry(reg, "India (+91)");
        click(reg, R.id.female_btn_tv_id);
        AutoCompleteTextView city = reg.findViewById(R.id.city_id);
        city.setText("bengal");
        // City suggestions arrive asynchronously after typing bengal; wait for at least one row,
        // then open the list and click row 0, which must fill in Bengaluru.
        Stub.waitFor(() -> city.getAdapter().getCount() > 0);
        city.showDropDown(); // Robolectric's window reports GONE, so the list does not open by itself
        ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).getListView().performItemClick(null, 0, 0);
        assertEquals("Bengaluru", city.getText().toString());
        type(reg, R.id.name_id, "Asha Rao");
        type(reg, R.id.email_id, "asha@mail.example");
        type(reg, R.id.phone_id, mobile);
        type(reg, R.id.password_id, "secret77");
        return reg;
    }

    /**
     * Answers the activity's last ACTION_PICK with a content Uri numbered n backed by a 40x30 PNG,
     * so each call gives a distinct photo the resolver can open.
     */
    private void pickPhoto(RegisterActivity reg, int n) {
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/" + n);
        shadowOf(reg.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Fills the OTP field and presses submit; callers then check the toast that follows.
     */
    static void submitOtp(AlertDialog otp, String code) {
        ((EditText) otp.findViewById(R.id.otp_text_id)).setText(code);
        otp.findViewById(R.id.otp_submit_btn_id).performClick();
    }

    @Test
    public void signUpWithIdProofVerifiesTheOtpMailsSupportAndSignsInToMain() throws Exception {
        Stub.reset();
        // SmtpStandIn collects mail sent during the test and is closed by try-with-resources even
        // when an assertion fails.
        try (SmtpStandIn smtp = new SmtpStandIn()) {
            RegisterActivity reg = form("9876543210");
            // The seventh radio button of the proof dialog selects Passport, as the label check
            // confirms.
            click(reg, R.id.id_proof_select_id);
            ((RadioGroup) dialog().findViewById(R.id.id_proofs_radio_group_id)).getChildAt(6).performClick();
            assertEquals("Passport", ((TextView) reg.findViewById(R.id.selected_id_card_tv_id)).getText().toString());
            // Typed with a space; the mail subject later shows the number as P1234567.
            type(reg, R.id.id_proof, "P 1234567");
            click(reg, R.id.upload_id_proof_id);
            // Item 0 picks from the gallery; after the first photo Yes asks for another and No
            // ends the upload with the success toast, leaving two photos.
            shadowOf(dialog()).clickOnItem(0); // From Gallery
            pickPhoto(reg, 1);
            dialog().findViewById(R.id.generic_popup_yes_btn_id).performClick();
            pickPhoto(reg, 2);
            dialog().findViewById(R.id.generic_popup_no_btn_id).performClick();
            assertEquals("Passport Id proof uploaded successfully", ShadowToast.getTextOfLatestToast());

            click(reg, R.id.reg_signup_btn_id);
            Stub.waitFor(() -> inDialog(R.id.otp_text_id) && Stub.lastOtp("+919876543210") != null);
            AlertDialog otp = dialog();
            // A wrong six-digit code (222222 if the real one is 111111, else 111111), then a
            // resend; afterwards the stub log holds two OTP messages, so splitting it on their
            // text gives 3 pieces.
            submitOtp(otp, Stub.lastOtp("+919876543210").equals("111111") ? "222222" : "111111");
            toast("Entered code is invalid, Please try again");
            otp.findViewById(R.id.resend_otp_tv_id).performClick();
            assertEquals("You will receive OTP soon, Thank you.", ShadowToast.getTextOfLatestToast());
            Stub.waitFor(() -> Stub.get("/__log").split("your OTP is").length == 3);
            // No mail may be sent before the OTP is verified.
            assertTrue(smtp.received().isEmpty());
            submitOtp(otp, Stub.lastOtp("+919876543210"));
            Stub.waitFor(() -> inDialog(R.id.generic_popup_ok_btn_id));
            assertFalse(otp.isShowing());

            // the ID proof mail reaches support with both photos
            Stub.waitFor(() -> smtp.received().size() == 1);
            MimeMessage mail = smtp.received().get(0);
            assertEquals("support@stm.example", mail.getAllRecipients()[0].toString());
            assertEquals("Passport Verification: Mobile - 9876543210 & Passport No - P1234567", mail.getSubject());
            Multipart parts = (Multipart) mail.getContent();
            // Three parts in all, of which parts 1 and 2 are the two photos, named by proof type
            // and upload order.
            assertEquals(3, parts.getCount());
            assertEquals("Passport_1.jpg", parts.getBodyPart(1).getFileName());
            assertEquals("Passport_2.jpg", parts.getBodyPart(2).getFileName());
            assertTrue(parts.getBodyPart(2).getSize() > 0);

            // success popup OK -> LoginActivityDummy -> LoginActivity (auto) -> MainActivity
            dialog().findViewById(R.id.generic_popup_ok_btn_id).performClick();
            Intent dummy = shadowOf(reg).getNextStartedActivity();
            assertEquals(LoginActivityDummy.class.getName(), dummy.getComponent().getClassName());
            Activity dummyActivity = Robolectric.buildActivity(LoginActivityDummy.class, dummy).setup().get();
            Intent auto = shadowOf(dummyActivity).getNextStartedActivity();
            assertEquals("auto", auto.getStringExtra("where"));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, auto).setup().get();
            // the gallery picks are still listed under it until the sign-in starts MainActivity
            Stub.waitFor(() -> shadowOf(login).peekNextStartedActivity().getComponent() != null);
            Intent main = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
            assertTrue(prefs.getBoolean("login", false));
            assertEquals("+919876543210", prefs.getString("mobile", ""));
            assertEquals("Asha Rao", prefs.getString("name", ""));
            assertEquals("+91", prefs.getString("countrycode", ""));
            // The password handed through the dummy activity is kept in neither the default
            // preferences nor userData once sign-in is done.
            assertFalse(prefs.contains("pwd"));
            assertFalse(reg.getSharedPreferences("userData", Context.MODE_PRIVATE).contains("pwd"));
            assertEquals("919876543210", UserLoginTask.signedIn.getUserId());
            // MainActivity built from the sign-in intent must stay open.
            assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
            assertFalse(Stub.get("/__log").contains("CLEARTEXT"));
        }
    }

    /**
     * Sets one field, presses Sign up and requires the exact toast at once, so each check it
     * covers is decided before any network request.
     */
    private static void expect(RegisterActivity reg, int field, String value, String message) {
        type(reg, field, value);
        click(reg, R.id.reg_signup_btn_id);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksServerReasonsAndOtpPopupPaths() throws Exception {
        Stub.reset();
        Stub.account("+919812345678", "Ravi", "secret77");
        // A blank form fails first on gender, the first check reached.
        RegisterActivity blank = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(blank, R.id.reg_signup_btn_id);
        assertEquals("Please select your gender", ShadowToast.getTextOfLatestToast());
        // Android filters the city on a worker thread (Robolectric on this one): the rows shown stay until published
        AutoCompleteTextView city = blank.findViewById(R.id.city_id);
        city.setText("bengal");
        Stub.waitFor(() -> city.getAdapter().getCount() == 2);
        // Stub.filteredElsewhere with bengalu returns 2, the rows still listed, while typing
        // bengalu on this thread narrows the adapter to 1.
        assertEquals(2, Stub.filteredElsewhere(city, "bengalu"));
        city.setText("bengalu");
        assertEquals(1, city.getAdapter().getCount());

        RegisterActivity reg = form("9812345678");
        // Each expect empties or shortens one field, then the field is restored so the next check
        // is reached; for example name "As" and email "a@" have 2 characters and get the length
        // messages, and "981" is an incorrect mobile number.
        expect(reg, R.id.city_id, "", "Please select city name");
        type(reg, R.id.city_id, "Bengaluru");
        expect(reg, R.id.name_id, "", "Please Enter your name");
        expect(reg, R.id.name_id, "As", "Name should at least 3 letters length");
        type(reg, R.id.name_id, "Asha Rao");
        expect(reg, R.id.email_id, "", "Please Enter your email");
        expect(reg, R.id.email_id, "a@", "Email should at least 3 letters length");
        type(reg, R.id.email_id, "asha@mail.example");
        expect(reg, R.id.phone_id, "", "Please enter your mobile number");
        expect(reg, R.id.phone_id, "981", "Incorrect mobile number");
        type(reg, R.id.phone_id, "9812345678");
        expect(reg, R.id.password_id, "", "Please enter your password");
        expect(reg, R.id.password_id, "abc12", "Minimum 6 characters required");
        type(reg, R.id.password_id, "secret77");
        networkOff(true);
        expect(reg, R.id.password_id, "secret77", "Oops! no internet connection, please check");
        networkOff(false);

        click(reg, R.id.reg_signup_btn_id); // a number registered already
        // The refusal text goes on with details from the server, so only its start is matched;
        // String.valueOf turns a missing toast into "null" instead of throwing.
        Stub.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Given number is registered with"));

        type(reg, R.id.phone_id, "9800000001"); // a new one gets the OTP popup
        click(reg, R.id.reg_signup_btn_id);
        Stub.waitFor(() -> inDialog(R.id.otp_text_id));
        AlertDialog otp = dialog();
        // Empty and two-digit codes are refused at once; skipping shows the activation toast and
        // starts LoginActivity with where set to normal.
        submitOtp(otp, "");
        assertEquals("Please enter the verification code sent in SMS", ShadowToast.getTextOfLatestToast());
        submitOtp(otp, "12");
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        otp.findViewById(R.id.skip_otp_and_login_tv_id).performClick();
        assertEquals("Please check your email for activation", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("normal", login.getStringExtra("where"));
    }
}
