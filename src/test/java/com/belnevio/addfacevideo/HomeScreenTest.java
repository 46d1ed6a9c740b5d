/*
 * Robolectric tests of the home screen. Launching must request read and write external storage.
 * Each of its four buttons must lead to its own screen, and back on the image viewer and on the
 * finished-clip preview must both return home. Each check clicks a real view and passes the
 * expected activity class to AppTesting.follow, so a changed view id or target class fails here.
 */
package com.belnevio.addfacevideo;

import static com.belnevio.addfacevideo.AppTesting.follow;
import static com.belnevio.addfacevideo.AppTesting.home;
import static com.belnevio.addfacevideo.AppTesting.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.belnevio.addfacevideo.download_vids_pack.ANMTNMSG_Online_download_activity;
import com.belnevio.addfacevideo.vid_list.ANMTNMSG_Recycler_view_data;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Preview_Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void launcherAsksForStorageAndOpensEachScreen() throws Exception {
        // The activity returned as home must be the second-activity class. The last permission
        // request shadowed on it must name both storage permissions in this order, since
        // assertArrayEquals compares order too.
        Activity home = home();
        assertEquals(ANMTNMSG_Second_Activity.class, home.getClass());
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // Only the first and last button labels are checked. Clicks alternate with follow, so each
        // click's target class is checked before the next click is made.
        assertEquals("Online Videos", ((Button) home.findViewById(R.id.online_videos)).getText().toString());
        home.findViewById(R.id.online_videos).performClick();
        follow(ANMTNMSG_Online_download_activity.class);
        home.findViewById(R.id.my_work).performClick();
        follow(ANMTNMSG_My_Work.class);
        home.findViewById(R.id.saved_faces).performClick();
        follow(ANMTNMSG_All_Face_Img.class);
        assertEquals("Levels", ((Button) home.findViewById(R.id.levels)).getText().toString());
        home.findViewById(R.id.levels).performClick();
        follow(ANMTNMSG_Recycler_view_data.class);
    }

    @Test
    public void backFromImageViewerAndFinishedClipLandsHome() throws Exception {
        // The file is not created here, only its path is passed. Both screens are therefore
        // started with a path that need not exist on disk, and their back buttons must still work.
        String file = new File(AppTesting.ext(), "x.jpg").getAbsolutePath();
        Activity viewer = start(new Intent(RuntimeEnvironment.getApplication(), ANMTNMSG_ImageViewer_Activity.class)
                .putExtra("path_name", file));
        viewer.findViewById(R.id.back).performClick();
        follow(ANMTNMSG_Second_Activity.class);

        // The preview gets its clip from the "path" extra. Its back button must land on the home
        // class even though the test, not home, started it.
        Activity preview = start(new Intent(RuntimeEnvironment.getApplication(), ANMTNMSG_Preview_Process.class)
                .putExtra("path", file));
        preview.findViewById(R.id.back).performClick();
        follow(ANMTNMSG_Second_Activity.class);
    }
}
