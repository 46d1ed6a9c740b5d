package com.belnevio.addfacevideo.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belnevio.addfacevideo.R;
import com.belnevio.addfacevideo.download_vids_pack.ANMTNMSG_Downloading_Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Lays the saved face (ANMTNMSG_Utils.image_path) over every frame of the downloaded clip
 * (ANMTNMSG_Downloading_Task.download_path). The user drags the face into place; save runs the
 * chain ANMTNMSG_Videosa (sound out), ANMTNMSG_Video_Face (frames out), getFromSdcard (face on
 * each frame), ANMTNMSG_Video_Create (frames back to a clip), AddAudio, ANMTNMSG_Video_Audio
 * (sound back in) and Complete, which opens the finished clip.
 */
public class ANMTNMSG_Add_Video extends Activity {
    private String clip;
    private String folder_path;
    private View videoFrame;
    private ImageView face;
    private Bitmap faceBitmap;
    /** The clip's length, read once when the frames are out; AddAudio cuts the sound to it. */
    private float seconds;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_add_video);
        clip = ANMTNMSG_Downloading_Task.download_path;
        folder_path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);

        VideoView video = findViewById(R.id.video_view);
        video.setVideoPath(clip);
        video.start();

        videoFrame = findViewById(R.id.video_frame);
        face = findViewById(R.id.face);
        faceBitmap = BitmapFactory.decodeFile(ANMTNMSG_Utils.image_path);
        face.setImageBitmap(faceBitmap);
        face.setOnTouchListener(new View.OnTouchListener() {
            float grabX, grabY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    grabX = event.getRawX() - v.getX();
                    grabY = event.getRawY() - v.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    v.setX(event.getRawX() - grabX);
                    v.setY(event.getRawY() - grabY);
                }
                return true;
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                // AsyncTask runs them one after the other: the sound is out before the frames.
                new ANMTNMSG_Videosa(ANMTNMSG_Add_Video.this, clip).execute();
                new ANMTNMSG_Video_Face(ANMTNMSG_Add_Video.this, clip).execute();
            }
        });
    }

    /**
     * Draws the face on each frame in .temp, where the user put it over the clip, scaled from the
     * screen to the frame; then encodes the frames back at the clip's own frame rate.
     */
    public void getFromSdcard() {
        File[] found = new File(folder_path, getString(R.string.temp_folder)).listFiles(
                (dir, name) -> name.startsWith("temp") && name.endsWith(".jpg"));
        final File[] frames = found == null ? new File[0] : found;
        Arrays.sort(frames);
        final RectF place = new RectF(face.getX(), face.getY(), face.getX() + face.getWidth(), face.getY() + face.getHeight());
        final float screenWidth = videoFrame.getWidth();
        final float screenHeight = videoFrame.getHeight();
        seconds = clipSeconds();

        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options mutable = new BitmapFactory.Options();
                mutable.inMutable = true;
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                for (File frame : frames) {
                    Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath(), mutable);
                    float sx = bitmap.getWidth() / screenWidth;
                    float sy = bitmap.getHeight() / screenHeight;
                    new Canvas(bitmap).drawBitmap(faceBitmap, null,
                            new RectF(place.left * sx, place.top * sy, place.right * sx, place.bottom * sy), paint);
                    try (OutputStream out = new FileOutputStream(frame)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final String fps = String.valueOf(frames.length / seconds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ANMTNMSG_Video_Create(ANMTNMSG_Add_Video.this, fps).execute();
                    }
                });
            }
        }).start();
    }

    /** Puts the clip's sound back under the new frames, into a new file of the app folder. */
    public void AddAudio(String video) {
        String output = folder_path + "/" + System.currentTimeMillis() + ".mp4";
        new ANMTNMSG_Video_Audio(this, video, "0", ANMTNMSG_Utils.music_path,
                String.valueOf(seconds), output).execute();
    }

    /** Opens the finished clip. */
    public void Complete(String output) {
        ANMTNMSG_Utils.prev_path = output;
        startActivity(new Intent(this, ANMTNMSG_Preview_Process.class));
        finish();
    }

    private float clipSeconds() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
