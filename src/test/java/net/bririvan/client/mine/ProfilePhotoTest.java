/*
 * Checks the profile photo flow: choosing a source in the avatar dialog, the camera or album
 * result, the crop request, the upload, and the new image in both the profile and the drawer.
 * Activities started for result are read from Robolectric's shadow queue and answered with
 * receiveResult, while the test writes the files those activities would produce. A content
 * provider registered under the media authority answers the album's lookups with a file the test
 * chose. Each upload is recognised by its 48-pixel width, which differs from every source picture.
 */
package net.bririvan.client.mine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.MyProfileActivity;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.ProfileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the profile photo: from the camera or the album, cropped, uploaded, then shown in the profile and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest extends ServerTest {

    @Before
    public void setUp() {
        // Registering before each test makes the app's media queries reach the Media provider
        // below.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    public static class Media extends ContentProvider {
        /**
         * File path that query hands back; the album test sets it before the pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a blank RGB JPEG of the given size; the assertion fails if ImageIO has no JPEG
     * writer, and an IOException becomes an AssertionError so tests need not declare it.
     */
    private static void picture(File file, int width, int height) {
        try {
            assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static File output(Intent intent) {
        // The file the app told the camera or the cropper to write, read from the intent's
        // EXTRA_OUTPUT Uri.
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static void installCamera() {
        // Registers an activity that handles ACTION_IMAGE_CAPTURE with the DEFAULT category so the
        // app's camera intent resolves; without it the app alerts that the camera can't start.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    private static ShadowActivity.IntentForResult choose(MyProfileActivity profile, int source) {
        // Drains earlier start-for-result requests so the one returned below comes from this
        // click; null then means the click started nothing.
        while (shadowOf(profile).getNextStartedActivityForResult() != null) {
            continue;
        }
        profile.findViewById(R.id.myProfile_touxiang_rl).performClick();
        // The avatar row opens a dialog whose source rows are picked by id.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    private static void cropAndUpload(MyProfileActivity profile, ShadowActivity.IntentForResult crop, String picture) {
        // Expects a crop request with code 1004 on the source file, writes a 48 by 48 result where
        // the crop was told to save, and answers OK, which must lead to an upload and its success
        // toast.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1004, crop.requestCode);
        assertEquals("file://" + picture, crop.intent.getData().toString());
        picture(output(crop.intent), 48, 48);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        AppTestSupport.waitFor("the upload", () -> "修改成功".equals(toast()));
    }

    private static void showsTheUpload(ImageView view) {
        // Waits for the view to show a bitmap 48 wide; the sources are 640 and 300 wide, so only
        // the cropped upload passes.
        AppTestSupport.waitFor("the new photo", () -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 48;
        });
    }

    private String uploaded() {
        // The image address stored in the first saved user record.
        return new DbUtils(app()).findFirst(UserInfoModel.class).getImg();
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedUploadedAndShown() {
        installCamera();
        HomePageActivity home = home();
        MyProfileActivity profile = click(home, R.id.homePage_drawer_person_rl, MyProfileActivity.class);
        ShadowActivity.IntentForResult shot = choose(profile, R.id.photograph_ll);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        File taken = output(shot.intent);
        // A 640 by 480 shot is written where the camera was told to save before the OK result
        // arrives; the app must then start the crop on that file.
        picture(taken, 640, 480);
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
        cropAndUpload(profile, shadowOf(profile).getNextStartedActivityForResult(), taken.getPath());
        assertFalse("无法启动照相机".equals(alert()));

        // The stored image address must be the stub server's upload path, and both avatars then
        // show the cropped picture.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/upload/u1-1.jpg", uploaded());
        showsTheUpload(profile.findViewById(R.id.myProfile_touxiang_civ));
        showsTheUpload(home.findViewById(R.id.homepage_drawer_person_touxiang_civ));
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedAndUploadedAlsoWhenTheProfileIsRecreatedMeanwhile() {
        File picked = new File(app().getCacheDir(), "album.jpg");
        picture(picked, 300, 200);
        Media.path = picked.getPath();
        // The profile is built through a controller from the intent the drawer started, so that it
        // can be recreated later.
        home().findViewById(R.id.homePage_drawer_person_rl).performClick();
        ActivityController<MyProfileActivity> screen = Robolectric.buildActivity(MyProfileActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        MyProfileActivity profile = screen.get();
        ShadowActivity.IntentForResult pick = choose(profile, R.id.from_album_ll);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked content Uri resolves through the Media provider to the album file.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop request is taken before recreation and its result is delivered to the new
        // instance; the upload must still happen with the earlier request's output.
        MyProfileActivity again = screen.recreate().get();
        cropAndUpload(again, crop, picked.getPath());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/upload/u1-1.jpg", uploaded());
        showsTheUpload(again.findViewById(R.id.myProfile_touxiang_civ));
    }

    @Test
    public void withoutACameraOrWithTheShotCancelledNothingIsUploaded() {
        MyProfileActivity profile = click(home(), R.id.homePage_drawer_person_rl, MyProfileActivity.class);
        // Without a camera, nothing is started for result and an alert explains why.
        assertEquals(null, choose(profile, R.id.photograph_ll));
        assertEquals("无法启动照相机", alert());

        installCamera();
        ShadowActivity.IntentForResult shot = choose(profile, R.id.photograph_ll);
        // The output file exists before the shot, and a cancelled shot deletes it and starts no
        // crop; the stored image address stays empty.
        assertTrue(output(shot.intent).exists());
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertFalse(output(shot.intent).exists());
        assertEquals(null, shadowOf(profile).getNextStartedActivityForResult());
        assertEquals("", uploaded());
    }
}
