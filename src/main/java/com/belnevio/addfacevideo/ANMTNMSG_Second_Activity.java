package com.belnevio.addfacevideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belnevio.addfacevideo.download_vids_pack.ANMTNMSG_Online_download_activity;
import com.belnevio.addfacevideo.download_vids_pack.ANMTNMSG_Util_class;
import com.belnevio.addfacevideo.vid_list.ANMTNMSG_Recycler_view_data;

import java.io.File;

/**
 * The launcher home screen: opens the online clips, My Work, the saved faces and the level list,
 * and asks for storage permission on start.
 */
public class ANMTNMSG_Second_Activity extends AppCompatActivity {
    /** The photo last picked from the gallery, set by the face choice. */
    public static Uri uris;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_second);
        ANMTNMSG_Util_class.isPermissionGrantedForStoarge(this);

        opens(R.id.online_videos, ANMTNMSG_Online_download_activity.class);
        opens(R.id.my_work, ANMTNMSG_My_Work.class);
        opens(R.id.saved_faces, ANMTNMSG_All_Face_Img.class);
        opens(R.id.levels, ANMTNMSG_Recycler_view_data.class);
    }

    private void opens(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ANMTNMSG_Second_Activity.this, screen));
            }
        });
    }

    /** Deletes a file, or a folder with everything in it, children first. */
    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
