/*
 * Shows the signed-in user's profile from the default shared preferences: name, contact details,
 * counts, rating, a placeholder photo chosen by gender and five verified or not-verified badges.
 * Once the views are bound, it asks the backend for the stored photo on a background AsyncTask. It
 * reads that reply as JSON, decodes the Base64 photo, saves it to a file and shows it cropped to a
 * circle. Tapping the photo or the change button opens the gallery; the picked image is read
 * whole, Base64-encoded into the query string and sent with SendPhotoTask. After that the photo is
 * fetched again here and in MainActivity. mobileStr, read once from preferences, is the user id
 * for both requests.
 */
package com.share.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.share.camera.Base64;
import com.share.camera.SendPhotoTask;
import com.share.stm.MainActivity;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
import com.share.validation.StmValidations;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The signed-in user's details and verification badges from the default preferences, with the
 * profile photo the backend holds; a photo picked from the gallery is sent with SendPhotoTask.
 */
public class MyProfileFragment extends Fragment {

    ImageView profile_img, mobileImage, mailImage, fbImage, linkedInImage, idProofImage;
    TextView profile_name, profile_mobile, profile_email, profile_gender, profile_occupation, profile_city,
            profileRatingTv, text_offered, text_requested;
    Button changePhotoBtn;
    /**
     * Kept as stored, with "+" included; each URL built below encodes it as "%2b".
     */
    String mobileStr = "";
    boolean isExceptionCame = false;
    Context context;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Views are bound here rather than in onCreateView, which relies on onCreateView having
        // already inflated rootView earlier in the lifecycle.
        profile_img = (ImageView) rootView.findViewById(R.id.my_profile_pic_img_id);
        changePhotoBtn = (Button) rootView.findViewById(R.id.my_profile_change_photo_btn_id);
        profile_name = (TextView) rootView.findViewById(R.id.my_profile_name_tv_id);
        profile_mobile = (TextView) rootView.findViewById(R.id.my_profile_mobile_tv_id);
        profile_email = (TextView) rootView.findViewById(R.id.my_profile_email_tv_id);
        profile_gender = (TextView) rootView.findViewById(R.id.my_profile_gender_tv_id);
        profile_occupation = (TextView) rootView.findViewById(R.id.my_profile_occupation_tv_id);
        profile_city = (TextView) rootView.findViewById(R.id.my_profile_city_tv_id);
        profileRatingTv = (TextView) rootView.findViewById(R.id.my_profile_rating_tv_id);
        text_offered = (TextView) rootView.findViewById(R.id.my_profile_offered_tv_id);
        text_requested = (TextView) rootView.findViewById(R.id.my_profile_requested_tv_id);

        mobileImage = (ImageView) rootView.findViewById(R.id.my_profile_mobile_img_id);
        mailImage = (ImageView) rootView.findViewById(R.id.my_profile_mail_img_id);
        fbImage = (ImageView) rootView.findViewById(R.id.my_profile_fb_img_id);
        linkedInImage = (ImageView) rootView.findViewById(R.id.my_profile_linkedin_img_id);
        idProofImage = (ImageView) rootView.findViewById(R.id.my_profile_idproof_img_id);

        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            mobileStr = sharedPreferences.getString("mobile", "");

            // A missing key shows empty text, except the offered and requested counts, which show
            // "0".
            profile_name.setText(StmValidations.changeFirstCharToUppercase(sharedPreferences.getString("name", "")));
            profile_mobile.setText(mobileStr);
            profile_email.setText(sharedPreferences.getString("email", ""));
            profile_gender.setText(sharedPreferences.getString("gender", ""));
            profile_occupation.setText(sharedPreferences.getString("occupation", ""));
            profile_city.setText(sharedPreferences.getString("city", ""));
            profileRatingTv.setText(sharedPreferences.getString("rating", ""));
            text_offered.setText(sharedPreferences.getString("offered", "0"));
            text_requested.setText(sharedPreferences.getString("requested", "0"));

