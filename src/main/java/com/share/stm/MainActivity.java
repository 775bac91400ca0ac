/*
 * Hosts the main drawer screen. It swaps fragments into one container, chosen by drawer items, an
 * intent extra, a stored "action" value and back presses, and shows the stored profile name,
 * email, rating and gender icon in the drawer header. On each resume it fetches the user's flags
 * from the backend with Volley and writes them to default shared preferences. The stored
 * post_feedback and req_feedback values then decide whether a blocking feedback dialog opens; that
 * dialog sends a star rating and an issue bitmask through an AsyncTask. A second AsyncTask
 * downloads the profile photo, which is cropped to a circle for the header. Static fields hold the
 * drawer view and the chat and alert counters, so the static methods can update the badges without
 * an instance.
 */
package com.share.stm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.quantumgraph.sdk.QG;
import com.share.camera.Base64;
import com.share.fragment.HomeDummyFragment;
import com.share.fragment.HomeFragment;
import com.share.fragment.MyProfileFragment;
import com.share.fragment.NotificationsFragment;
import com.share.fragment.PostsHistoryFragment;
import com.share.fragment.RequestsHistoryFragment;
import com.share.fragment.SeekerFragment;
import com.share.fragment.SeekersListFragment;
import com.share.fragment.SenderFragment;
import com.share.fragment.SupportFragment;
import com.share.validation.ErrorProcessTask;
import com.share.validation.StmValidations;

import java.io.File;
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

import org.json.JSONObject;

