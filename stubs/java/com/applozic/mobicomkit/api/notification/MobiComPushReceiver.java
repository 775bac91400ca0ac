// Stand-in for Applozic chat's push receiver: a chat push is one whose collapse_key is
// "applozic_key"; the chat messages it brings are kept in memory.
package com.applozic.mobicomkit.api.notification;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MobiComPushReceiver {
    public static final List<String> received = new ArrayList<>();

    public static boolean isMobiComPushNotification(Bundle data) {
        return "applozic_key".equals(data.getString("collapse_key"));
    }

    public static void processMessageAsync(Context context, Bundle data) {
        received.add(data.getString("message"));
    }
}
