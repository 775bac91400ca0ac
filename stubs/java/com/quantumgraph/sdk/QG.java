// Stand-in for the QuantumGraph analytics SDK: keeps the user profile and events in memory and
// tells its own push messages (JSON with "source":"QG") from others.
package com.quantumgraph.sdk;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QG {
    private static QG instance;
    final Map<String, Object> profile = new HashMap<>();
    final List<String> events = new ArrayList<>();

    /**
     * Ignores appId and senderId, which the real SDK uses to set up the app and push.
     */
    public static void initializeSdk(Application application, String appId, String senderId) {
        getInstance(application);
    }

    public static synchronized QG getInstance(Context context) {
        if (instance == null) {
            instance = new QG();
        }
        return instance;
    }

    public static boolean isQGMessage(String message) {
        try {
            return "QG".equals(new JSONObject(message).optString("source").trim());
        } catch (Exception e) {
            return false;
        }
    }

    public void onStart() {
    }

    public void setUserId(String userId) {
        profile.put("userId", userId);
    }

    public void setFirstName(String name) {
        profile.put("firstName", name);
    }

    public void setCity(String city) {
        profile.put("city", city);
    }

    public void setEmail(String email) {
        profile.put("email", email);
    }

    public void setCustomUserParameter(String key, Object value) {
        profile.put(key, value);
    }

    /**
     * Keeps events only in memory, whereas the real SDK sends them to its servers.
     */
    public void logEvent(String name, JSONObject details) {
        events.add(name + " " + details);
    }
}
