/*
 * Obtains a GCM token and registers it with the app's own server and with Applozic, then
 * broadcasts REGISTRATION_COMPLETE. onHandleIntent fetches the token and calls
 * sendRegistrationToServer, which saves it under "gcmkey" in the "userData" preferences and, when
 * the network is up, sends a GET request built from the saved name, phone, device id and app
 * version through SaveGcmkKeyTask. That task downloads the reply with downloadContent and hands it
 * to saveGcmkKeyTaskResult, which sets the "gcmsent" flag. isExceptionCame is shared by the task
 * and its result handler to skip parsing after a failed request.
 */
package com.share.stm;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Topic names used by subscribeTopics, each subscribed under the "/topics/" prefix.
     */
    private static final String[] TOPICS = {"global"};
    private String android_id;

    public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID"; // GCM sender ID
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /*** Registration Token. */
    String token = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor mEditor;
    /**
     * Set by SaveGcmkKeyTask when the request fails, and cleared again in onPostExecute.
     */
    boolean isExceptionCame = false;

    public RegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            try
            {
                // Any failure, from fetching the token through building the request, lands in the
                // catch below and records SENT_TOKEN_TO_SERVER as false.
                InstanceID instanceID = InstanceID.getInstance(this);
                // [START get_token]
                token = instanceID.getToken(PROJECT_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                // [END get_token]
                if (token != null)
                {
                    Log.i(TAG, "GCM Registration Token received");

                    // The upload to the server runs as an AsyncTask, so the flag written next
                    // records that sending started, not that the server accepted the token.
                    sendRegistrationToServer(token);

                    // You should store a boolean that indicates whether the generated token has been
                    // sent to your server. If the boolean is false, send the token to your server,
                    // otherwise your server should have already received the token.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed to complete token refresh", e);
                // If an exception happens while fetching the new token or updating our registration data
                // on a third-party server, this ensures that we'll attempt the update at a later time.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
            }
            // Notify UI that registration has completed, so the progress indicator can be hidden.
            Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
            // Sent on every path, success or failure, so listeners can always hide their progress
            // indicator.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }


    /**
     * Persist registration to third-party servers.
     *
     * Associates the user's GCM registration token with the server-side account.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token)
    {
        // The token is saved under "gcmkey" before any network check, so it is kept even when
        // offline.
        sharedPreferences = this.getSharedPreferences("userData", Context.MODE_PRIVATE);

        if(sharedPreferences != null)
        {
            try
            {
                mEditor = sharedPreferences.edit();
                mEditor.putString("gcmkey",token);
                mEditor.commit();
            }
            catch(Exception ex)
            {

            }
        }

        String postReceiverUrl = "";
        NetworkStatus networkStatClassObj = new NetworkStatus();
        // Without a network only the server request is skipped; the Applozic registration below
        // still runs.
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(this.getApplicationContext());

        if (isNetworkAvailable)
        {
            try
            {
                File f = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                try
                {
                    // Falls back to "UNKNOWN" if the device id cannot be read.
                    android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                catch(SecurityException secEx)
                {
                    Log.v("STM_DEBUG", "1. android_id Ex in RegistrationIntentService() = " + secEx);
                    android_id = "UNKNOWN";
                }
                catch(Exception ex)
                {
                    Log.v("STM_DEBUG", "2. android_id Ex in RegistrationIntentService() = " + ex);
                    android_id = "UNKNOWN";
                }

                String versionName = "";
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pinfo.versionName;

                if (f != null)
                {
                    // Name and phone come from the default preferences, a different file from the
                    // "userData" preferences where the token is stored.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    if (sharedPreferences != null)
                    {
                        String nameStr = sharedPreferences.getString("name", "NA");
                        String mobileStr = sharedPreferences.getString("mobile", "NA");

                        // The name is URL-encoded and "+" in the phone is turned into "%2b" so it
                        // is not read as a space; e.g. "+911234" is sent as "%2b911234". Other
                        // values are appended unencoded.
                        postReceiverUrl = "https://www.app-server.example/MyServlet?action=sendThruMeInsertGCMKey&name=" + URLEncoder.encode(nameStr, "UTF-8") + "&phone=" + mobileStr.replace("+", "%2b") + "&gcm_key=" + token + "&imei=" + android_id + "&version=" + versionName + "&request_type=insert";
                    } else {
                        postReceiverUrl = "https://www.app-server.example/MyServlet?action=sendThruMeInsertGCMKey&name=NAB" + "&phone=NA" + "&gcm_key=" + token + "&imei=" + android_id + "&version=" + versionName + "&request_type=insert";
                    }

                    SaveGcmkKeyTask saveGcmkKeyTaskObj = new SaveGcmkKeyTask();
                    // Remaining spaces in the whole address are encoded as "%20" before the
                    // request runs.
                    saveGcmkKeyTaskObj.execute(postReceiverUrl.replace(" ", "%20"));
                }
            }
            catch (Exception ex)
            {
                isExceptionCame = false;
            }
        }

        PushNotificationTask.TaskListener listener = new PushNotificationTask.TaskListener() {

            @Override
            public void onSuccess(RegistrationResponse registrationResponse) {
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
            }
        };
        // Registers the same token with Applozic; both listener callbacks ignore the outcome.
        PushNotificationTask pushNotificationTask = new PushNotificationTask(token,listener,this);
        pushNotificationTask.execute((Void)null);

    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    // [START subscribe_topics]
    private void subscribeTopics(String token) throws IOException
    {
        // Subscribes the token to every entry in TOPICS; an unreachable GCM PubSub service
        // surfaces as IOException.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS)
        {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
    // [END subscribe_topics]

    private class SaveGcmkKeyTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected String doInBackground(String... url)
        {
            // params comes from the execute() call: params[0] is the url.

            try
            {
                // Each failure kind maps to its own code string ("400" for connect, "401" for
                // timeout, "402" for other I/O and so on), but onPostExecute discards the result
                // whenever isExceptionCame is set.
                return downloadContent(url[0]);
            }
            catch (ConnectException ex)
            {
                isExceptionCame = true;
                return "400";
            }
            catch (SocketTimeoutException ex)
            {
                isExceptionCame = true;
                return "401";
            }
            catch (IOException e)
            {
                isExceptionCame = true;
                return "402";
            }
            catch(NullPointerException e)
            {
                isExceptionCame = true;
                return "404";
            }
            catch (NumberFormatException e)
            {
                isExceptionCame = true;
                return "405";
            }
            catch(Exception e)
            {
                isExceptionCame = true;
                return "403";
            }
        }

        // onPostExecute handles the result of the AsyncTask.
        @Override
        protected void onPostExecute(String result)
        {
            // After a failure the flag is only reset, so gcmsent is left as it was.
            if(isExceptionCame)
            {
                isExceptionCame = false;
            }
            else
            {
                saveGcmkKeyTaskResult(result);
            }
        }
    }

    public void saveGcmkKeyTaskResult(String res)
    {
        // Empty replies, "error" and any casing of "null" are ignored; anything else must be a
        // JSON array whose first object has a "result" field.
        if((res.equals("error")) || (res == null) || (res.equalsIgnoreCase("null")) || (res.equals("")))
        {

        }
        else
        {
            try
            {
                JSONArray jArr = new JSONArray(res);
                JSONObject jObj = jArr.getJSONObject(0);
                String result = jObj.getString("result").trim();

                // Example: a reply of [{"result":"true"}] marks gcmsent true when a non-empty key
                // is already stored, then stores the current token.
                if("true".equals(result))
                {
                    sharedPreferences = this.getSharedPreferences("userData", Context.MODE_PRIVATE);

                    if(sharedPreferences != null)
                    {
                        mEditor = sharedPreferences.edit();

                        if( (sharedPreferences.getString("gcmkey", "")).equalsIgnoreCase("") )
                        {
                            mEditor.putBoolean("gcmsent", false);
                        }
                        else
                        {
                            mEditor.putBoolean("gcmsent", true);
                        }

                        mEditor.putString("gcmkey", token);
                        mEditor.commit();
                    }
                }
                else
                {
                    // Any other result clears the stored key and marks it unsent, so a later
                    // registration will send again.
                    sharedPreferences = this.getSharedPreferences("userData", Context.MODE_PRIVATE);

                    if(sharedPreferences != null)
                    {
                        mEditor = sharedPreferences.edit();
                        mEditor.putBoolean("gcmsent", false);
                        mEditor.putString("gcmkey","");
                        mEditor.commit();
                    }
                }
            }
            catch(Exception ex)
            {
                // A reply that is not the expected JSON marks the key unsent but keeps the stored
                // key.
                getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putBoolean("gcmsent", false).commit();
            }
        }
    }

    //=======================================GENERIC METHOD TO DOWNLOAD THE CONTENT============================================================
    private String downloadContent(String myurl) throws IOException
    {
        InputStream is = null;
        // Read buffer size in characters, not a limit on the reply length.
        int len = 1000;

        try
        {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reads wait up to 15 seconds and connecting up to 30 seconds before a
            // SocketTimeoutException.
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is not checked; for error statuses getInputStream throws an
            // IOException, which SaveGcmkKeyTask turns into one of its codes.
            conn.getResponseCode();

            // Convert the InputStream into a string
            is = conn.getInputStream();
            String contentAsString = convertInputStreamToString(is, len);

            return contentAsString;

        }finally
        {

            // The stream is closed whether reading succeeds or throws.
            if (is != null)
            {
                is.close();
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    public String convertInputStreamToString(InputStream stream, int len) throws IOException,
            UnsupportedEncodingException
    {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder content = new StringBuilder();
        // Reads until end of stream; a 2500-character reply takes reads of 1000, 1000 and 500
        // characters.
        for (int n; (n = reader.read(buffer)) != -1; ) content.append(buffer, 0, n);
        return content.toString();
    }

}
