/*
 * Fetches a JSON document with an HTTP GET on a background thread. When its "result" field is
 * "true", it stores the user's verification, feedback, rating and activity fields in the default
 * shared preferences, then passes profile values to the QG instance's setters. doInBackground
 * calls downloadContent, which reads the body through convertInputStreamToString, and turns any
 * failure into a short code string. onPostExecute hands that string to GetDynamicValuesTaskResult,
 * where error codes and malformed bodies fail JSON parsing and only produce a log entry.
 */
package com.share.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quantumgraph.sdk.QG;
import com.share.validation.StmValidations;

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

import org.json.JSONObject;

public class GetDynamicValuesTask extends AsyncTask {

    public GetDynamicValuesTask(Activity activityObj) {
        GetDynamicValuesActivity = activityObj;
    }

    /**
     * Activity used as the Context for the preferences lookup and the QG instance in
     * GetDynamicValuesTaskResult.
     */
    private Activity GetDynamicValuesActivity;

    SharedPreferences.Editor mEditor;

    boolean isExceptionCame = false;

    @Override
    protected Object doInBackground(Object[] params) {
        String resultStr = "";

        try {

            // params[0] is the URL. A null first element throws NullPointerException and yields
            // "404". A malformed URL throws MalformedURLException, which is an IOException, and
            // yields "402".
            resultStr = downloadContent(params[0].toString());
        } catch (ConnectException excep) {
            isExceptionCame = true;
            resultStr = "400";
        } catch (SocketTimeoutException excep) {
            isExceptionCame = true;
            resultStr = "401";
        } catch (IOException excep) {
            isExceptionCame = true;
            resultStr = "402";
        } catch (NullPointerException excep) {
            isExceptionCame = true;
            resultStr = "404";
        } catch (NumberFormatException excep) {
            isExceptionCame = true;
            resultStr = "405";
        } catch (Exception excep) {
            isExceptionCame = true;
            resultStr = "403";
        }

        return resultStr;
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
    }

    @Override
    public void onPostExecute(Object result) {
        String resultStr = (String) result;
        GetDynamicValuesTaskResult(resultStr);
    }

    public void GetDynamicValuesTaskResult(String tmpResStr) {
        // Rejects null, empty and the literal text "null" before parsing, so a missing body is
        // silently ignored.
        if (tmpResStr != null && (!tmpResStr.equals("")) && (!tmpResStr.equals("null"))) {
            try {

                JSONObject jsonObj = new JSONObject(tmpResStr);
                // Trimming accepts " true " as well. Any other value, or a missing "result" key
                // (JSONException), skips every write.
                if ("true".equals((jsonObj.getString("result")).trim())) {

                    File prefFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");

                    if (prefFile != null) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.GetDynamicValuesActivity);
                        if (settings != null) {
                            mEditor = settings.edit();

                            // getString throws when a key is absent. Because commit comes only
                            // after all puts, one missing key abandons the editor and nothing is
                            // stored. The server's "last_active_time" is saved under
                            // "last_active".
                            mEditor.putString("mobverified", jsonObj.getString("mobverified"));
                            mEditor.putString("ismailverified", jsonObj.getString("ismailverified"));
                            mEditor.putString("fbverified", jsonObj.getString("fbverified"));
                            mEditor.putString("lnverified", jsonObj.getString("lnverified"));
                            mEditor.putString("isVerified", jsonObj.getString("isVerified"));
                            mEditor.putString("post_feedback", jsonObj.getString("post_feedback"));
                            mEditor.putString("req_feedback", jsonObj.getString("req_feedback"));
                            mEditor.putString("offered", jsonObj.getString("offered"));
                            mEditor.putString("requested", jsonObj.getString("requested"));
                            mEditor.putString("rating", jsonObj.getString("rating"));
                            mEditor.putString("last_active", jsonObj.getString("last_active_time"));

                            // commit writes synchronously, so the values are stored before the
                            // flag reset and the QG updates below.
                            mEditor.commit();

                            // resetting the dynamic val check boolean
                            StmValidations.isDynamicValueReceived = false;

                            // updating qgraph values
                            QG qg = QG.getInstance(GetDynamicValuesActivity);
                            // These keys (mobile, name, city, email, gender) are not written by
                            // this class; any that are absent fall back to "".
                            qg.setUserId(settings.getString("mobile", ""));
                            qg.setFirstName(settings.getString("name", ""));
                            qg.setCity(settings.getString("city", ""));
                            qg.setEmail(settings.getString("email", ""));

                            qg.setCustomUserParameter("last_active", jsonObj.getString("last_active_time"));
                            qg.setCustomUserParameter("current_rating", jsonObj.getString("rating"));
                            qg.setCustomUserParameter("gender",settings.getString("gender",""));
                        }
                    }
                }
            } catch (Exception ex) {
                // An error code from doInBackground ends here. For example, "402" makes new
                // JSONObject("402") throw JSONException, which is logged and leaves the
                // preferences unchanged.
                Log.e("STM", "Exception : " + ex);
            }
        }
    }

    private String downloadContent(String myurl) throws IOException {
        InputStream is = null;
        // Read the retrieved web page content 1000 characters at a time.
        int len = 1000;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A read stalled past 20 s or a connect past 40 s throws SocketTimeoutException, which
            // doInBackground maps to "401".
            conn.setReadTimeout(20000 /*milliseconds*/);
            conn.setConnectTimeout(40000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status value is discarded. For an error status, getInputStream throws an
            // IOException, which becomes "402".
            conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = convertInputStreamToString(is, len);
            return contentAsString;
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // Runs on success and on exceptions alike, so the stream is closed before either the
            // content or the exception leaves the method.
            if (is != null) {
                is.close();
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    public String convertInputStreamToString(InputStream stream, int len)
            throws IOException, UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        // Reads len characters at a time until the stream ends.
        char[] buffer = new char[len];
        StringBuilder content = new StringBuilder();
        // Each read returns up to len chars, and only the n chars actually read are appended. For
        // example, a 2500-char body needs at least three reads (1000, 1000, 500) before read
        // returns -1.
        for (int n; (n = reader.read(buffer)) != -1; ) {
            content.append(buffer, 0, n);
        }
        return content.toString();
    }
}
