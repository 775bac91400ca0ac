package com.share.stm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helpers around the backend stand-in (stubs/backend), which run-tests.sh starts as this
 * JVM's proxy, and around the main looper that the app's network replies arrive on.
 */
public final class Stub {

    private Stub() {
    }

    /** GETs a path (e.g. "/__reset") from the stand-in and returns the body. */
    public static String get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://www.backend.example" + path).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Calls action sendThruMe&lt;action&gt; with name/value pairs and returns the JSON reply. */
    public static JSONObject action(String action, String... params) throws Exception {
        StringBuilder path = new StringBuilder("/MyServlet?action=sendThruMe").append(action);
        for (int i = 0; i < params.length; i += 2) {
            path.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return new JSONObject(get(path.toString()));
    }

    public static void reset() throws Exception {
        get("/__reset");
    }

    /** The last OTP the stand-in "sent by SMS" to this number. */
    public static String lastOtp(String mobile) throws Exception {
        Matcher m = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": your OTP is (\\d+)").matcher(get("/__log"));
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        return otp;
    }

    /** Registers and activates an account on the stand-in, as sign-up and its OTP would. */
    public static void account(String mobile, String name, String password) throws Exception {
        action("OTPSignUpRequest", "name", name, "mobile", mobile, "email", name + "@mail.example",
                "gender", "Female", "city", "Bengaluru", "password", password, "idcard", "NA$NA");
        action("OTPCheckAndRegister", "otp", lastOtp(mobile), "mobile", mobile);
    }

    /** The default preferences of a signed-in user, as LoginActivity leaves them. */
    public static void signedIn(String mobile, String name) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("login", true).putString("mobile", mobile).putString("name", name)
                .putString("email", name + "@mail.example").putString("gender", "Female")
                .putString("city", "Bengaluru").putString("rating", "5.00").commit();
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
    }

    /**
     * Runs a place field's lookup for typed text on a worker thread, as Android's Filter does
     * (Robolectric filters on the calling thread), and returns the row count the field shows after.
     */
    public static int filteredElsewhere(AutoCompleteTextView field, String typed) throws Exception {
        Filter filter = ((Filterable) field.getAdapter()).getFilter();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, typed)));
        worker.start();
        worker.join();
        return field.getAdapter().getCount();
    }

    /** Runs the main looper until the condition holds (network replies and AsyncTasks land there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }
}
