/*
 * Robolectric tests of the online clip list and its download. A local VideoServer serves two short
 * clips from a temp folder, and the app's static base URL is pointed at its port before every
 * test. A tap on a listed clip must show a dialog, save the clip under online_my_video, toast, and
 * open the clip preview and then the face choice. A clip the server can't give, or a folder that
 * can't be made, must only toast the error. Further checks cover having no network and a reply
 * without data.
 */
package com.belnevio.addfacevideo.download_vids_pack;

import static com.belnevio.addfacevideo.AppTesting.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.ANMTNMSG_Select_Img_Download;
import com.belnevio.addfacevideo.AppTesting;
import com.belnevio.addfacevideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineDownloadTest {
    /**
     * Folder the server reads clips and thumbs from. Tests add or delete files in it to change
     * what the server can give.
     */
    private File clips;
    private VideoServer server;

    @Before
    public void serveTwoClips() throws Exception {
        clips = Files.createTempDirectory("clips").toFile();
        AppTesting.clip(new File(clips, "first.mp4"), 1);
        AppTesting.clip(new File(clips, "second.mp4"), 1);
        // The port is read back with getPort, so the URL follows whichever port the server took.
        server = new VideoServer(clips, 0);
        // base_url is static, so it must be set before the online screen opens.
        ANMTNMSG_Util_class.base_url = "http://videos.example:" + server.getPort() + "/getvideostatusfortest.php";
    }

    @After
    public void stopServer() {
        // Runs after each test, pass or fail, so no server is left running into the next test.
        server.stop();
    }

    private RecyclerView openOnlineList() throws Exception {
        AppTesting.home().findViewById(R.id.online_videos).performClick();
        Activity online = follow(ANMTNMSG_Online_download_activity.class);
        RecyclerView list = online.findViewById(R.id.recyclerView);
        // Polls until the adapter is set and both served clips have rows.
        AppTesting.waitFor("the clip list", () -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    @Test
    public void tappedClipDownloadsAndLeadsToTheFaceChoice() throws Exception {
        new File(clips, "thumbs").mkdirs();
        // ffmpeg draws a one-frame solid image as thumbs/first.webp. Only the first clip then has
        // a thumbnail, and its centre pixel can be compared with the same colour.
        AppTesting.run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=0x1E88E5:size=160x120",
                "-frames:v", "1", new File(clips, "thumbs/first.webp").getAbsolutePath());
        RecyclerView list = openOnlineList();
        // By the time the list is shown, the latest wake lock must already be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The second row has no thumbnail yet must still have height. The first row's image must
        // fill its row's full height.
        assertTrue(list.getChildAt(1).getHeight() > 0);
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.thumbImage);
        assertEquals(list.getChildAt(0).getHeight(), thumbnail.getHeight());
        assertTrue(thumbnail.getHeight() > 0);
        AppTesting.waitFor("the thumbnail", () -> thumbnail.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        AppTesting.assertColorNear(0x1E88E5, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Tapping the second clip must raise a dialog at once, and the download then runs until an
        // activity start is seen.
        list.getChildAt(1).findViewById(R.id.thumbImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppTesting.waitForStarted();
        assertEquals("Video Is Downloaded", ShadowToast.getTextOfLatestToast());
        Activity preview = follow(ANMTNMSG_Video_preview.class);
        File downloaded = new File(preview.getIntent().getStringExtra("path"));
        // The saved file must sit in online_my_video on external storage and be named vide_ plus
        // digits. It must also match the static download_path and hold exactly the served bytes.
        assertEquals(new File(AppTesting.ext(), "online_my_video"), downloaded.getParentFile());
        assertTrue(downloaded.getName().matches("vide_\\d+\\.mp4"));
        assertEquals(downloaded.getAbsolutePath(), ANMTNMSG_Downloading_Task.download_path);
        assertArrayEquals(Files.readAllBytes(new File(clips, "second.mp4").toPath()), Files.readAllBytes(downloaded.toPath()));

        preview.findViewById(R.id.add_face).performClick();
        follow(ANMTNMSG_Select_Img_Download.class);
    }

    @Test
    public void failedDownloadGivesTheErrorToast() throws Exception {
        String failed = "Download Failed Something When Wrong, Please Retry Again !";
        RecyclerView list = openOnlineList();
        // Deleting first.mp4 after the list is shown makes the server fail that one download. The
        // app must toast the failure and start nothing.
        new File(clips, "first.mp4").delete();
        list.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        AppTesting.waitFor("the error toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the download folder can't be made: a file stands in its place
        new File(AppTesting.ext(), "online_my_video").createNewFile();
        // The toast is reset so the wait below can pass only on a new failure toast.
        ShadowToast.reset();
        list.getChildAt(1).findViewById(R.id.thumbImage).performClick();
        AppTesting.waitFor("the error toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineNothingIsFetched() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the list must get no adapter and the progress bar must be
        // hidden. No saved videos may be listed even after two seconds of main-looper time.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppTesting.home().findViewById(R.id.online_videos).performClick();
        Activity online = follow(ANMTNMSG_Online_download_activity.class);

        // The real sleep gives any background thread time to run before the main looper is idled.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(((RecyclerView) online.findViewById(R.id.recyclerView)).getAdapter());
        assertEquals(View.INVISIBLE, online.findViewById(R.id.progressBar).getVisibility());
        assertTrue(new ANMTNMSG_My_saved_data(online).get_All_Video_List().isEmpty());
    }

    @Test
    public void replyWithoutDataGivesNoClips() {
        // A reply with only a status field must parse to an empty list, not throw.
        assertTrue(ANMTNMSG_Util_class.getVideoList("{\"status\":\"ok\"}").isEmpty());
    }
}
