// Stand-in for QuantumGraph's push handler service: it receives the QG message and logs it.
package com.quantumgraph.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class GcmNotificationIntentService extends IntentService {

    public GcmNotificationIntentService() {
        super("GcmNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("QG", "message " + intent.getAction() + " " + intent.getStringExtra("message"));
    }
}
