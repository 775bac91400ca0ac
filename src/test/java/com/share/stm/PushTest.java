/*
 * Drives the app's push-messaging path under Robolectric: a token refresh that must be stored,
 * sent to the backend and registered for chat, and incoming messages routed by their payload to
 * the chat library, the QuantumGraph service, or the app's own preference and notification
 * handling. Every message enters through deliver, and posted reads back whatever notifications
 * resulted. Counters on MainActivity, the chat token on PushNotificationTask and the Stub server's
 * accounts are static, so tests zero the counters or reset the stub before delivering.
 */
package com.share.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.notification.MobiComPushReceiver;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.quantumgraph.sdk.GcmNotificationIntentService;
import com.share.fragment.PostsHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds and creates a fresh MyGcmListenerService for every message, so only static state
     * links one delivery to the next; the sender id is not asserted on anywhere here.
     */
    static void deliver(Bundle data) {
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
    }

    /**
     * Wraps a payload under the "message" key; in these tests that key carries both JSON app
     * messages and plain text.
     */
    static void deliver(String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        deliver(data);
    }

    /**
     * Lists all notifications the shadow NotificationManager holds for the test application; an
     * empty list means nothing was posted.
     */
    static List<Notification> posted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void refreshedTokenIsStoredSentToTheBackendAndRegisteredForChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stub.reset();
        Stub.account(MainScreenTest.ASHA, "asha", "secret1");
        Stub.signedIn(MainScreenTest.ASHA, "asha");
        // A one-element array lets the anonymous receiver set a flag the test reads afterwards,
        // since captured locals must be effectively final.
        final boolean[] complete = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete[0] = true;
            }
        }, new IntentFilter(RegistrationIntentService.REGISTRATION_COMPLETE));

        // The refresh only starts RegistrationIntentService, and Robolectric records that start
        // without running it, so the test takes the started intent and calls onHandleIntent itself
        // with that same intent.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);

        final SharedPreferences userData = app.getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Registration finishes asynchronously; wait until both the "gcmsent" flag and the chat
        // token are set before comparing values.
        Stub.waitFor(() -> userData.getBoolean("gcmsent", false) && PushNotificationTask.registeredToken != null);
        // The token fetched again with the same project id and scope is the expected value for
        // both the stored "gcmkey" and the chat registration.
        String token = InstanceID.getInstance(app).getToken(RegistrationIntentService.PROJECT_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, userData.getString("gcmkey", null));
        assertEquals(token, PushNotificationTask.registeredToken);
        assertTrue(complete[0]);
        assertFalse(Stub.get("/__log").contains("CLEARTEXT"));
    }

    @Test
    public void chatAndQuantumGraphMessagesGoToTheirHandlers() throws Exception {
        // Both counters are static, so they are zeroed first to make the later counts of 1 and 0
        // exact.
        MainActivity.alertCnt = 0;
        MainActivity.setMsgCount(0);
        Bundle chat = new Bundle();
        // The collapse key marks this bundle as a chat message; the chat library must receive its
        // text and MainActivity's message count goes from 0 to 1.
        chat.putString("collapse_key", "applozic_key");
        chat.putString("message", "hello from ravi");
        deliver(chat);
        assertTrue(MobiComPushReceiver.received.contains("hello from ravi"));
        assertEquals(1, MainActivity.getMsgCount());

        // A JSON payload with source QG must be forwarded to the QuantumGraph intent service with
        // action QG, without raising alertCnt or posting a notification of its own.
        deliver("{\"source\":\"QG\",\"title\":\"Offer\",\"message\":\"Travel and earn\"}");
        Intent qg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmNotificationIntentService.class.getName(), qg.getComponent().getClassName());
        assertEquals("QG", qg.getAction());
        assertTrue(qg.getStringExtra("message").contains("Travel and earn"));
        assertEquals(0, MainActivity.alertCnt);
        assertTrue(posted().isEmpty());

        // After sign-in the chat menu item shows the unread count 1; opening chat from the drawer
        // starts ConversationActivity, empties the badge and resets the count to 0.
        MainActivity main = MainScreenTest.signIn();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("1", ((TextView) nav.getMenu().findItem(R.id.stm_nav_chat).getActionView()).getText().toString());
        MainScreenTest.drawer(main, R.id.stm_nav_chat);
        assertEquals(ConversationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ((TextView) nav.getMenu().findItem(R.id.stm_nav_chat).getActionView()).getText().toString());
        assertEquals(0, MainActivity.getMsgCount());
    }

    @Test
    public void appMessagesUpdateThePreferencesRaiseTheCountAndNotify() {
        MainActivity.alertCnt = 0;
        SharedPreferences prefs = MainScreenTest.prefs();
        // Type 4 only records the verified mail in preferences: alertCnt stays 0 and nothing is
        // posted.
        deliver("{\"type\":\"4\",\"title\":\"Mail verified\",\"message\":\"Your mail is verified\"}");
        assertEquals("Yes", prefs.getString("ismailverified", null));
        assertEquals(0, prefs.getInt("alertCnt", 0));
        assertTrue(posted().isEmpty());

        // Type 2 stores the feedback request as "No,UNKNOWN,UNKNOWN"; with the plain-text message
        // that follows, alertCnt reaches 2 in both preferences and MainActivity.
        deliver("{\"type\":\"2\",\"title\":\"Rate your traveller\",\"message\":\"How was the trip?\"}");
        assertEquals("No,UNKNOWN,UNKNOWN", prefs.getString("req_feedback", null));
        deliver("Ravi accepted your request");
        assertEquals(2, prefs.getInt("alertCnt", 0));
        assertEquals(2, MainActivity.alertCnt);

        assertEquals(2, posted().size());
        // Notification order is not relied on: if the first one is not titled "Match Found" the
        // two are swapped, then the action extras are checked (100 for the plain message, 2 for
        // the rating request).
        Notification plain = posted().get(0), rate = posted().get(1);
        if (!"Match Found".equals(shadowOf(plain).getContentTitle())) {
            plain = rate;
            rate = posted().get(0);
        }
        assertEquals("Match Found", shadowOf(plain).getContentTitle());
        assertEquals("Ravi accepted your request", shadowOf(plain).getContentText());
        assertEquals(100, shadowOf(plain.contentIntent).getSavedIntent().getIntExtra("action", -1));
        assertEquals("Rate your traveller", shadowOf(rate).getContentTitle());
        assertEquals(2, shadowOf(rate.contentIntent).getSavedIntent().getIntExtra("action", -1));

        // With the mail flag removed, a type 3 message must not set it again, so it stays null.
        prefs.edit().remove("ismailverified").commit();
        deliver("{\"type\":\"3\",\"title\":\"Rate your sender\",\"message\":\"How was the parcel?\"}");
        assertNull(prefs.getString("ismailverified", null));
    }

    @Test
    public void tappingAMatchNotificationEndsOnMyPosts() throws Exception {
        Stub.reset();
        Stub.account(MainScreenTest.ASHA, "asha", "secret1");
        Stub.signedIn(MainScreenTest.ASHA, "asha");
        // Type 0 posts a notification whose tap intent opens HomeActivity; built from that intent,
        // HomeActivity must forward to MainActivity, which ends up showing PostsHistoryFragment.
        deliver("{\"type\":\"0\",\"title\":\"Match found\",\"message\":\"ravi requested 2 kg\"}");
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PostsHistoryFragment.class, MainScreenTest.shown(MainScreenTest.open(main)).getClass());
    }
}