/**
 * Implements the drawer listener itself; onCreate registers this activity on the NavigationView,
 * so onNavigationItemSelected below receives every drawer tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Stored mobile number with each plus sign turned into %2b, filled in onCreate and sent as
     * userID (and senderMob) in every backend URL built here; it stays empty until onCreate reads
     * preferences.
     */
    String mobileNumberStr = "";
    ImageView profileImgView;
    TextView profileNameTv, profileEmailTv, profileRatingTv;
    LinearLayout navigationProfileLyt;
    /**
     * Shared by both AsyncTask classes: either one sets it when its doInBackground catches an
     * exception. Only SendThruMefeedbackTask.onPostExecute reads it and clears it.
     */
    boolean isExceptionCame = false;

    /*..............  Feedback popup ................*/
    CallbackManager callbackManager;
    DrawerLayout drawer;
    /**
     * Unread chat count shown as the chat drawer item's badge on each resume. It is static so
     * getMsgCount and setMsgCount work without an instance, and it is zeroed when the chat screen
     * is opened from the drawer.
     */
    private static int msgCount = 0;
    /**
     * Notification count drawn onto the toolbar bell icon by buildCounterDrawable and setAlertCnt;
     * tapping the bell sets it back to 0.
     */
    static int alertCnt = 0;
    /**
     * Static so setNavItemCount can reach the drawer menu; assigned in onCreate and cleared in
     * onDestroy only while it still belongs to this activity.
     */
    public static NavigationView navigationView;
    /**
     * The feedback dialog built by popupFeedbackForm; dismissed in onPause and again whenever a
     * submission result arrives.
     */
    AlertDialog popupDialog;
    /**
     * Raw post_feedback and req_feedback preference values. Each is either a plain status or
     * "status,tempId,orderId", and checkForFeedbackValues parses it.
     */
    String reqFeedbackStr = "No", postFeedbackStr = "No";
    TextView journeyDateTv, titleTextView;
    ImageView rating_1, rating_2, rating_3, rating_4, rating_5;
    TextView lateArrivalTv, vehicleNotcleanTv, issuesWithAppTv, inconvientRouteTv, paymentIssuesTv, behaviourTv;
    EditText commentsEt;
    Button submitBtn;
    /**
     * Bitmask of the six issue buttons, using the bit values 1, 2, 4, 8, 16 and 32. Each tap XORs
     * its own bit, so a second tap clears it again; the mask is sent as subCategory.
     */
    int subRating = 0;
    /**
     * Star rating as text. It stays "0" until a star is tapped, and the submit button refuses "0".
     */
    String ratingStr = "0";
    /**
     * Temp and order ids parsed from the post and request feedback strings. reqTypeStr on the next
     * line says which form is open ("post" or "request"), which pair of ids the submit URL carries
     * and which preference key is marked done.
     */
    String feedback_tempId = "", reqfeedback_tempId = "";
    String feedback_orderId = "", reqfeedback_orderId = "", reqTypeStr = "";
    /**
     * Count label inside the view that buildCounterDrawable renders. setAlertCnt dereferences it,
     * so buildCounterDrawable must have run first.
     */
    static TextView alertsCountTv;
    /**
     * Lets the submit button mark the open form done in preferences only once per activity
     * instance; later submits just send the request.
     */
    boolean giveFeedback = true;
    private QG qg;
    /**
     * Created on the first getDynamicValues call and reused on later resumes; stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the toolbar, the drawer and the header from preferences, then opens the fragment
     * named by the launch intent's "action" extra and starts the profile photo download.
     * startFragment needs the container inflated by setContentView, so that call must stay first.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Typeface.createFromAsset( getAssets(), "fonts/fontawesome-webfont.ttf" );


        /***********  Facebook call back *********/
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();


        //Initialization of QuantumGraph SDK
        QG.initializeSdk(
                this.getApplication(),
                "YOUR_QG_APP_ID", //QuantumGraph app secret
                "YOUR_FCM_SENDER_ID" // FCM sender id
        );



        drawer = findViewById(R.id.drawer_layout);
        // Opening or closing the drawer also hides the soft keyboard when an EditText has focus.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                hideKeyBoardIfOpened();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                hideKeyBoardIfOpened();
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // All header widgets are looked up in header index 0, the only header this activity reads.
        navigationProfileLyt = navigationView.getHeaderView(0).findViewById(R.id.navigation_profile_llyt_id);
        profileImgView = navigationView.getHeaderView(0).findViewById(R.id.profile_pic_img_id);
        profileNameTv = (TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_name_tv_id);
        profileEmailTv = (TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_email_tv_id);
        profileRatingTv = (TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_rating_tv_id);

        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if(settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            profileNameTv.setText(StmValidations.changeFirstCharToUppercase(sharedPreferences.getString("name","")));
            profileEmailTv.setText(sharedPreferences.getString("email",""));

            // Trims trailing zeros after the decimal point: "4.0" and "4.00" both become "4".
            // "4.05" contains ".0" and passes the check, but the regex needs only zeros up to the
            // end, so it stays "4.05".
            if(sharedPreferences.getString("rating","").contains(".00") || sharedPreferences.getString("rating","").contains(".0")){
                profileRatingTv.setText(sharedPreferences.getString("rating","").replaceAll("\\.0+$", ""));
            }
            else{
                profileRatingTv.setText(sharedPreferences.getString("rating",""));
            }

            // A plus in a query string is decoded as a space on the server side, so each plus is
            // sent as %2b to keep a leading plus in the number.
            mobileNumberStr = sharedPreferences.getString("mobile","").replace("+","%2b");
            // Gender defaults to Male when it is missing; any stored value other than Male
            // (ignoring case) shows the female icon.
            if(sharedPreferences.getString("gender","Male").equalsIgnoreCase("Male")){
                profileImgView.setImageResource(R.mipmap.ic_profile_male_normal);
            }
            else{
                profileImgView.setImageResource(R.mipmap.ic_profile_female_normal);
            }

        }

        // Tapping the header row or the photo opens the profile fragment and closes the drawer;
        // unlike the drawer items, this replace adds no back stack entry.
        navigationProfileLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getSupportFragmentManager();
                MyProfileFragment profileFragment = new MyProfileFragment();
                FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
                gmFrag.replace(R.id.containerView,profileFragment);
                gmFrag.commit();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });


        profileImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getSupportFragmentManager();
                MyProfileFragment profileFragment = new MyProfileFragment();
                FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
                gmFrag.replace(R.id.containerView,profileFragment);
                gmFrag.commit();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // With no extras, action stays -1 and startFragment shows HomeDummyFragment. With extras
        // but no "action" key, getInt returns 0, so the posts history opens.
        Bundle b = getIntent().getExtras();
        int action = -1;
        if(b != null)
            action = b.getInt("action");

        startFragment(action);

        // The photo request needs mobileNumberStr, which is filled from preferences earlier in
        // this method.
        checkProfilePhoto();

        hideKeyBoardIfOpened();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The bell icon is a bitmap rendered from a layout with the current alertCnt, so it shows
        // the count as it was when the menu was built.
        menu.findItem(R.id.action_notification).setIcon(buildCounterDrawable(R.drawable.ic_notification));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean retValue;
        // Tapping the bell clears alertCnt and opens the notifications fragment with a back stack
        // entry.
        if (id == R.id.action_notification) {
            alertCnt = 0;
            FragmentManager mFragmentManager = getSupportFragmentManager();
            NotificationsFragment notificationFrag = new NotificationsFragment();
            FragmentTransaction notificationTransaction = mFragmentManager.beginTransaction();
            notificationTransaction.replace(R.id.containerView, notificationFrag);
            notificationTransaction.addToBackStack(null);
            notificationTransaction.commit();

            retValue = true;
        }
        else{
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        FragmentManager mFragmentManager = getSupportFragmentManager();

        // The two history screens, the seeker and sender screens and contact-us each replace the
        // container and add a support back stack entry.
        switch (id){
            case R.id.stm_nav_my_posts :
                PostsHistoryFragment postHistoryFragment = new PostsHistoryFragment();
                FragmentTransaction postTransaction = mFragmentManager.beginTransaction();
                postTransaction.replace(R.id.containerView, postHistoryFragment);
                postTransaction.addToBackStack(null);
                postTransaction.commit();
                break;

            case R.id.stm_nav_my_requests :
                RequestsHistoryFragment requestsHistoryFragment = new RequestsHistoryFragment();
                FragmentTransaction requestTransaction = mFragmentManager.beginTransaction();
                requestTransaction.replace(R.id.containerView, requestsHistoryFragment);
                requestTransaction.addToBackStack(null);
                requestTransaction.commit();
                break;

            case R.id.stm_nav_seeker :
                SeekerFragment seekerFragment = new SeekerFragment();
                FragmentTransaction seekerTransaction = mFragmentManager.beginTransaction();
                seekerTransaction.replace(R.id.containerView, seekerFragment);
                seekerTransaction.addToBackStack(null);
                seekerTransaction.commit();
                break;

            case R.id.stm_nav_sender :
                SenderFragment senderFragment = new SenderFragment();
                FragmentTransaction senderTransaction = mFragmentManager.beginTransaction();
                senderTransaction.replace(R.id.containerView, senderFragment);
                senderTransaction.addToBackStack(null);
                senderTransaction.commit();
                break;

            case R.id.stm_nav_chat :

                // Start activity
                Intent intent = new Intent(this, ConversationActivity.class);
                startActivity(intent);

                // Opening chat clears both the badge and the static counter; otherwise onResume
                // would redraw the old count from msgCount.
                setNavItemCount(R.id.stm_nav_chat, 0);
                msgCount = 0;
                break;

            case R.id.stm_nav_how_it_works :

                // Sets the first-time-launch flag through PrefManager before starting
                // HowItWorksActivity with fromWhere set to "main".
                PrefManager prefManager = new PrefManager(getApplicationContext());
                prefManager.setFirstTimeLaunch(true);

                Intent howItWorksIntent = new Intent(this, HowItWorksActivity.class);
                howItWorksIntent.putExtra("fromWhere","main");
                startActivity(howItWorksIntent);
                break;

            case R.id.stm_nav_share :

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "I am using SendThruMe app, we can Earn while Travelling. download link https://play.google.com/store/apps/details?id=com.share.stm";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Travel & Earn with SendThruMe APP");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // Shares through a chooser with request code 1984. onActivityResult only forwards
                // to the superclass, so the result is not used here.
                startActivityForResult(Intent.createChooser(sharingIntent, "Share via"), 1984);
                break;

            case R.id.stm_nav_rate_us :
                // Rate-us dialog: the "liked" row opens the app's store page through a market URI
                // and then dismisses; the other row only dismisses. The dialog is final so the
                // click listeners can capture it.
                final android.support.v7.app.AlertDialog dialog;
                LayoutInflater li_2 = LayoutInflater.from(this);
                View promptsView_2 = li_2.inflate(R.layout.rateus_popup, null);
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder_2 = new android.support.v7.app.AlertDialog.Builder(this);
                alertDialogBuilder_2.setView(promptsView_2);
                dialog = alertDialogBuilder_2.create();
                dialog.show();

                RelativeLayout likedRLyt = promptsView_2.findViewById(R.id.liked_it_rlyt_id);
                RelativeLayout dontLikeRLyt = promptsView_2.findViewById(R.id.donot_like_rlyt_id);

                likedRLyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.share.stm"));
                        startActivity(rateIntent);

                        dialog.dismiss();
                    }
                });

                dontLikeRLyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.stm_nav_contact_us :
                SupportFragment supportFragment = new SupportFragment();
                FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
                gmFrag.replace(R.id.containerView,supportFragment);
                gmFrag.addToBackStack(null);
                gmFrag.commit();
                break;

            // Sign-out sets the login flag to false with a synchronous commit. It then starts
            // LoginActivity in a new task with CLEAR_TOP and NO_HISTORY and finishes this
            // activity.
            case R.id.stm_nav_sign_out :

                File settingsFile = new File("/data/data/com.three60.ride/sharedprefs/userData.xml");
                if(settingsFile != null) {

                    SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor mEditor = mSharedPref.edit();
                    mEditor.putBoolean("login", false);
                    mEditor.commit();
                }

                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.putExtra("where","normal");
                startActivity(loginIntent);
                finish();

                break;
        }

        // Every item closes the drawer afterwards, and returning true marks the tapped item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches the QuantumGraph SDK instance on each start and reports the start to it.
        qg = QG.getInstance(getApplicationContext());
        qg.onStart();
    }

    /**
     * Runs on every return to the screen. It reopens a fragment if preferences hold an "action"
     * other than -1, refreshes the dynamic values (which can open the feedback dialog), and
     * redraws the chat badge from msgCount.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int action = -1;
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if(settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Unlike the intent extra in onCreate, this value lives in preferences, so the same
            // fragment is reopened on every resume until the stored value changes.
            action = sharedPreferences.getInt("action", -1);
        }

        getDynamicValues();

        if(action != -1){
            startFragment(action);
        }

        setNavItemCount(R.id.stm_nav_chat, msgCount);
        AppEventsLogger.activateApp(this);
        hideKeyBoardIfOpened();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the dialog here keeps its window from outliving the paused activity. On the
        // next resume, getDynamicValues fetches fresh flags and can open the dialog again if
        // feedback is still pending.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        AppEventsLogger.deactivateApp(this);
        hideKeyBoardIfOpened();
    }


    @Override
    protected void onDestroy() {
        // Static fields outlive the activity, so each is cleared only if it still points at this
        // instance's views; a newer MainActivity that has already replaced them keeps its own.
        if (requestQueue != null) requestQueue.stop();
        if (navigationView == findViewById(R.id.nav_view)) navigationView = null;
        if (alertsCountTv != null && alertsCountTv.getContext() == this) alertsCountTv = null;
        super.onDestroy();
    }


    /**
     * Acts only when the focused view is an EditText. HIDE_NOT_ALWAYS leaves the keyboard up if it
     * was shown with SHOW_FORCED.
     */
    public void hideKeyBoardIfOpened(){
        if (getCurrentFocus() != null && (getCurrentFocus() instanceof EditText)){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Offline, nothing is requested and no message is shown. Online, DownloadPhotoTask fetches the
     * photo response for this user.
     */
    public void checkProfilePhoto() {

        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(MainActivity.this);
        if (isNetworkAvailable) {
            try {
                String postUrl = "https://www.backend.example//MyServlet?action=sendThruMeProfilePic&" +
                        "userID="+mobileNumberStr.replace("+","%2b");


                DownloadPhotoTask downloadMyProfileTaskObj = new DownloadPhotoTask();
                downloadMyProfileTaskObj.execute(postUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the photo response off the main thread. onPostExecute then passes the text to
     * Three60RideDownloadPhotoTaskResult on the main thread.
     */
    private class DownloadPhotoTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... addr) {
            String status;
            try {
                // Each exception type maps to its own status string and sets isExceptionCame.
                // Those strings are not JSON objects, so the result handler's parse throws and
                // only prints a stack trace.
                status = downloadContent(addr[0]);
            }catch(ConnectException c){
                isExceptionCame = true;
                status = "400";
            }
            catch(SocketTimeoutException s){
                isExceptionCame = true;
                status = "401";
            }catch(IOException e){
                isExceptionCame = true;
                status = "402";
            }catch(NullPointerException n){
                isExceptionCame = true;
                status = "404";
            }catch(NumberFormatException fe){
                isExceptionCame = true;
                status = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                status = "403";
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            Three60RideDownloadPhotoTaskResult(result);
        }
    }

    /**
     * Shows a toast for "error", ignores "" and "null", and parses anything else as JSON. Only a
     * result of "true" with a non-empty photo changes the header image.
     */
    private void Three60RideDownloadPhotoTaskResult(String res){
        if(res != null){
            if (res.equals("error")) {
                displayMyToastMsg("May be an internet connection issue, please check");
            }
            else if(!res.equals("") && !res.equalsIgnoreCase("null")) {
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    if ("true".equals(jsonObj.getString("result").trim())) {

                        // The value is discarded, but getString throws when userID is absent; the
                        // catch below then skips the photo.
                        jsonObj.getString("userID");
                        final String photo_str = jsonObj.getString("photo");

                        hideKeyboardIfOpened();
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
     * Decodes the Base64 text, writes the bytes to a fixed file on external storage, then decodes
     * the same bytes into a bitmap and passes it to getdownloadedbitmap for the header.
     */
    public Bitmap StringToBitMap(String image){
        try{
            byte[] imageAsBytes = Base64.decode( image);

            Base64.decodeFileToFile(imageAsBytes, "/storage/emulated/0/profile_stm.jpeg");

            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

            getdownloadedbitmap(bitmap);

        }catch(IOException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Crops the bitmap to a circle. A disc is drawn on a transparent canvas of the same size, and
     * SRC_IN then keeps the photo only where the disc is. For a 200x200 photo the disc has centre
     * (100,100) and radius 100, so the four corners end up transparent. The result is also set on
     * profileImgView.
     */
    public Bitmap getdownloadedbitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap
                .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        final Paint paint = new Paint();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        final Rect rect = new Rect(0, 0,  width, height);

        paint.setAntiAlias(true);
        // The canvas starts fully transparent because SRC_IN keeps source pixels only where the
        // destination already has alpha, which here means only inside the drawn disc.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2,
                bitmap.getWidth()/2, paint);
        // The transfer mode is set after the disc is drawn, so the disc itself is painted normally
        // and only the photo is masked.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        profileImgView.setImageBitmap(output);

        return output;
    }

    /**
     * Reads the whole response body in 1024-char chunks. Malformed URLs and I/O failures are
     * logged and not rethrown, so the caller gets whatever was read so far (often "") instead of
     * an exception. The connection is disconnected in finally in every case.
     */
    private String downloadContent(String myurl) throws IOException {

        HttpURLConnection conn = null;
        StringBuilder tmpStringBuilder = new StringBuilder();
        try {
            URL url = new URL(myurl.toString());
            conn = (HttpURLConnection)url.openConnection();

            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Read the contents of the page.
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                tmpStringBuilder.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("360RIDE", "Error in MyProile()", e);
        } catch (IOException e) {
            Log.e("360RIDE", "Error in MyProile()", e);
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }

        return tmpStringBuilder.toString();
    }

    public void hideKeyboardIfOpened(){
        if (getCurrentFocus() != null && (getCurrentFocus() instanceof EditText)){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Long toast, centred both horizontally and vertically.
     */
    public void displayMyToastMsg(String msgStr){
        Toast toast = Toast.makeText(MainActivity.this, msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open drawer. Otherwise, when the framework back stack count is zero,
     * the stored current_fragment name picks the screen to show; any unmatched name, including the
     * "UNKNOWN" default, asks whether to leave the app.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            int count = getFragmentManager().getBackStackEntryCount();
            if(count == 0){
                File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                if(settingsFile != null) {

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor mEditor = sharedPreferences.edit();

                    // myprofile and support go to HomeFragment, sender_profile goes to the posts
                    // history, and the three seeker or courier names go to the requests history.
                    // Each case first rewrites current_fragment to the target's name and commits
                    // it.
                    switch (sharedPreferences.getString("current_fragment","UNKNOWN")){
                        case "myprofile" :
                        case "support" :

                            mEditor.putString("current_fragment","home_fragment");
                            mEditor.commit();

                            FragmentManager mFragmentManager = getSupportFragmentManager();
                            HomeFragment homeFragment = new HomeFragment();
                            FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
                            gmFrag.replace(R.id.containerView,homeFragment);
                            gmFrag.addToBackStack(null);
                            gmFrag.commit();
                            break;
                        case "sender_profile" :

                            mEditor.putString("current_fragment","posts_history");
                            mEditor.commit();

                            PostsHistoryFragment postHistoryFragment = new PostsHistoryFragment();
                            FragmentTransaction postTransaction = getSupportFragmentManager().beginTransaction();
                            postTransaction.replace(R.id.containerView, postHistoryFragment);
                            postTransaction.addToBackStack(null);
                            postTransaction.commit();
                            break;

                        case "seeker_profile" :
                        case "seeker_profile_frm_history" :
                        case "courier_details_fragment" :

                            mEditor.putString("current_fragment","requests_history");
                            mEditor.commit();

                            RequestsHistoryFragment reqHistoryFragment = new RequestsHistoryFragment();
                            FragmentTransaction reqHistoryTransaction = getSupportFragmentManager().beginTransaction();
                            reqHistoryTransaction.replace(R.id.containerView, reqHistoryFragment);
                            reqHistoryTransaction.addToBackStack(null);
                            reqHistoryTransaction.commit();
                            break;

                        // Rebuilds the search results from the last search values kept in
                        // preferences. "type" is set to onBackKeyPress, and tmpId falls back to
                        // "UNKNOWN" when it is missing.
                        case "seeker_profile_frm_search" :

                            Bundle bundle = new Bundle();
                            bundle.putString("type","onBackKeyPress");
                            bundle.putString("tmpId",sharedPreferences.getString("tmpId","UNKNOWN"));
                            bundle.putString("startpoint",sharedPreferences.getString("startpoint",""));
                            bundle.putString("endpoint",sharedPreferences.getString("endpoint",""));
                            bundle.putString("wtupto",sharedPreferences.getString("wtupto",""));
                            bundle.putString("startdate",sharedPreferences.getString("startdate",""));
                            bundle.putString("enddate",sharedPreferences.getString("enddate",""));
                            bundle.putString("weightUnit",sharedPreferences.getString("weightUnit",""));
                            bundle.putInt("goods",sharedPreferences.getInt("goods",0));
                            bundle.putString("meetPtStr",sharedPreferences.getString("meetPtStr",""));
                            bundle.putString("note",sharedPreferences.getString("note",""));


                            SeekersListFragment seekersListFragment = new SeekersListFragment();
                            seekersListFragment.setArguments(bundle);
                            FragmentTransaction seekerListTransaction = getSupportFragmentManager().beginTransaction();
                            seekerListTransaction.replace(R.id.containerView, seekersListFragment);
                            seekerListTransaction.addToBackStack(null);
                            seekerListTransaction.commit();
                            break;

                        default:

                            /*********		Pop up dialog box		************/
                            final android.support.v7.app.AlertDialog dialog;
                            LayoutInflater li_2 = LayoutInflater.from(this);
                            View promptsView_2 = li_2.inflate(R.layout.exit_confirm_popup, null);
                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder_2 = new android.support.v7.app.AlertDialog.Builder(this);
                            alertDialogBuilder_2.setView(promptsView_2);
                            dialog = alertDialogBuilder_2.create();
                            dialog.show();

                            Button yesBtn = promptsView_2.findViewById(R.id.yes_btn_id);
                            Button cancelBtn = promptsView_2.findViewById(R.id.cancel_btn_id);


                            yesBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // "Yes" sends the app to the home screen instead of finishing,
                                    // so this activity stays alive in the background.
                                    minimizeApp();
                                }
                            });

                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            break;
                    }
                }
            }
        }

    }

    /**
     * Needs navigationView from onCreate and a TextView action view on the menu item. A count of 0
     * or less clears the badge text; 3 shows "3".
     */
    private static void setNavItemCount(@IdRes int itemId, int count) {
        TextView view = (TextView) navigationView.getMenu().findItem(itemId).getActionView();
        view.setText(count > 0 ? String.valueOf(count) : null);
    }

    public static int getMsgCount(){
        return msgCount;
    }

    public static void setMsgCount(int count){
        msgCount = count;
    }

    /**
     * Starts the launcher home screen in a new task, which moves this app to the background.
     */
    public void minimizeApp(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Reads both feedback strings from preferences, which dynamicValuesTaskResult has just
     * written, and opens the dialog for the first form whose status is "No". Both statuses default
     * to "Yes", so a missing key or a string without commas opens nothing.
     */
    public void checkForFeedbackValues(){

        String postfeedback_status = "Yes", reqfeedback_status = "Yes";
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if(settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            postFeedbackStr = sharedPreferences.getString("post_feedback","Yes");
            reqFeedbackStr = sharedPreferences.getString("req_feedback","Yes");
        }

        // Example: "No,T1,O9" splits into three parts, giving status No, temp id T1 and order id
        // O9. "No,T1" has only two parts and counts as Yes, so no dialog opens for it.
        if(postFeedbackStr.contains(",")){
            String[] postfeedback_str = postFeedbackStr.split(",");

            if(postfeedback_str.length > 2) {
                postfeedback_status = postfeedback_str[0];
                feedback_tempId = postfeedback_str[1];
                feedback_orderId = postfeedback_str[2];
            }
            else{
                postfeedback_status = "Yes";
            }
        }

        if(reqFeedbackStr.contains(",")){
            String[] reqfeedback_str = reqFeedbackStr.split(",");

            if(reqfeedback_str.length > 2) {
                reqfeedback_status = reqfeedback_str[0];
                reqfeedback_tempId = reqfeedback_str[1];
                reqfeedback_orderId = reqfeedback_str[2];
            }
            else{
                reqfeedback_status = "Yes";
            }
        }


        // Post feedback is checked first; the request form opens only when post feedback isn't
        // pending, so at most one dialog opens per call.
        if(postfeedback_status.equalsIgnoreCase("No")){
            popupFeedbackForm("post");
        }
        else if(reqfeedback_status.equalsIgnoreCase("No")){
            popupFeedbackForm("request");
        }
    }

    /**
     * Builds the non-cancelable feedback dialog and wires its controls. reqTypeStr is stored so
     * the submit listener later picks the matching ids and preference key. The shared
     * StmValidations.isDynamicValueReceived flag is cleared first.
     */
    public void popupFeedbackForm(String reqTypeStr){
        StmValidations.isDynamicValueReceived = false;
        this.reqTypeStr = reqTypeStr;

        View promptsView = LayoutInflater.from(MainActivity.this).inflate(R.layout.popup_feedback, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setView(promptsView);
        popupDialog = alertDialogBuilder.create();

        // Neither Back nor an outside tap closes the dialog; only a submission result or onPause
        // dismisses it.
        popupDialog.setCancelable(false);
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.show();

        journeyDateTv = promptsView.findViewById(R.id.feedback_journey_date_tv_id);
        titleTextView = promptsView.findViewById(R.id.rate_your_ride_title_id);

        rating_1 = promptsView.findViewById(R.id.ride_rating_1_id);
        rating_2 = promptsView.findViewById(R.id.ride_rating_2_id);
        rating_3 = promptsView.findViewById(R.id.ride_rating_3_id);
        rating_4 = promptsView.findViewById(R.id.ride_rating_4_id);
        rating_5 = promptsView.findViewById(R.id.ride_rating_5_id);

        lateArrivalTv = promptsView.findViewById(R.id.late_arrival_id);
        vehicleNotcleanTv = promptsView.findViewById(R.id.vehicle_notclean_id);
        issuesWithAppTv = promptsView.findViewById(R.id.issues_with_app_id);
        inconvientRouteTv = promptsView.findViewById(R.id.inconvient_route_id);
        paymentIssuesTv = promptsView.findViewById(R.id.payment_id);
        behaviourTv = promptsView.findViewById(R.id.behave_id);
        commentsEt = promptsView.findViewById(R.id.feedback_comments_et_id);

        submitBtn = (Button) promptsView.findViewById(R.id.btn_submit);

        // Each issue button toggles its own bit in subRating and then repaints itself from that
        // bit.
        lateArrivalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 1;  // 1 => 00001

                setTextViewBackGround(lateArrivalTv,1);
            }
        });

        vehicleNotcleanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 2;  // 2 => 00010
                setTextViewBackGround(vehicleNotcleanTv,2);
            }
        });

        issuesWithAppTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 4;  // 4 => 00100
                setTextViewBackGround(issuesWithAppTv,4);
            }
        });

        inconvientRouteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 8;  // 8 => 01000
                setTextViewBackGround(inconvientRouteTv,8);
            }
        });

        paymentIssuesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 16;  // 16 => 10000
                setTextViewBackGround(paymentIssuesTv,16);
            }
        });


        behaviourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRating = subRating ^ 32;  // 32 => 100000
                setTextViewBackGround(behaviourTv,32);
            }
        });

        // Each star sets ratingStr to its number and fills the stars up to and including itself.
        rating_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "1";
                setRating1();
            }
        });

        rating_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "2";
                setRating2();
            }
        });

        rating_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "3";
                setRating3();
            }
        });

        rating_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "4";
                setRating4();
            }
        });

        rating_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingStr = "5";
                setRating5();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks, in order, the network, that a rating was chosen, and, for ratings below
                // 5, that at least one issue is marked. Rating "3" with subRating 0 stops at the
                // "what didn't work" toast; rating "5" can be sent with no issues.
                hideKeyBoardIfOpened();

                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj.getNetworkStatus(MainActivity.this);

                if(!isNetworkAvail){
                    displayMyToastMsg("Oops! no internet connection, please check");
                }
                else if(ratingStr.equalsIgnoreCase("0")){
                    displayMyToastMsg("Please select rating");
                }
                else if(Integer.parseInt(ratingStr) < 5 && subRating == 0){
                    displayMyToastMsg("Please let us know what didn't work?");
                }
                else{
                    // Dollar signs are removed and the text is trimmed before
                    // RegisterActivity.encodeParam. When the task starts, any spaces left in the
                    // URL become %20.
                    String commentsStr = "" + commentsEt.getText().toString();


                    NetworkStatus networkStatClassObj = new NetworkStatus();
                    boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
                    if (isNetworkAvailable) {
                        String postReceiverUrl = "";

                        // The two URLs differ only in which temp and order ids they carry.
                        if (reqTypeStr.equalsIgnoreCase("post")) {
                            postReceiverUrl = "https://www.backend.example//MyServlet?action=sendThruMeSeekerAndSenderFeedback" +
                                    "&userID=" + mobileNumberStr.replace("+","%2b") +
                                    "&overAllRating="+ratingStr +
                                    "&tmpID="+feedback_tempId +
                                    "&orderID=" + feedback_orderId +
                                    "&comments=" + RegisterActivity.encodeParam(commentsStr.trim().replace("$","")) +
                                    "&senderMob=" + mobileNumberStr.replace("+","%2b") +
                                    "&reqType=" + reqTypeStr +
                                    "&subCategory=" + subRating;
                        } else {
                            postReceiverUrl = "https://www.backend.example//MyServlet?action=sendThruMeSeekerAndSenderFeedback" +
                                    "&userID=" + mobileNumberStr.replace("+","%2b") +
                                    "&overAllRating=" + ratingStr +
                                    "&tmpID=" + reqfeedback_tempId +
                                    "&orderID=" + reqfeedback_orderId +
                                    "&comments=" + RegisterActivity.encodeParam(commentsStr.trim().replace("$","")) +
                                    "&senderMob=" + mobileNumberStr.replace("+","%2b") +
                                    "&reqType=" + reqTypeStr +
                                    "&subCategory=" + subRating;
                        }

                        SendThruMefeedbackTask saveFeedbackTaskObj = new SendThruMefeedbackTask();
                        saveFeedbackTaskObj.execute(postReceiverUrl.replace(" ", "%20"));


                        // Marks the open form done locally before the server replies, once per
                        // activity instance. The success handler writes the same value again when
                        // the reply arrives.
                        if (giveFeedback) {

                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                            if (sharedPreferences != null) {
                                try {
                                    SharedPreferences.Editor mEditor = sharedPreferences.edit();
                                    // The "post" set in checkForFeedbackValues matches "Post" here
                                    // because the comparison ignores case.
                                    if (reqTypeStr.equalsIgnoreCase("Post")) {
                                        mEditor.putString("post_feedback", "Yes");
                                    } else {
                                        mEditor.putString("req_feedback", "Yes");
                                    }
                                    mEditor.commit();
                                } catch (Exception e) {
                                    Throwable stack = new Throwable().fillInStackTrace();
                                    stack.getStackTrace();
                                }
                            }

                            giveFeedback = false;
                        }
                    }
                    else {
                        displayMyToastMsg("No internet connection, please check");
                    }
                }

            }
        });
    }

    /**
     * setRating1 to setRating5 give stars 1 to n the filled icon and reset the rest to the outline
     * icon, so choosing 2 after 4 empties stars 3 and 4 again.
     */
    public void setRating1(){
        rating_1.setImageResource(R.mipmap.menu_rate_us_b);
        rating_2.setImageResource(R.mipmap.ic_feed_back_star);
        rating_3.setImageResource(R.mipmap.ic_feed_back_star);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating2(){
        rating_1.setImageResource(R.mipmap.menu_rate_us_b);
        rating_2.setImageResource(R.mipmap.menu_rate_us_b);
        rating_3.setImageResource(R.mipmap.ic_feed_back_star);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating3(){
        rating_1.setImageResource(R.mipmap.menu_rate_us_b);
        rating_2.setImageResource(R.mipmap.menu_rate_us_b);
        rating_3.setImageResource(R.mipmap.menu_rate_us_b);
        rating_4.setImageResource(R.mipmap.ic_feed_back_star);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating4(){
        rating_1.setImageResource(R.mipmap.menu_rate_us_b);
        rating_2.setImageResource(R.mipmap.menu_rate_us_b);
        rating_3.setImageResource(R.mipmap.menu_rate_us_b);
        rating_4.setImageResource(R.mipmap.menu_rate_us_b);
        rating_5.setImageResource(R.mipmap.ic_feed_back_star);
    }

    public void setRating5(){
        rating_1.setImageResource(R.mipmap.menu_rate_us_b);
        rating_2.setImageResource(R.mipmap.menu_rate_us_b);
        rating_3.setImageResource(R.mipmap.menu_rate_us_b);
        rating_4.setImageResource(R.mipmap.menu_rate_us_b);
        rating_5.setImageResource(R.mipmap.menu_rate_us_b);
    }

    /**
     * Reads the stream as UTF-8 until end of stream. length is only the chunk size for each read,
     * not a limit on the result, and it must be positive for the loop to advance.
     */
    public String convertInputStreamToString(InputStream stream, int length) throws IOException,
            UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[length];
        StringBuilder content = new StringBuilder();
        for (int n; (n = reader.read(buffer)) != -1; ) content.append(buffer, 0, n);
        return content.toString();
    }

    /**
     * Sends the feedback URL behind a non-cancelable progress dialog. The response text reaches
     * SendThruMeSendFeedbackTaskResult only when no exception was flagged.
     */
    private class SendThruMefeedbackTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Please wait ...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... addr) {

            String status;
            try {
                status = downloadContent(addr[0]);
            }catch(ConnectException c){
                isExceptionCame = true;
                status = "400";
            }
            catch(SocketTimeoutException s){
                isExceptionCame = true;
                status = "401";
            }catch(IOException e){
                isExceptionCame = true;
                status = "402";
            }catch(NullPointerException n){
                isExceptionCame = true;
                status = "404";
            }catch(NumberFormatException fe){
                isExceptionCame = true;
                status = "405";
            } catch (Exception e) {
                isExceptionCame = true;
                status = "403";
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {

            // On a flagged exception the flag is cleared and only the progress dialog closes; the
            // feedback dialog stays open for another try.
            if (isExceptionCame) {
                isExceptionCame = false;
                dialog.dismiss();

            } else {

                dialog.dismiss();
                SendThruMeSendFeedbackTaskResult(result);
            }

        }
    }

    /**
     * Closes the feedback dialog first, whatever the outcome. "error" gives a connection toast.
     * null, "" or "null" gives the timeout text through checkAndDisplayNetworkInfo. Anything else
     * is parsed, and its result and reason pick the message.
     */
    private void SendThruMeSendFeedbackTaskResult(String res){
        popupDialog.dismiss();
        if(res != null){
            if (res.equals("error")) {
                displayMyToastMsg("There is an issue with the internet");
            }
            else if(res.equals("") || res.equals("null")) {
                checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
            }
            else {
                try {
                    JSONObject jsonObj = new JSONObject(res);

                    // Success marks the open form done in preferences, thanks the user and clears
                    // the comment box.
                    if ("true".equals(jsonObj.getString("result").trim())) {

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                        if (sharedPreferences != null) {
                            try {
                                SharedPreferences.Editor mEditor = sharedPreferences.edit();
                                if (reqTypeStr.equalsIgnoreCase("Post")) {
                                    mEditor.putString("post_feedback", "Yes");
                                } else {
                                    mEditor.putString("req_feedback", "Yes");
                                }
                                mEditor.commit();
                            } catch (Exception e) {
                                Throwable stack = new Throwable().fillInStackTrace();
                                stack.getStackTrace();
                            }
                        }

                        displayMyToastMsg("Thank you for sharing your feedback!");
                        commentsEt.setText("");

                    }
                    else if ("false".equals(jsonObj.getString("result").trim())) {

                        // Reasons are compared ignoring case; any reason not listed gets the
                        // generic "try later" message.
                        if (jsonObj.getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
                            displayMyToastMsg("Booking id not found");
                        } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")) {
                            displayMyToastMsg("Invalid user id or password");
                        }
                        else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID USER")) {
                            displayMyToastMsg("Not a valid user, please try again");
                        }
                        else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                            displayMyToastMsg("Facing issues, please try again!");
                        }
                        else if (jsonObj.getString("reason").equalsIgnoreCase("NOT VERIFIED")) {
                            displayMyToastMsg("Your are not a verified your");
                        }
                        else {
                            displayMyToastMsg("Oops! your request not processed, please try later!");
                        }

                    } else {
                        displayMyToastMsg("Facing issues, please try again!");
                    }

                } catch (Exception ex) {
                    // A parse failure or a missing key ends up here and shows the customer-support
                    // text, or the no-internet text when offline.
                    Log.e("STM", " Exception : " + ex);
                    ex.printStackTrace();
                    Throwable stack = new Throwable().fillInStackTrace();
                    stack.getStackTrace();

                    checkAndDisplayNetworkInfo("Oops!, something went wrong. Please call customer support");
                }
            }
        }
        else{
            checkAndDisplayNetworkInfo("Connection timeout, may be slow internet connection, please try again!");
        }
    }

    /**
     * When the device is offline, shows the no-internet toast instead of errorMsg.
     */
    public void checkAndDisplayNetworkInfo(String errorMsg){
        NetworkStatus networkStatClassObj = new NetworkStatus();
        boolean isNetworkAvailable = networkStatClassObj.getNetworkStatus(getApplicationContext());
        if (!isNetworkAvailable) {
            displayMyToastMsg("Oops! no internet connection, please check");
        }
        else{
            displayMyToastMsg(errorMsg);
        }
    }

    /**
     * Highlights the button when its bit is set in subRating. Example: subRating 17 (1+16)
     * highlights late arrival and payment. After a second tap on late arrival, subRating is 16 and
     * that button gets the white bordered background again.
     */
    public void setTextViewBackGround(TextView lclTextView, int value){

        if((subRating & value) == value) {
            lclTextView.setBackgroundColor(getResources().getColor(R.color.light_grey_button_color));
        }
        else{
            lclTextView.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
        }
    }

    /**
     * Renders alert_layout with the current count into a bitmap for the menu icon. The view is
     * measured with UNSPECIFIED specs so it takes its natural size, laid out at that size, and
     * copied from its drawing cache. The count label is also kept in alertsCountTv for
     * setAlertCnt.
     */
    private Drawable buildCounterDrawable(int backgroundImageId) {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_layout, null);
        view.setBackgroundResource(backgroundImageId);

        alertsCountTv = view.findViewById(R.id.alert_cnt_textView);

        if(alertCnt == 0){
            alertsCountTv.setVisibility(View.GONE);
        }
        else{
            alertsCountTv.setVisibility(View.VISIBLE);
            // A count of 0 hides the label; counts over 99 show as the number plus a "+", so 150
            // becomes "150+".
            if(alertCnt > 99){
                alertsCountTv.setText(alertCnt+"+");
            }
            else{
                alertsCountTv.setText(""+alertCnt);
            }
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache bitmap is copied before the cache is disabled, because disabling it releases
        // the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Applies the same count rules as buildCounterDrawable to the stored label. It throws if
     * buildCounterDrawable hasn't run yet, because alertsCountTv is then null.
     */
    public static void setAlertCnt(){
        if(alertCnt == 0){
            alertsCountTv.setVisibility(View.GONE);
        }
        else{
            alertsCountTv.setVisibility(View.VISIBLE);
            if(alertCnt > 99){
                alertsCountTv.setText(alertCnt+"+");
            }
            else{
                alertsCountTv.setText(""+alertCnt);
            }
        }
    }

    /**
     * Maps action codes to fragments: 0 is the posts history, 1 and 2 the requests history, 3 and
     * 4 the profile, and anything else (such as -1) HomeDummyFragment. Every choice adds a back
     * stack entry.
     */
    public void startFragment(int action){
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
        switch (action){
            case 0 :
                PostsHistoryFragment postHistoryFragment = new PostsHistoryFragment();
                gmFrag.replace(R.id.containerView,postHistoryFragment);
                break;
            case 1 :
            case 2 :
                RequestsHistoryFragment reqHistoryFragment = new RequestsHistoryFragment();
                gmFrag.replace(R.id.containerView,reqHistoryFragment);
                break;
            case 3 :
            case 4 :
                MyProfileFragment profileFragment = new MyProfileFragment();
                gmFrag.replace(R.id.containerView,profileFragment);
                break;

            default:
                HomeDummyFragment homeDummyFragment = new HomeDummyFragment();
                gmFrag.replace(R.id.containerView,homeDummyFragment);
                break;
        }

        gmFrag.addToBackStack(null);
        gmFrag.commit();
    }

    /**
     * Shows a progress dialog and queues a GET for this user's dynamic values, sending the app
     * version. Volley calls both listeners on the main thread, and each one dismisses the dialog
     * first.
     */
    private void getDynamicValues() {
        final ProgressDialog progress = new ProgressDialog(this);
        try {
            progress.setMessage("Please wait ...");
            progress.show();

            String versionName = StmValidations.getAppVersionName(this);
            // One queue per activity, kept across resumes so that each resume doesn't create
            // another.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            RequestQueue queue = requestQueue;
            String postReceiverUrl = "https://www.backend.example/MyServlet?action=sendThruMeDynamicValues" +
                    "&userID="+mobileNumberStr.replace("+","%2b")+"&version="+versionName;

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl.replace(" ","%20"), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.dismiss();
                            dynamicValuesTaskResult(response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();

                    // Errors are passed to ErrorProcessTask; the stored values stay as they were,
                    // and no feedback check runs.
                    ErrorProcessTask.processErrorMessage(error, MainActivity.this.getApplicationContext());
                }
            });

            queue.add(req);
        }catch (Exception e){
            progress.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Copies the server's flags into preferences, then checks the feedback flags and updates the
     * analytics profile. Every getString throws on a missing key, and all of them run before
     * commit, so a single missing key leaves preferences unchanged and skips everything after it.
     */
    public void dynamicValuesTaskResult(String res){
        if(res != null && !res.equals("") && !res.equals("null")) {
            try {
                JSONObject jsonObj = new JSONObject(res);
                if ("true".equals(jsonObj.getString("result").trim())) {

                    File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                    if(settingsFile != null) {

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        if(sharedPreferences != null){
                            SharedPreferences.Editor mEditor = sharedPreferences.edit();

                            mEditor.putString("mobverified",jsonObj.getString("mobverified"));
                            mEditor.putString("ismailverified",jsonObj.getString("ismailverified"));
                            mEditor.putString("fbverified",jsonObj.getString("fbverified"));
                            mEditor.putString("lnverified",jsonObj.getString("lnverified"));
                            mEditor.putString("isVerified", jsonObj.getString("isVerified"));
                            mEditor.putString("post_feedback", jsonObj.getString("post_feedback"));
                            mEditor.putString("req_feedback", jsonObj.getString("req_feedback"));
                            mEditor.putString("offered", jsonObj.getString("offered"));
                            mEditor.putString("requested", jsonObj.getString("requested"));
                            mEditor.putString("rating", jsonObj.getString("rating"));
                            mEditor.putString("last_active", jsonObj.getString("last_active_time"));

                            // commit writes synchronously, so checkForFeedbackValues on the next
                            // step sees the post_feedback and req_feedback just stored.
                            mEditor.commit();

                            checkForFeedbackValues();

                            // Sends the stored mobile, name, city and email, plus the fresh
                            // last-active time, rating and stored gender, to the QuantumGraph user
                            // profile.
                            QG qg = QG.getInstance(this);
                            qg.setUserId(sharedPreferences.getString("mobile",""));
                            qg.setFirstName(sharedPreferences.getString("name",""));
                            qg.setCity(sharedPreferences.getString("city",""));
                            qg.setEmail(sharedPreferences.getString("email",""));

                            qg.setCustomUserParameter("last_active", jsonObj.getString("last_active_time"));
                            qg.setCustomUserParameter("current_rating", jsonObj.getString("rating"));
                            qg.setCustomUserParameter("gender", sharedPreferences.getString("gender",""));


                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("STM", "Exception : " + ex);
            }
        }
    }

}
