/*
 * Runs one HTTP request off the UI thread and reports the outcome as a centred toast. onPreExecute
 * shows a blocking progress dialog. doInBackground hands the URL in params[0] to downloadContent,
 * which returns the response body as text. onPostExecute closes the dialog and, unless the
 * background step threw, passes the body to Three60RideSendFeedbackTaskResult to parse as JSON.
 * The isExceptionCame flag is set on the worker thread and read afterwards on the UI thread, and
 * the Activity given to the constructor backs the dialog, every toast and the network check.
 */
package com.share.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.share.stm.NetworkStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask, so inputs and result are plain Objects; callers must pass the URL as the first
 * execute argument, which is read through toString().
 */
public class SendPhotoTask extends AsyncTask {
    protected String _path;
    private Activity sendPhotoActivity;
    String imageDataString;
    Bitmap photo;
    ImageView img;

    public static int count = 0;
    final int CROP_PIC = 2;
    Uri mImageCaptureUri;
    private static final int CAMERA_REQUEST = 1888;
    ProgressDialog statusDialog;
    Bitmap thumbnail;
    /**
     * Set only in doInBackground and read in onPostExecute to suppress any message for the error
     * codes.
     */
    boolean isExceptionCame = false;

    int TAKE_PHOTO_CODE = 1;
    /**
     * Evaluated once, when the class is first loaded.
     */
    public static final String DATA_PATH = Environment
            .getExternalStorageDirectory().toString();

    String filename = "";
    Uri picUri;

    /**
     * The activity must stay alive until onPostExecute, because the dialog and toasts are built on
     * it.
     */
    public SendPhotoTask(Activity activity) {
        this.sendPhotoActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the user is held on this dialog until onPostExecute dismisses it.
        statusDialog = new ProgressDialog(sendPhotoActivity);
        statusDialog.setMessage("Please wait...");
        statusDialog.setIndeterminate(false);
        statusDialog.setCancelable(false);
        statusDialog.show();
    }

    @Override
    protected Object doInBackground(Object... params) {
        String result = null;
        try {
            result = downloadContent(params[0].toString());
        } catch (ConnectException e) {
            isExceptionCame = true;
            result = "400";
        } catch (SocketTimeoutException e) {
            isExceptionCame = true;
            result = "401";
        } catch (IOException e) {
            isExceptionCame = true;
            result = "402";
        } catch (NullPointerException nullEx) {
            isExceptionCame = true;
            result = "404";
        } catch (NumberFormatException numEx) {
            isExceptionCame = true;
            result = "405";
        } catch (Exception e) {
            isExceptionCame = true;
            result = "403";
        }
        return result;
    }

    public void onProgressUpdate(Object... prgrs) {
        statusDialog.setMessage("Sending Image ...");
    }

    public void onPostExecute(Object result) {
        // Dismissed before branching, so the dialog closes on both paths.
        statusDialog.dismiss();
        if (isExceptionCame) {
            isExceptionCame = false;
        } else {
            Three60RideSendFeedbackTaskResult(result.toString());
        }
    }

    public String convertInputStreamToString(InputStream ists, int size)
            throws IOException, UnsupportedEncodingException {
        InputStreamReader isReader = new InputStreamReader(ists, "UTF-8");
        char[] calCharArr = new char[size];
        isReader.read(calCharArr);
        String retStr = new String(calCharArr);
        return retStr;
    }


    /**
     * Decides the message from the body text. An empty body or the literal "null" is reported as a
     * timeout. {"result":"true"} gives the upload-success toast, and
     * {"result":"false","reason":"invalid parameters"} gives the retry toast. A "false" result
     * with any other reason shows nothing. Non-JSON text or a missing key throws JSONException,
     * which gives the support message.
     */
    private void Three60RideSendFeedbackTaskResult(String result) {
        if (result != null) {
            if (result.equals("error")) {
                displayMyToastMsg("There is an issue with the internet");

            } else if (result.equals("") || result.equals("null")) {
                checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // trim() tolerates surrounding whitespace, but equals is case-sensitive, so
                    // "True" goes to the final else branch.
                    if ("true".equals(jsonObj.getString("result").trim())) {
                        displayMyToastMsg("Your profile pic uploaded");
                    } else if ("false".equals(jsonObj.getString("result")
                            .trim())) {

                        // Reasons are matched ignoring case; a missing "reason" key throws
                        // JSONException.
                        if (jsonObj.getString("reason")
                                .equalsIgnoreCase("BOOKING NOT FOUND")) {
                            displayMyToastMsg("Given user-id is not yet activated");
                        }
                        else if (jsonObj.getString("reason")
                                .equalsIgnoreCase("INVALID USER OR PASSWORD")) {
                            displayMyToastMsg("Invalid user id or password");

                        }
                        else if (jsonObj.getString("reason")
                                .equalsIgnoreCase("INVALID PARAMETERS")) {
                            displayMyToastMsg("Facing issues, please try again!");
                        }

                    }
                    else {
                        displayMyToastMsg("Facing issues, please try again!");
                    }
                } catch (NullPointerException nullEx) {
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request now, please try later");
                }

                catch (JSONException e) {
                    e.printStackTrace();
                    checkAndDisplayNetworkInfo("Sorry!, unable to process your request, please contact customer support");
                }

                catch (Exception ex1) {
                    checkAndDisplayNetworkInfo("Oops!, something went wrong. Please contact customer support");
                }

            }
        } else {
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }
    }


    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(sendPhotoActivity, msgStr,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Connectivity is checked first, so when the device is offline the no-connection toast
     * replaces errorMsg.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg) {
        com.share.stm.NetworkStatus networkStatClassObj = new com.share.stm.NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(sendPhotoActivity);
        if (!isNetworkAvailable) {
            displayMyToastMsg("Oops! no internet connection, please check");
        } else {
            displayMyToastMsg(errorMsg);
        }
    }

    /**
     * Reads one char at a time until the reader reports end of stream (-1).
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * HttpURLConnection defaults to GET. The 40000 ms limit applies only to connecting. The body
     * is read in chunks of up to 1024 chars with the reader's default charset. Each caught error
     * is logged and only the text read so far is returned. For example, a refused connection
     * returns "", which the result handler reports as a timeout, or as no connection when offline.
     */
    private String downloadContent(String myurl) throws IOException {
        URL url;
        HttpURLConnection conn = null;
        StringBuilder tempStringBuilder = new StringBuilder();
        try {

            url = new URL(myurl.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(40000);
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tempStringBuilder.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("360RIDE",
                    "Error in processing to Places API of GetRideNowActivity(): MalformedURLException:: ",
                    e);
            return tempStringBuilder.toString();
        } catch (IOException e) {
            Log.e("360RIDE",
                    "Error in connecting to Places API of GetRideNowActivity() : IOException::",
                    e);
            return tempStringBuilder.toString();
        } catch (Exception e) {
            Log.e("360RIDE",
                    "Unknown Error in connecting to Places API of GetRideNowActivity() : Exception::",
                    e);
            return tempStringBuilder.toString();
        } finally {
            // The finally block releases the connection on success and on every caught error.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tempStringBuilder.toString();

    }

}
