package com.share.mail;

import android.app.Activity;
import android.os.AsyncTask;

public class SendMailTask extends AsyncTask<Object, Void, Object> {

    public SendMailTask(Activity activity) {
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }
}
