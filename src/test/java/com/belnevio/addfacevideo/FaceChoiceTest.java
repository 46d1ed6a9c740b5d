/*
 * Robolectric tests of the face choice and crop flow. Before each test, three saved faces are
 * written into Face_crop (two JPEGs and a PNG) and storage permission is granted. Each test
 * reaches the face choice by tapping add-face on the clip preview, then plays taps, gallery picks
 * and activity results through shadows and follows the intents the app starts. The checks cover
 * what lands in .temp/img.png and ANMTNMSG_Utils.image_path, and what happens on denied
 * permission, an unreadable face, a blocked copy and a cancelled pick.
 */
package com.belnevio.addfacevideo;

import static com.belnevio.addfacevideo.AppTesting.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.download_vids_pack.ANMTNMSG_Video_preview;
import com.belnevio.addfacevideo.ovel_crop.ANMTNMSG_CropActivity;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Add_Video;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceChoiceTest {
    /**
     * Computed at construction through AppTesting.ext, which clears FileProvider's cached roots,
     * so each test uses its own external storage.
     */
    private final File faces = new File(AppTesting.ext(), "Face_crop");
    private final File temp = new File(AppTesting.appFolder(), ".temp");

    @Before
    public void savedFacesAndPermission() throws Exception {
        AppTesting.image(new File(faces, "100.jpg"), Color.RED, 60, 80);
        AppTesting.image(new File(faces, "200.jpg"), Color.BLUE, 60, 80);
        // The PNG is there to show that the choice lists only the JPEG files.
        AppTesting.image(new File(faces, "300.png"), Color.GREEN, 60, 80);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The face choice, reached from the downloaded clip's preview as the app does. */
    private ANMTNMSG_Select_Img_Download faceChoice() throws Exception {
        AppTesting.start(new Intent(RuntimeEnvironment.getApplication(), ANMTNMSG_Video_preview.class)
                .putExtra("path", new File(AppTesting.ext(), "clip.mp4").getAbsolutePath()))
                .findViewById(R.id.add_face).performClick();
        // follow asserts that the preview started the face choice, then builds that screen from
        // the recorded intent.
        return (ANMTNMSG_Select_Img_Download) follow(ANMTNMSG_Select_Img_Download.class);
    }

    @Test
    public void tappedFaceIsSavedForTheClip() throws Exception {
        ANMTNMSG_Select_Img_Download choice = faceChoice();
        // 200.jpg comes before 100.jpg, and 300.png is absent.
        assertEquals(Arrays.asList(new File(faces, "200.jpg").getAbsolutePath(), new File(faces, "100.jpg").getAbsolutePath()),
                choice.imagePaths);

        RecyclerView grid = choice.findViewById(R.id.gridview);
        // Thumbnails load off the main thread, so the test waits until both cells are laid out.
        AppTesting.waitFor("the grid", () -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        // The copy to .temp finishes before the next screen starts, so the test waits for a
        // started intent before following it.
        AppTesting.waitForStarted();
        follow(ANMTNMSG_Add_Video.class);

        File saved = new File(temp, "img.png");
        assertEquals(saved.getAbsolutePath(), ANMTNMSG_Utils.image_path);
        Bitmap face = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(60, face.getWidth());
        // Blue at the centre shows that the first cell was 200.jpg, copied at its own 60-pixel
        // width.
        AppTesting.assertColorNear(Color.BLUE, face.getPixel(30, 40));
    }

    @Test
    public void pickedPhotoIsCroppedToAMaskedFace() throws Exception {
        ANMTNMSG_Select_Img_Download choice = faceChoice();
        choice.findViewById(R.id.addface_vid_face).performClick();
        // The gallery request is only recorded; receiveResult below plays back the user's pick as
        // a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = AppTesting.image(new File(AppTesting.ext(), "DCIM/photo.jpg"), Color.YELLOW, 400, 300);
        shadowOf(choice).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ANMTNMSG_CropActivity crop = (ANMTNMSG_CropActivity) follow(ANMTNMSG_CropActivity.class);
        Bitmap shown = ((BitmapDrawable) crop.mImg.getDrawable()).getBitmap();
        // The crop screen shows the photo at full size, 400 pixels wide.
        assertEquals(400, shown.getWidth());
        AppTesting.assertColorNear(Color.YELLOW, shown.getPixel(200, 150));
        // the first touch puts the photo's centre, 0.8 x (400, 300) / 2, on the focus point
        crop.mImg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        float[] matrix = new float[9];
        crop.mImg.getImageMatrix().getValues(matrix);
        assertEquals(-160, matrix[Matrix.MTRANS_X], 0.01);
        assertEquals(-120, matrix[Matrix.MTRANS_Y], 0.01);
        float middle = crop.mScreenWidth / 2f;
        // A drag by half the screen width on both axes; only the screen's survival is relied on
        // afterwards.
        crop.mImg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5 + middle, 5 + middle, 0));
        // a pick that comes with its type gives no path: the photo stays
        crop.findViewById(R.id.change_photo).performClick();
        ShadowActivity.IntentForResult change = shadowOf(crop).getNextStartedActivityForResult();
        shadowOf(crop).receiveResult(change.intent, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        // assertSame proves the drawable still wraps the same bitmap object decoded at first.
        assertSame(shown, ((BitmapDrawable) crop.mImg.getDrawable()).getBitmap());

        ((SeekBar) crop.findViewById(R.id.sb_value)).setProgress(150);
        // The bar at 150 lightens the photo, and that is applied as a colour filter on the image
        // view.
        assertNotNull(crop.mImg.getColorFilter());

        crop.findViewById(R.id.change_template).performClick();
        ShadowActivity.IntentForResult templates = shadowOf(crop).getNextStartedActivityForResult();
        // Request code 2 is the one the crop screen uses for the template choice.
        assertEquals(2, templates.requestCode);
        Activity dialog = AppTesting.start(templates.intent);
        // The dialog's row is the first child of the content frame, because the dialog sets a view
        // built in code.
        LinearLayout list = (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The fourth view, so "POSITION" should come back as 3.
        list.getChildAt(3).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(3, shadowOf(dialog).getResultIntent().getIntExtra("POSITION", -1));
        // Cleared first, so the non-null check below proves that handling the result set the
        // template image again.
        crop.mTemplateImg.setImageDrawable(null);
        shadowOf(crop).receiveResult(templates.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The template width comes from check1, the drawable that each template view shows.
        assertEquals(BitmapFactory.decodeResource(crop.getResources(), R.drawable.check1).getWidth(), crop.mTemplateWidth);
        assertNotNull(crop.mTemplateImg.getDrawable());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        File saved = new File(temp, "img.png");
        // A directory at the img.png path makes writing the face fail.
        new File(saved, "in the way").mkdirs();
        crop.findViewById(R.id.crop).performClick();
        // The failure shows only as a toast: no screen starts and the template overlay stays
        // visible.
        AppTesting.waitFor("the error", () -> "Image Not Saved, Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.VISIBLE, crop.mTemplateImg.getVisibility());

        // Removing the directory lets the second crop write img.png.
        ANMTNMSG_Second_Activity.deleteRecursive(saved);
        crop.findViewById(R.id.crop).performClick();
        AppTesting.waitForStarted();
        follow(ANMTNMSG_Add_Video.class);
        // Crops are named by a 13-digit millisecond time. Both taps of crop left a copy in
        // Face_crop, because the first tap failed only when writing img.png.
        File[] cropped = faces.listFiles((dir, name) -> name.matches("\\d{13}\\.jpg"));
        assertEquals(2, cropped.length);
        assertEquals(saved.getAbsolutePath(), ANMTNMSG_Utils.image_path);
        // The Face_crop copy and img.png are checked alike.
        for (File file : new File[]{cropped[0], saved}) {
            Bitmap face = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Alpha 0 at the corner shows that the mask cut away the photo outside its shape.
            assertEquals(0, Color.alpha(face.getPixel(0, 0)));
            // the photo, lightened by the bar at 150, with no template drawn over it
            AppTesting.assertColorNear(0xFFFF7F, face.getPixel(face.getWidth() / 2, face.getHeight() / 2));
            // The centre stays fully opaque, so the mask keeps the middle of the photo.
            assertEquals(255, Color.alpha(face.getPixel(face.getWidth() / 2, face.getHeight() / 2)));
        }
    }

    @Test
    public void galleryOpensOnceStoragePermissionIsGiven() throws Exception {
        // Only write permission is taken away, so the first tap has to request it before any pick.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ANMTNMSG_Select_Img_Download choice = faceChoice();
        choice.findViewById(R.id.addface_vid_face).performClick();
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(choice).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(choice).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(request.requestedPermissions));

        // 0 is PERMISSION_GRANTED, so this answer sends the choice on to the gallery pick.
        choice.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(choice).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void unreadableFaceStaysAndUnwritableCopyDoesNotCrash() throws Exception {
        // Named 250 so that it sorts ahead of 200 and 100 and becomes the grid's first cell, one
        // that decodes to no bitmap.
        Files.write(new File(faces, "250.jpg").toPath(), "not an image".getBytes());
        // Cleared so that the later null check proves the failed copy set nothing.
        ANMTNMSG_Utils.image_path = null;
        ANMTNMSG_Select_Img_Download choice = faceChoice();
        RecyclerView grid = choice.findViewById(R.id.gridview);
        AppTesting.waitFor("the grid", () -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        // An unreadable face only shows the save error, and the choice stays open.
        AppTesting.waitFor("the error", () -> "Image Not Saved, Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ANMTNMSG_Utils.image_path);

        // the storage here is not mounted, so the copy goes to app-private storage
        new File(choice.getFilesDir(), ANMTNMSG_Select_Img_Download.TEMP_PHOTO_FILE_NAME).mkdirs();
        // With the copy target blocked by that directory, the pick must still open the crop screen
        // without crashing.
        choice.findViewById(R.id.addface_vid_face).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(choice).getNextStartedActivityForResult();
        File photo = AppTesting.image(new File(AppTesting.ext(), "DCIM/photo.jpg"), Color.YELLOW, 40, 30);
        shadowOf(choice).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        follow(ANMTNMSG_CropActivity.class);
    }

    @Test
    public void cancelledPickChangesNothing() throws Exception {
        ANMTNMSG_Select_Img_Download choice = faceChoice();
        choice.findViewById(R.id.addface_vid_face).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(choice).getNextStartedActivityForResult();
        // Cleared so that any screen started by the cancelled result would be the only one left.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(choice).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A cancel leaves no temp photo file on external storage.
        assertFalse(new File(AppTesting.ext(), ANMTNMSG_Select_Img_Download.TEMP_PHOTO_FILE_NAME).exists());
    }
}
