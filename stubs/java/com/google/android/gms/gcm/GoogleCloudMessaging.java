// Stand-in for GCM's GoogleCloudMessaging: only the scope constant the app asks tokens for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
