/*
 * Robolectric tests for putting a saved face onto a downloaded clip. Each test starts from a
 * two-second clip at the download path and one magenta face, picks the face on the face choice,
 * drags it on the add-face screen and saves. The finished clip is read back with ffmpeg and
 * ffprobe to check where the face landed, that video and audio streams exist, and that the length
 * is kept. A corrupt clip, or an encode with no frames, must stop with a toast and start nothing.
 */
package com.belnevio.addfacevideo.videos;

import static com.belnevio.addfacevideo.AppTesting.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.ANMTNMSG_Select_Img_Download;
import com.belnevio.addfacevideo.AppTesting;
import com.belnevio.addfacevideo.R;
import com.belnevio.addfacevideo.download_vids_pack.ANMTNMSG_Downloading_Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddVideoTest {
    @Before
    public void downloadedClipAndSavedFace() throws Exception {
        // download_path is static, and it is set to this clip so the add-face flow works on it.
        File clip = AppTesting.clip(new File(AppTesting.ext(), "online_my_video/vide_1.mp4"), 2);
        ANMTNMSG_Downloading_Task.download_path = clip.getAbsolutePath();
        // Robolectric's retriever knows no real clip: tell it this one's length, as the device would.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // A magenta face image is the only file in Face_crop, so the face choice must show one
        // cell.
        AppTesting.image(new File(AppTesting.ext(), "Face_crop/1.jpg"), Color.MAGENTA, 60, 80);
    }

    /** Picks the saved face on the face choice, which opens the add-face screen. */
    private ANMTNMSG_Add_Video addFaceScreen() throws Exception {
        ANMTNMSG_Select_Img_Download choice = (ANMTNMSG_Select_Img_Download) AppTesting.start(
                new Intent(RuntimeEnvironment.getApplication(), ANMTNMSG_Select_Img_Download.class));
        RecyclerView grid = choice.findViewById(R.id.gridview);
        AppTesting.waitFor("the grid", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        // The pick leads to the add-face screen only after work off the main thread, so the start
        // is awaited before follow.
        AppTesting.waitForStarted();
        return (ANMTNMSG_Add_Video) follow(ANMTNMSG_Add_Video.class);
    }

    /** Drags the face by (dx, dy), saves, and gives the finished clip with the face's centre on it. */
    private Bitmap saveWithFaceMovedBy(ANMTNMSG_Add_Video screen, float dx, float dy, float[] faceCentre) throws Exception {
        View face = screen.findViewById(R.id.face);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp, so the drag is a single jump of (dx, dy) from (10, 10).
        face.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        View area = screen.findViewById(R.id.video_frame);
        // The face's centre is scaled from the frame view's size into a 160 by 120 frame so it can
        // index a pixel of the output. For example, a centre at x 300 in a 600-wide view maps to
        // 80.
        faceCentre[0] = (face.getX() + face.getWidth() / 2f) * 160 / area.getWidth();
        faceCentre[1] = (face.getY() + face.getHeight() / 2f) * 120 / area.getHeight();

        screen.findViewById(R.id.save).performClick();
        AppTesting.waitForStarted();
        follow(ANMTNMSG_Preview_Process.class);
        File finished = new File(ANMTNMSG_Utils.prev_path);
        // The finished clip must be written straight into the app folder. ffmpeg then grabs the
        // frame one second in as frame.png beside it.
        assertEquals(AppTesting.appFolder(), finished.getParentFile());
        File frame = new File(finished.getParentFile(), "frame.png");
        AppTesting.run("ffmpeg", "-loglevel", "error", "-y", "-ss", "1", "-i", finished.getAbsolutePath(),
                "-frames:v", "1", frame.getAbsolutePath());
        return BitmapFactory.decodeFile(frame.getAbsolutePath());
    }

    private static boolean magenta(int pixel) {
        // Loose bounds allow for the colour shift that video encoding brings: strong red and blue,
        // little green.
        return Color.red(pixel) > 190 && Color.green(pixel) < 70 && Color.blue(pixel) > 190;
    }

    @Test
    public void finishedClipShowsTheFaceWhereItWasPut() throws Exception {
        float[] centre = new float[2];
        Bitmap frame = saveWithFaceMovedBy(addFaceScreen(), 20, 30, centre);

        // The face centre must be magenta and the point (150, 110) must not, so the face is placed
        // where it was dragged rather than spread over the frame.
        assertTrue(magenta(frame.getPixel((int) centre[0], (int) centre[1])));
        assertFalse(magenta(frame.getPixel(150, 110)));
        String probe = AppTesting.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "default=noprint_wrappers=1", ANMTNMSG_Utils.prev_path);
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        // The duration is cut from ffprobe's text and must be within 0.3 s of the clip's 2 s.
        float seconds = Float.parseFloat(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(2, seconds, 0.3);
        // The .temp working folder must be gone once the clip is saved.
        assertFalse(new File(AppTesting.appFolder(), ".temp").exists());
    }

    @Test
    public void failedFfmpegStepStopsTheChainWithAMessage() throws Exception {
        // Overwriting the clip with text makes the first ffmpeg step fail. The chain must stop
        // with the read error and start no screen.
        Files.write(new File(ANMTNMSG_Downloading_Task.download_path).toPath(), "not a clip".getBytes());
        ANMTNMSG_Add_Video screen = addFaceScreen();
        screen.findViewById(R.id.save).performClick();
        AppTesting.waitFor("the error", () -> "Video Not Read, Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // no frames to encode
        new ANMTNMSG_Video_Create(screen, "10").execute();
        AppTesting.waitFor("the error", () -> "Video Not Created, Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void faceDraggedElsewhereLandsElsewhere() throws Exception {
        float[] centre = new float[2];
        // A drag of (200, 250) moves the face far from the first test's spot, and the point (10,
        // 10) must not be magenta.
        Bitmap frame = saveWithFaceMovedBy(addFaceScreen(), 200, 250, centre);

        assertTrue(magenta(frame.getPixel((int) centre[0], (int) centre[1])));
        assertFalse(magenta(frame.getPixel(10, 10)));
    }
}
