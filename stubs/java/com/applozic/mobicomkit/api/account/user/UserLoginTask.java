// Stand-in for Applozic chat's sign-in task: no chat server runs here, so it keeps the user as
// signed in to chat and reports success to its listener.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
    public static User signedIn;
    private final User user;
    private final TaskListener listener;
    private final Context context;

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse, Context context);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    public UserLoginTask(User user, TaskListener listener, Context context) {
        this.user = user;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return user.getUserId() != null && !user.getUserId().isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) {
            signedIn = user;
            listener.onSuccess(new RegistrationResponse(), context);
        } else {
            listener.onFailure(new RegistrationResponse(), new IllegalArgumentException("no user id"));
        }
    }
}
