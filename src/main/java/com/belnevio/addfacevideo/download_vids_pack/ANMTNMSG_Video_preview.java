/*
 * Starts playing the clip at the file path given in the "path" extra as soon as the screen is
 * created. The add-face button opens the face choice and closes this screen.
 */
package com.belnevio.addfacevideo.download_vids_pack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.belnevio.addfacevideo.ANMTNMSG_Select_Img_Download;
import com.belnevio.addfacevideo.R;

/**
 * Plays the clip just downloaded (extra "path") and leads on to the face choice.
 */
public class ANMTNMSG_Video_preview extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_video_preview);

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();

        findViewById(R.id.add_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ANMTNMSG_Video_preview.this, ANMTNMSG_Select_Img_Download.class));
                // Finishing drops the preview from the back stack, so going back from the face
                // choice skips it.
                finish();
            }
        });
    }
}
