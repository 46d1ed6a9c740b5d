/*
 * Robolectric tests that walk the app's secondary screens through real clicks: the my-work grid
 * over the app folder, the saved-face grid and image viewer with share and delete, the
 * finished-clip preview with play, pause, share and delete, and the level list. Files are made on
 * the test's external storage through AppTesting before each screen opens. Assertions then read
 * back the started intents, dialogs, toasts and the files left on disk. Several lists fill
 * asynchronously, so tests poll with AppTesting.waitFor before touching their children.
 */
package com.belnevio.addfacevideo;

import static com.belnevio.addfacevideo.AppTesting.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.vid_list.ANMTNMSG_Recycler_view_data;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Preview_Process;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void myWorkListsTheAppFolderAndOpensAFinishedClip() throws Exception {
        // Two clips are made in the app folder, and the first grid cell must open 200.mp4, the one
        // created last. The order the screen sorts in is part of what this checks.
        AppTesting.appFolder().mkdirs();
        new File(AppTesting.appFolder(), "100.mp4").createNewFile();
        File newest = new File(AppTesting.appFolder(), "200.mp4");
        newest.createNewFile();

        AppTesting.home().findViewById(R.id.my_work).performClick();
        Activity myWork = follow(ANMTNMSG_My_Work.class);
        RecyclerView grid = myWork.findViewById(R.id.recycle);
        // The grid fills after the activity starts, so its child count is polled rather than read
        // at once.
        AppTesting.waitFor("the grid", () -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        assertEquals(newest.getAbsolutePath(), follow(ANMTNMSG_Preview_Process.class).getIntent().getStringExtra("path"));

        myWork.findViewById(R.id.back).performClick();
        follow(ANMTNMSG_Second_Activity.class);
    }

    @Test
    public void savedFaceOpensInTheViewerWhichSharesAndDeletesIt() throws Exception {
        // A red image at Face_crop/1.jpg is the one saved face the grid must show.
        File face = AppTesting.image(new File(AppTesting.ext(), "Face_crop/1.jpg"), Color.RED, 40, 40);
        AppTesting.home().findViewById(R.id.saved_faces).performClick();
        GridView grid = follow(ANMTNMSG_All_Face_Img.class).findViewById(R.id.PhoneImageGrid);
        AppTesting.waitFor("the grid", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        Activity viewer = follow(ANMTNMSG_ImageViewer_Activity.class);
        AppTesting.waitFor("the image", () -> ((ImageView) viewer.findViewById(R.id.imgview)).getDrawable() != null);

        viewer.findViewById(R.id.share).performClick();
        // Sharing starts a chooser, and the real share intent sits inside its EXTRA_INTENT. Its
        // stream must be a content URI from the app's file provider, not a plain file path.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.belnevio.addfacevideo.fileprovider", shared.getAuthority());

        // Delete asks first. Cancel must close the dialog and keep the file, and only the confirm
        // button removes it, toasts and returns home.
        viewer.findViewById(R.id.delete).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.cancle1).performClick();
        assertFalse(popup.isShowing());
        assertTrue(face.exists());

        viewer.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete1).performClick();
        assertFalse(face.exists());
        assertEquals("image deleted", ShadowToast.getTextOfLatestToast());
        follow(ANMTNMSG_Second_Activity.class);
    }

    @Test
    public void missingFaceFolderGivesAnEmptyGrid() throws Exception {
        AppTesting.home().findViewById(R.id.saved_faces).performClick();
        // No Face_crop folder is made here, so the grid must get an adapter with zero items
        // instead of failing.
        assertEquals(0, ((GridView) follow(ANMTNMSG_All_Face_Img.class).findViewById(R.id.PhoneImageGrid)).getAdapter().getCount());
    }

    /**
     * Makes an empty 1.mp4 in the app folder, creating the folder first when needed. The clip has
     * no frames, so tests using it check only paths, icons, dialogs and intents.
     */
    private static File finishedClip() throws Exception {
        File clip = new File(AppTesting.appFolder(), "1.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        return clip;
    }

    @Test
    public void finishedClipPlaysPausesAndShares() throws Exception {
        File clip = finishedClip();
        // The activity is built without a "path" extra, so the preview must take its clip from the
        // static prev_path set here. The VideoView's path shows that it did.
        ANMTNMSG_Utils.prev_path = clip.getAbsolutePath();
        ActivityController<ANMTNMSG_Preview_Process> screen = Robolectric.buildActivity(ANMTNMSG_Preview_Process.class).setup();
        Activity preview = screen.get();
        assertEquals(clip.getAbsolutePath(), shadowOf((VideoView) preview.findViewById(R.id.bg_video)).getVideoPath());

        ImageView playPause = preview.findViewById(R.id.play_pause);
        // The icon flips on each click: the first click shows the play image and the second the
        // pause image, matched by the drawable's resource id.
        playPause.performClick();
        assertEquals(R.drawable.play_img, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(R.drawable.pause_img, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // a paused screen stops updating its times, and starts again when it resumes
        TextView time = preview.findViewById(R.id.start_time);
        // Blanking the label after pause makes any update during the 100 ms of main-looper time
        // visible. After resume, new text must appear again.
        screen.pause();
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", time.getText().toString());
        screen.resume();
        AppTesting.waitFor("the times", () -> time.getText().length() > 0);

        // Unlike the face viewer, the clip's share intent is started directly, so its action,
        // video type and provider stream are read from it without a chooser.
        preview.findViewById(R.id.share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.belnevio.addfacevideo.fileprovider", shared.getAuthority());
    }

    @Test
    public void finishedClipIsDeletedOnlyOnYes() throws Exception {
        File clip = finishedClip();
        // This preview is started with a "path" extra instead of prev_path. No keeps the clip,
        // while yes deletes it and returns home.
        Activity preview = AppTesting.start(new Intent(RuntimeEnvironment.getApplication(), ANMTNMSG_Preview_Process.class)
                .putExtra("path", clip.getAbsolutePath()));
        preview.findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_vid_face).performClick();
        assertTrue(clip.exists());
        preview.findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_vid_face).performClick();
        assertFalse(clip.exists());
        follow(ANMTNMSG_Second_Activity.class);
    }

    @Test
    public void levelListShowsFiveLevelsAndATapReachesItsListener() throws Exception {
        Activity home = AppTesting.home();
        home.findViewById(R.id.levels).performClick();
        Activity levels = follow(ANMTNMSG_Recycler_view_data.class);
        RecyclerView list = levels.findViewById(R.id.my_recycler_view);
        // Five rows are expected, ten levels per row: row 0 reads Level 1-10, and row 4 shows
        // version 5 and Level 41-50.
        AppTesting.waitFor("the levels", () -> list.getChildCount() == 5);
        assertEquals("Level 1-10", ((TextView) list.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());
        assertEquals("5", ((TextView) list.getChildAt(4).findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals("Level 41-50", ((TextView) list.getChildAt(4).findViewById(R.id.textViewName)).getText().toString());

        // A tap on the third row must add exactly one entry to the level screen's static
        // removedItems list.
        list.getChildAt(2).performClick();
        assertEquals(1, ANMTNMSG_Recycler_view_data.removedItems.size());
        // Back only finishes the level screen. Nothing new is started and the home activity
        // beneath stays alive.
        levels.findViewById(R.id.back).performClick();
        assertTrue(levels.isFinishing());
        assertNull("back starts nothing: the home screen beneath shows again",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
