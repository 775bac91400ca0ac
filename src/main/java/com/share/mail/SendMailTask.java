/*
 * Runs the photo mail on a background thread and, on failure, starts a second task from the main
 * thread to mail the report. doInBackground returns the caught exception instead of throwing it,
 * which is how onPostExecute tells failure from success.
 */
package com.share.mail;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.share.stm.R;

import java.io.File;

/**
 * Mails the ID proof photos to support: execute(imagesCount, idType, subject, body) attaches
 * STM/&lt;idType&gt;_1.jpg .. &lt;idType&gt;_&lt;imagesCount&gt;.jpg. A failed send is reported with
 * ErrorEmailTask.
 */
public class SendMailTask extends AsyncTask<Object, Void, Object> {

    Activity sendMailActivity;

    public SendMailTask(Activity activity) {
        sendMailActivity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // An imagesCount of 0 sends the mail with no attachments.
            int imagesCount = (Integer) params[0];
            // GMail.context must be set beforehand; otherwise the NullPointerException is caught
            // and reported like a failed send.
            GMail androidEmail = new GMail(GMail.context.getString(R.string.support_email),
                    params[2].toString(), params[3].toString());
            File rootPath = new File(Environment.getExternalStorageDirectory(), "STM");
            for (int i = 1; i <= imagesCount; i++) {
                androidEmail.addAttachment(new File(rootPath, params[1] + "_" + i + ".jpg"));
            }
            androidEmail.sendEmail();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            // ErrorEmailTask reads the support address through MailExceptionTask.context, so it is
            // set before execute.
            MailExceptionTask.context = sendMailActivity;
            new ErrorEmailTask(sendMailActivity).execute("ID proof mail not sent", result);
        }
    }
}
