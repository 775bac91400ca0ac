package com.share.mail;

import android.app.Activity;
import android.os.AsyncTask;

public class ErrorEmailTask extends AsyncTask<Object, Void, Object> {

    public ErrorEmailTask(Activity activity) {
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }
}
