/*
 * Checks the My profile screen in two ways. The first test verifies that details and verification
 * badges come from stored preferences and the signed-in account, and that the drawer header photo
 * reopens the screen. The second test picks a gallery image through a stubbed content resolver and
 * feeds it back through onActivityResult. It then checks that an empty file is refused, that a
 * real PNG is stored by the backend as Base64, and that the profile and drawer header both show
 * the returned picture.
 */
package com.share.stm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.fragment.MyProfileFragment;
import com.share.validation.StmValidations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    private static final String ME = "+919876543210";

    /**
     * Idles the main looper so the fragment transaction has committed, then casts the container's
     * fragment. This throws ClassCastException if another screen is shown.
     */
    private static MyProfileFragment shownProfile(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MyProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int badge(View root, int id) {
        // Returns the resource ID the ImageView's drawable was created from. Each badge resolves
        // to a verified or not-verified mipmap according to its "Yes" or "No" preference.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileShowsTheStoredDetailsAndBadges() throws Exception {
        Stub.reset();
        Stub.signedIn(ME, "asha");
        // commit() writes the preferences synchronously before the activity is built, so the
        // profile reads them on creation. The name, mobile, email, gender and city asserted below
        // are not set here and come from Stub.signedIn; the name is expected with a capital first
        // letter.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("occupation", "Engineer").putString("rating", "4.50").putString("offered", "3")
                .putString("requested", "2").putString("mobverified", "Yes").putString("ismailverified", "Yes")
                .putString("fbverified", "No").putString("lnverified", "Yes").putString("isVerified", "No").commit();

        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("action", 3);
        // An "action" extra of 3 in the start intent makes MainActivity open straight to the
        // profile, which shownProfile's cast confirms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        View root = shownProfile(main).getView();

        assertEquals("Asha", text(root, R.id.my_profile_name_tv_id));
        assertEquals(ME, text(root, R.id.my_profile_mobile_tv_id));
        assertEquals("asha@mail.example", text(root, R.id.my_profile_email_tv_id));
        assertEquals("Female", text(root, R.id.my_profile_gender_tv_id));
        assertEquals("Engineer", text(root, R.id.my_profile_occupation_tv_id));
        assertEquals("Bengaluru", text(root, R.id.my_profile_city_tv_id));
        assertEquals("4.50", text(root, R.id.my_profile_rating_tv_id));
        assertEquals("3", text(root, R.id.my_profile_offered_tv_id));
        assertEquals("2", text(root, R.id.my_profile_requested_tv_id));
        assertEquals(R.mipmap.ic_mobile_verified, badge(root, R.id.my_profile_mobile_img_id));
        assertEquals(R.mipmap.ic_mail_verified, badge(root, R.id.my_profile_mail_img_id));
        assertEquals(R.mipmap.ic_fb_not_verified, badge(root, R.id.my_profile_fb_img_id));
        assertEquals(R.mipmap.ic_linkedin_verified, badge(root, R.id.my_profile_linkedin_img_id));
        assertEquals(R.mipmap.ic_id_not_verified, badge(root, R.id.my_profile_idproof_img_id));
        assertEquals("myprofile", PreferenceManager.getDefaultSharedPreferences(main).getString("current_fragment", ""));

        // the drawer header's photo opens it as well
        main.getSupportFragmentManager().beginTransaction().remove(shownProfile(main)).commitNow();
        MainActivity.navigationView.getHeaderView(0).findViewById(R.id.profile_pic_img_id).performClick();
        assertEquals(MyProfileFragment.class, shownProfile(main).getClass());
    }

    private static byte[] png(int colour) {
        // Builds a 16 by 16 bitmap filled with one colour and encodes it as PNG; the quality
        // argument has no effect for PNG. Centre sampling at (8, 8) then reads that colour back
        // from whatever the app displays.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int centre(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(8, 8);
    }

    /**
     * The change-photo button must start an ACTION_PICK activity for a result on external image
     * media. The test then registers the picture bytes under the URI and delivers the result
     * itself, using the gallery request code and RESULT_OK.
     */
    private static void pickFromGallery(MainActivity main, MyProfileFragment profile, String uri, byte[] picture) {
        profile.getView().findViewById(R.id.my_profile_change_photo_btn_id).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(main.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(picture));
        profile.onActivityResult(StmValidations.PROFILE_GALLERY_IMAGE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(uri)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPhotoUploadsAndComesBackFromTheBackend() throws Exception {
        Stub.reset();
        Stub.account(ME, "asha", "secret1");
        Stub.signedIn(ME, "asha");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.navigationView.getHeaderView(0).findViewById(R.id.navigation_profile_llyt_id).performClick();
        MyProfileFragment profile = shownProfile(main);

        // an empty file is refused
        pickFromGallery(main, profile, "content://media/external/images/media/1", new byte[0]);
        Stub.waitFor(() -> "Facing issues, please try again!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Stub.action("ProfilePic", "userID", ME).getString("photo"));

        int green = Color.rgb(18, 171, 52);
        byte[] photo = png(green);
        pickFromGallery(main, profile, "content://media/external/images/media/2", photo);
        Stub.waitFor(() -> "Your profile pic uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The backend must hold exactly the picked PNG bytes, encoded as Base64 without line
        // wrapping.
        assertEquals(android.util.Base64.encodeToString(photo, android.util.Base64.NO_WRAP),
                Stub.action("ProfilePic", "userID", ME).getString("photo"));

        ImageView shown = profile.getView().findViewById(R.id.my_profile_pic_img_id);
        ImageView header = MainActivity.navigationView.getHeaderView(0).findViewById(R.id.profile_pic_img_id);
        // Both images load asynchronously. The wait ends only when the profile image and the
        // drawer header image both decode to the same green at their centre pixel.
        Stub.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && centre(shown) == green
                && centre(header) == green);
    }
}
