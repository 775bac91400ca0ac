/*
 * Routes each incoming GCM message by kind: Applozic chat pushes go to the Applozic receiver and
 * raise MainActivity's message count, QuantumGraph messages are handed to the QuantumGraph intent
 * service, and any other message with a "message" extra is parsed as JSON into type, title and
 * text. For those, the type decides whether the stored alert count rises, which preference flags
 * are written, and whether a notification is posted that opens HomeActivity with the type as its
 * "action" extra. Notification ids rotate through a static counter shared by every instance of the
 * service. getBitmapFromURL and showBigPictureStyleNotifications together build a picture-style
 * notification that opens MainActivity.
 */
package com.share.stm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.applozic.mobicomkit.api.notification.MobiComPushReceiver;
import com.google.android.gms.gcm.GcmListenerService;
import com.quantumgraph.sdk.GcmNotificationIntentService;
import com.quantumgraph.sdk.QG;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**MyGcmListenerService
 *
 * This is used for sending the notifications based on notification type received.
 * This is used to receive the messages from GCM (Google Cloud Messaging) and perform the certain actions based on the flag
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Static, so the rotation survives across service instances; it holds the id and PendingIntent
     * request code for the next HomeActivity notification and stays within 0 to 9.
     */
    static int mNotificationId = 0;
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    Intent intent;
    int icon = R.mipmap.ic_launcher;
    /**
     * Both fields are written by the QuantumGraph branch and by LoadImage, so they hold whichever
     * image and style were set last.
     */
    NotificationCompat.BigPictureStyle notifyStyle;
    Bitmap bitmap;

    /**
     * Called when message is received.
     *
     * @param from SenderID
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        // May be null; the generic branch below only acts when it is not.
        String message = data.getString("message");

        //Applozic notification
        if (MobiComPushReceiver.isMobiComPushNotification(data)) {
            // The count is read, incremented and written back through MainActivity's static
            // accessors, once for each Applozic push.
            MobiComPushReceiver.processMessageAsync(this, data);
            int lclCnt = MainActivity.getMsgCount();
            lclCnt += 1;
            MainActivity.setMsgCount(lclCnt);
        }
        else if(data.containsKey("message") && QG.isQGMessage(data.getString("message")))
        {
            // The whole bundle is forwarded as extras so the QuantumGraph service gets every key,
            // not just the message.
            Intent intent = new Intent(getApplicationContext(), GcmNotificationIntentService.class);
            /*
            * Set the action parameter to QG if message is of Quantum Graph
            * */
            intent.setAction("QG");
            intent.putExtras(data);
            getApplicationContext().startService(intent);
        }
        else
        {
            if (message != null)
            {
                // Devices on Android M or later use the drawable launcher icon as the small icon;
                // older ones keep the mipmap.
                int PUSH_NOTIFICATIONIN_DEFAULT_ICON = R.mipmap.ic_launcher;
                final int version = Build.VERSION.SDK_INT;
                if(version >= Build.VERSION_CODES.M)
                {
                    PUSH_NOTIFICATIONIN_DEFAULT_ICON = R.drawable.ic_launcher;
                }

                // Defaults used when the payload is not JSON; type "100" matches no case below, so
                // such a message still raises the alert count and posts a notification with action
                // 100.
                String titleStr = "Match Found";
                String typeStr = "100";
                String lclMsgStr = message;

                try
                {
                    // The keys are read in order, so a failure keeps earlier values: a payload
                    // with "type":"2" but no "title" keeps type 2 with the title "Match Found",
                    // and the message text stays the raw payload.
                    JSONObject json = new JSONObject(message);
                    typeStr  = json.getString("type");
                    titleStr  = json.getString("title");
                    lclMsgStr  = json.getString("message");
                }
                catch(Exception ex)
                {
                    // A non-numeric type string reaches Integer.parseInt below and throws
                    // NumberFormatException, which nothing in this method catches.
                    Log.e("STM", "Exception : " + ex);
                }

                /*
                * Notification types:
                * 0: matchFound
                * 1: foundViaRecEarnPoints
                * 2: StarRatingSeeker
                * 3: StarRatingRequestor
                * 4: MailVerified
                */
                int type = Integer.parseInt(typeStr);

                Context context = getApplicationContext();
                File f = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                // Type 4 (mail verified) skips the increment, so only other types raise both the
                // stored "alertCnt" and MainActivity.alertCnt.
                SharedPreferences.Editor mEditor = sharedPreferences.edit();
                // For mail verified notification dont need to increment alert count
                if( (type != 4) && (sharedPreferences != null) && (f != null) )
                {
                    mEditor = sharedPreferences.edit();
                    int lclCnt = sharedPreferences.getInt("alertCnt", 0);
                    lclCnt += 1;
                    mEditor.putInt("alertCnt", lclCnt);

                    MainActivity.alertCnt = MainActivity.alertCnt + 1;

                    mEditor.commit();
                }

                // Types 0 to 4 share one block; only types 2 and 4 write an extra preference, then
                // the editor is committed again.
                switch (type)
                {
                    case 0: // match found
                    case 1: // foundViaRecEarnPoints
                    case 2: // StarRatingSeeker
                    case 3: // StarRatingRequestor
                    case 4: // Mail verified
                        if(mEditor != null)
                        {
                            switch (type)
                            {
                                case 2: // StarRatingSeeker
                                    // Resets the pending feedback entry to three comma-separated
                                    // fields: "No,UNKNOWN,UNKNOWN".
                                    mEditor.putString("req_feedback", "No" + "," + "UNKNOWN" + "," + "UNKNOWN");
                                    break;
                                case 3: // StarRatingRequestor
                                    break;
                                case 4: // Mail verified
                                    mEditor.putString("ismailverified", "Yes");
                                    break;
                            }

                            mEditor.commit();
                        }

                    break;
                }

                // Dont create notification for MailVerified notification
                if(type != 4)
                {
                    // Local builder and intent, separate from the same-named fields, so each
                    // message gets a fresh notification.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", type);
                    intent.putExtras(bundle);

                    // NEW_TASK is needed to start an activity from a service; CLEAR_TOP removes
                    // activities above an existing HomeActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The rotating id is also the request code, so FLAG_UPDATE_CURRENT only
                    // replaces the extras of the PendingIntent in the same slot and ten
                    // notifications can carry different actions.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    this,
                                    mNotificationId,
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    // setWhen(0) sets the timestamp to zero; the long text appears both as the
                    // collapsed line and in the expanded BigTextStyle.
                    Notification notification = mBuilder.setSmallIcon(PUSH_NOTIFICATIONIN_DEFAULT_ICON).setTicker("Notification").setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(titleStr)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(lclMsgStr))
                            .setContentIntent(resultPendingIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setContentText(lclMsgStr).build();

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(mNotificationId, notification);

                    // Rotation example: after posting with id 9 the counter becomes 10 and is
                    // reset to 0, so the eleventh notification replaces the first and at most ten
                    // are shown at once.
                    mNotificationId++;
                    if (mNotificationId == 10)
                    {
                        mNotificationId = 0;
                    }
                }
            }


            //==============following code is for quantumgraph notifications=====================================================================
            if(data.containsKey("message") && QG.isQGMessage(data.getString("message")))
            {
                try
                {
                    // Parses the raw message again and needs "source", "title", "message" and
                    // "bigImageUrl"; a missing key throws JSONException, which is only printed.
                    JSONObject jsonObj = new JSONObject(message);

                    /*
                    * Only notifications whose source is QG are shown here.
                    * */
                    if("QG".equals(jsonObj.getString("source").trim()))//QG means quantumgraph
                    {
                        Intent intent = new Intent(this, MainActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", -1);
                        intent.putExtras(bundle);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The PendingIntent built here is not attached to anything; the
                        // notification gets its own intent inside
                        // showBigPictureStyleNotifications.
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                        notifyStyle = new NotificationCompat.BigPictureStyle();
                        notifyStyle.setBigContentTitle(jsonObj.getString("title").trim());   //title
                        notifyStyle.setSummaryText(jsonObj.getString("message").trim());     //message

                        // Both downloads run on the calling thread and either can yield null if
                        // the fetch or decode fails.
                        bitmap = getBitmapFromURL(jsonObj.getString("bigImageUrl").trim());  //big image url
                        Bitmap bitmapSmall = getBitmapFromURL("http://www.app-server.example/Invite_earn.png");

                        /*
                        * To update / show the notification, call this
                        * showBigPictureStyleNotifications("message","title", small_icon, big_icon);
                        * */
                        showBigPictureStyleNotifications(jsonObj.getString("message").trim(), jsonObj.getString("title").trim(), bitmap, bitmapSmall);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the address, decodes the response body into a Bitmap and returns it; on an IOException
     * or a body that does not decode it returns null.
     */
    public Bitmap getBitmapFromURL(String strURL)
    {
        Bitmap bitmap = null;

        try
        {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Builds a BigPictureStyle notification: smallicon becomes the large icon and largeIcon the
     * expanded banner, with the message as both text and summary.
     */
    public void showBigPictureStyleNotifications(String message, String title, Bitmap smallicon, Bitmap largeIcon)
    {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
        nb.setSmallIcon(R.drawable.common_ic_googleplayservices);   //small icon to be shown on notification

        nb.setLargeIcon(smallicon);//should be same as small icon;small icon to be shown on notification

        nb.setContentTitle(title);
        nb.setContentText(message);

        NotificationCompat.BigPictureStyle s= new NotificationCompat.BigPictureStyle().bigPicture(largeIcon);      //banner image
        s.setSummaryText(message);

        nb.setStyle(s);

        Intent resultIntent = new Intent(this,MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action", -1);
        resultIntent.putExtras(bundle);

        // The task stack adds MainActivity's declared parents under the result intent, so Back
        // from the opened screen goes up through them.
        TaskStackBuilder TSB = TaskStackBuilder.create(this);
        TSB.addParentStack(MainActivity.class);
        TSB.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = TSB.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        nb.setContentIntent(resultPendingIntent);
        nb.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed id, outside the 0 to 9 range, means each new picture notification replaces the
        // previous one instead of stacking.
        int id = 11221;
        mNotificationManager.notify(id, nb.build());
    }


    /**
     * Loads an image off the main thread into the outer bitmap field, then puts it into
     * notifyStyle, which must already have been created when onPostExecute runs.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Any failure is printed and the previous value of the shared bitmap field is
                // returned, possibly null.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image)
        {
            // A null image leaves notifyStyle unchanged.
            if (image != null)
            {
                notifyStyle.bigPicture(image);
            }
        }
    }
}
