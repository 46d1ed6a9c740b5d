/*
 * Plays a saved video from a file path and offers delete, share and play/pause. The path comes
 * from the "path" extra, or else from ANMTNMSG_Utils.prev_path. A Handler loop on the main thread
 * keeps the seek bar and the two time labels in step with playback; onPause stops it and onResume
 * restarts it. onCreate also grabs an early frame into bitmap, which onPause shows as the view
 * background while paused, and the play button clears it again. A banner ad loads into
 * banner_container.
 */
package com.belnevio.addfacevideo.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.belnevio.addfacevideo.ANMTNMSG_Second_Activity;
import com.belnevio.addfacevideo.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ANMTNMSG_Preview_Process extends Activity {

    int Wi,Hi;
    VideoView bg_video;
    ImageView delete,back,share,play_pause,del;
    TextView title,start_time,end_time;
    RelativeLayout center_lay;
    LinearLayout play_lay;
    SeekBar player_seek;
    String new_url;
    Uri uris;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_preview);
        Wi=getResources().getDisplayMetrics().widthPixels;
        Hi=getResources().getDisplayMetrics().heightPixels;

        bg_video = findViewById(R.id.bg_video);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back =findViewById(R.id.back);
        title = findViewById(R.id.title);
        center_lay=findViewById(R.id.center_lay);
        play_lay=findViewById(R.id.play_lay);
        start_time=findViewById(R.id.start_time);
        end_time=findViewById(R.id.end_time);
        play_pause=findViewById(R.id.play_pause);
        player_seek=findViewById(R.id.player_seek);
        del=findViewById(R.id.del);

        // The intent extra wins; the shared prev_path is used only when no path was passed.
        new_url = getIntent().getStringExtra("path");
        if(new_url == null)
        {
            new_url=ANMTNMSG_Utils.prev_path;
        }

        // new_url is used as a file path for playback, frame grab and delete, and only this
        // FileProvider Uri goes into the share intent, so the receiving app can open the video.
        uris=FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(new_url));

        initBannerAdAfterEditPreview();

        del.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Confirmation dialog: the file is removed only when yes is tapped, and no just
                // closes the dialog.
                final Dialog d = new Dialog(ANMTNMSG_Preview_Process.this,R.style.MaterialDialogSheet);
                d.setContentView(R.layout.anmtnmsg_deletedialog);

                ImageView yes=d.findViewById(R.id.yes_vid_face);
                ImageView no =d.findViewById(R.id.no_vid_face);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File fdelete = new File(new_url);
                        // The dialog is closed first, so it is gone whichever way the delete turns
                        // out.
                        d.dismiss();
                        // File.delete returns false rather than throwing, so a failed delete keeps
                        // the user on this screen with a toast.
                        if (!fdelete.delete()) {
                            Toast.makeText(getApplicationContext(),"video not deleted", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(),"video deleted", Toast.LENGTH_LONG).show();
                        // After a successful delete this screen would point at a missing file, so
                        // it opens the home screen and finishes.
                        startActivity(new Intent(ANMTNMSG_Preview_Process.this,ANMTNMSG_Second_Activity.class));
                        finish();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();

                    }
                });
                d.show();
                // Clears the dialog window's own background, so only the anmtnmsg_deletedialog
                // layout is drawn.
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
        });

        bg_video.setVideoPath(new_url);
        // When playback ends, the icon, the player and the seek bar go back to the start, so the
        // next tap replays from the beginning.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play_img);
                bg_video.seekTo(0);
                player_seek.setProgress(0);
            }
        });

        // Playback is requested as soon as the screen is created; VideoView holds the actual start
        // until the file is prepared.
        bg_video.start();

        // Starts a self-repeating loop. Each seekUpdation call reposts run after 10 ms and run
        // calls seekUpdation again, so the labels refresh about 100 times a second on the main
        // thread until the screen pauses.
        seekUpdation();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the home screen without finishing this activity.
                startActivity(new Intent(ANMTNMSG_Preview_Process.this,ANMTNMSG_Second_Activity.class));
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND carries the FileProvider Uri as EXTRA_STREAM and a caption in
                // EXTRA_TEXT.
                Intent videoshare = new Intent(Intent.ACTION_SEND);
                videoshare.putExtra(Intent.EXTRA_TEXT, "Add Face on Video");
                videoshare.putExtra(Intent.EXTRA_STREAM, uris);
                videoshare.setType("video/*");
                startActivity(videoshare);
                // Finishing here means that returning from the share target does not land back on
                // this preview.
                finish();
            }
        });


        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the still frame that onPause set as background, so it stops covering the
                // video.
                bg_video.setBackgroundDrawable(null);
                // isPlaying decides the toggle, so after a tap the icon follows the player's real
                // state.
                if(bg_video.isPlaying())
                {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play_img);
                }
                else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause_img);
                }
            }
        });
        // Any failure here leaves bitmap null, and playback goes on without a paused picture.
        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new_url);
            // The time argument is in microseconds, so 1000 picks the frame at about 1 ms, the
            // opening frame. onPause shows it as the paused picture.
            bitmap = retriever.getFrameAtTime(1000);
            retriever.release();

        }
        catch (Exception ex)
        {
        }
    }
    /**
     * Loop body for the seek updates. seekUpdation and onResume post it, and onPause removes it.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();

        }
    };

    Bitmap bitmap;
    @Override
    public void onPause() {
        // Stops the update loop first, so no tick touches the views while the screen is in the
        // background.
        seekHandler.removeCallbacks(run);
        bg_video.pause();
        // Shows the grabbed frame in place of the video while paused.
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play_img);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has started the updates already; this restarts them after a pause, once.
        seekHandler.removeCallbacks(run);
        seekHandler.post(run);
    }

    /**
     * Reads the player on each tick. The bar's maximum is the duration in ms and its progress is
     * the current position, so both use one scale. Labels show mm:ss: 75300 ms gives 1 minute and
     * 75 - 60 = 15 seconds, "01:15". Minutes are not wrapped, so 3725000 ms shows "62:05". Before
     * preparation VideoView reports a duration of -1, which formats as "00:00".
     */
    public void seekUpdation()
    {
        player_seek.setMax(bg_video.getDuration());

        start_time.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        player_seek.setProgress(bg_video.getCurrentPosition());
        // 10 ms is the delay before run calls back in. The text changes only once a second, but
        // the bar moves smoothly.
        seekHandler.postDelayed(run, 10);
    }
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it posts to the main looper and run may touch views.
     */
    Handler seekHandler = new Handler();

    @Override
    public void onBackPressed()
    {
        // super is not called, so this activity is not finished and stays beneath
        // the home screen.
        startActivity(new Intent(ANMTNMSG_Preview_Process.this,ANMTNMSG_Second_Activity.class));
    }
    private AdView adView;

    /**
     * Builds a 50 dp banner from the placement id in addvid_banner_bnr, adds it to
     * banner_container and starts loading it.
     */
    private void initBannerAdAfterEditPreview() {
        adView = new AdView(this, getResources().getString(R.string.addvid_banner_bnr), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

    }
}
