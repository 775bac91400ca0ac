// Stand-in for Applozic chat's push registration: keeps the device's push token for chat and
// reports success to its listener.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

/**
 * This stub ignores the context and never calls onFailure, unlike Applozic's task, which sends the
 * token to its server.
 */
public class PushNotificationTask extends AsyncTask<Void, Void, Void> {
    public static String registeredToken;
    private final String token;
    private final TaskListener listener;

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    public PushNotificationTask(String token, TaskListener listener, Context context) {
        this.token = token;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        registeredToken = token;
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        listener.onSuccess(new RegistrationResponse());
    }
}