            // A missing gender counts as Male, and any other value gets the female placeholder;
            // the placeholder stays until a downloaded photo replaces it.
            if (sharedPreferences.getString("gender", "Male").equalsIgnoreCase("Male")) {
                profile_img.setImageResource(R.mipmap.ic_profile_male_normal);
            } else {
                profile_img.setImageResource(R.mipmap.ic_profile_female_normal);
            }

            // Each badge shows as verified only when its preference is "Yes" (case ignored); a
            // missing key or any other value shows the not-verified icon.
            if (sharedPreferences.getString("mobverified", "No").equalsIgnoreCase("Yes")) {
                mobileImage.setImageResource(R.mipmap.ic_mobile_verified);
            } else {
                mobileImage.setImageResource(R.mipmap.ic_mobile_not_verified);
            }
            if (sharedPreferences.getString("ismailverified", "No").equalsIgnoreCase("Yes")) {
                mailImage.setImageResource(R.mipmap.ic_mail_verified);
            } else {
                mailImage.setImageResource(R.mipmap.ic_mail_not_verified);
            }
            if (sharedPreferences.getString("fbverified", "No").equalsIgnoreCase("Yes")) {
                fbImage.setImageResource(R.mipmap.ic_fb_verified);
            } else {
                fbImage.setImageResource(R.mipmap.ic_fb_not_verified);
            }
            if (sharedPreferences.getString("lnverified", "No").equalsIgnoreCase("Yes")) {
                linkedInImage.setImageResource(R.mipmap.ic_linkedin_verified);
            } else {
                linkedInImage.setImageResource(R.mipmap.ic_linkedin_not_verified);
            }
            if (sharedPreferences.getString("isVerified", "No").equalsIgnoreCase("Yes")) {
                idProofImage.setImageResource(R.mipmap.ic_id_verified);
            } else {
                idProofImage.setImageResource(R.mipmap.ic_id_not_verified);
            }
        }

        View.OnClickListener pickPhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the photo start the same gallery pick, whose result returns to
                // onActivityResult under PROFILE_GALLERY_IMAGE_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, StmValidations.PROFILE_GALLERY_IMAGE_REQUEST_CODE);
            }
        };
        changePhotoBtn.setOnClickListener(pickPhotoListener);
        profile_img.setOnClickListener(pickPhotoListener);

        // Fetches the stored photo now, so the placeholder set above may be replaced when the
        // reply arrives.
        checkProfilePhoto();
    }

    @Override
    public void onResume() {
        super.onResume();
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            // Marks this screen as current each time it comes to the front.
            mEditor.putString("current_fragment", "myprofile");
            mEditor.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for another request code, is ignored.
        if (requestCode == StmValidations.PROFILE_GALLERY_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // Copies the whole image into memory in 1 KB chunks, then encodes it as Base64
                // without line breaks and sends it on; a read failure is only logged and nothing
                // is sent.
                InputStream in = context.getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int read;
                byte[] buff = new byte[1024];
                while ((read = in.read(buff)) != -1) {
                    bytes.write(buff, 0, read);
                }
                in.close();
                sendProfilePhoto(Base64.encodeBytes(bytes.toByteArray()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sends the photo, then shows the one the backend holds here and in the drawer header. */
    public void sendProfilePhoto(String photoStr) throws IOException {
        NetworkStatus networkStatusObj = new NetworkStatus();
        if (!networkStatusObj.getNetworkStatus(context)) {
            displayMyToastMsg("Oops! no internet connection, please check");
            return;
        }
        // The Base64 text goes in the query string, so URLEncoder turns its "+", "/" and "=" into
        // %2B, %2F and %3D.
        String postUrl = "https://www.backend.example//MyServlet?action=sendThruMeUploadProfilePic&userID="
                + mobileStr.replace("+", "%2b") + "&photo=" + URLEncoder.encode(photoStr, "UTF-8");

        new SendPhotoTask(getActivity()) {
            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The upload can finish after the fragment is gone; isAdded guards the view
                // updates and the cast of getActivity to MainActivity.
                if (isAdded()) {
                    checkProfilePhoto();
                    ((MainActivity) getActivity()).checkProfilePhoto();
                }
            }
        }.execute(postUrl);
    }

    public void checkProfilePhoto() {
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(context);
        if (isNetworkAvailable) {
            try {
                String postUrl = "https://www.backend.example//MyServlet?action=sendThruMeProfilePic&userID=" + mobileStr.replace("+", "%2b");

                // Runs off the main thread; onPostExecute hands the reply to
                // SendThruMeDownloadPhotoTaskResult on the main thread.
                new DownloadPhotoTask().execute(postUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the reply body as text; instead of throwing, it turns each failure type into its
     * own short code string, and the result handler treats those strings like any other reply
     * text.
     */
    private class DownloadPhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String response;
            try {
                // downloadContent logs its own IO failures and returns the text read so far, often
                // empty, which the result handler skips.
                response = downloadContent(urls[0]);
            } catch (ConnectException e) {
                isExceptionCame = true;
                response = "400";
            } catch (SocketTimeoutException e) {
                isExceptionCame = true;
                response = "401";
            } catch (IOException e) {
                isExceptionCame = true;
                response = "402";
            } catch (NullPointerException e) {
                isExceptionCame = true;
                response = "404";
            } catch (NumberFormatException e) {
                isExceptionCame = true;
                response = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                response = "403";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            SendThruMeDownloadPhotoTaskResult(result);
        }
    }

    private void SendThruMeDownloadPhotoTaskResult(String res) {
        // Empty text and "null" are skipped silently, and "error" shows a toast. A code string
        // such as "402" is not a JSON object, so parsing throws and is only logged. In each of
        // these cases the current image stays.
        if (res != null) {
            if (res.equals("error")) {
                displayMyToastMsg("May be an internet connection issue, please check");
            } else if ((!res.equals("")) && (!res.equalsIgnoreCase("null"))) {
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    // Only a reply whose result is "true" and that carries a non-empty photo
                    // replaces the image.
                    if ("true".equals(jsonObj.getString("result").trim())) {
                        String photo_str = jsonObj.getString("photo");
                        if (!photo_str.equalsIgnoreCase("")) {
                            StringToBitMap(photo_str);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the Base64 photo, writes the bytes to a fixed file on external storage, then decodes
     * them as an image and shows it round. Bad Base64 or a failed write is logged, and the method
     * returns null without changing the image.
     */
    public Bitmap StringToBitMap(String image) {
        try {
            byte[] imageAsBytes = Base64.decode(image);
            Base64.decodeFileToFile(imageAsBytes, "/storage/emulated/0/profile_stm.jpeg");
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            return getdownloadedbitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap getdownloadedbitmap(Bitmap bitmap) {
        // Draws a filled circle, then paints the photo with SRC_IN so only pixels inside the
        // circle keep it and the rest stays transparent. The circle is centred, with a radius of
        // half the width: for a 200 by 300 photo it has radius 100 at (100, 150), leaving bands
        // above and below clear.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Starts from fully transparent, so everything outside the circle shows through once the
        // photo is masked.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        profile_img.setImageBitmap(output);
        return output;
    }

    private String downloadContent(String myurl) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl);
            conn = (HttpURLConnection) url.openConnection();
            // Reads the body in the platform default charset, 1 KB at a time, until the end of the
            // stream.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("STM", "Error in MyProfile()", e);
        } catch (IOException e) {
            Log.e("STM", "Error in MyProfile()", e);
        } finally {
            // Releases the connection whether the read finished or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tmpStringBuilder.toString();
    }

    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("My Profile");
    }
}
