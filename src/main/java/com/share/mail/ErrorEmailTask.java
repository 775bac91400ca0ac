package com.share.mail;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.share.stm.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Mails an error report to support: execute(text, exception), the text saying who and where,
 * followed by the exception's stack trace.
 */
public class ErrorEmailTask extends AsyncTask<Object, Void, Object> {

    public ErrorEmailTask(Activity activity) {
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            StringWriter trace = new StringWriter();
            ((Exception) params[1]).printStackTrace(new PrintWriter(trace));
            new GMail(MailExceptionTask.context.getString(R.string.support_email), "Error report",
                    params[0] + "\n\n" + trace).sendEmail();
        } catch (Exception e) {
            Log.e("STM", "Error report mail not sent: " + e);
        }
        return null;
    }
}
