/*
 * Shows one thumbnail per video entry and downloads that entry's video when its thumbnail is
 * tapped. onBindViewHolder builds each thumbnail URL from the entry's video URL and loads it with
 * Glide. A tap starts an ANMTNMSG_Downloading_Task with downloadListner. On a completion with the
 * downloaded status and a file, the listener opens ANMTNMSG_Video_preview with the file's path
 * under "path". The fields vid_Url and downloadTask are shared by every row: each tap overwrites
 * them, and both callbacks reset downloadTask to null.
 */
package com.belnevio.addfacevideo.download_vids_pack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class ANMTNMSG_Vids_online_adapter extends RecyclerView.Adapter<ANMTNMSG_Vids_online_adapter.Holder> {

    Context con;

    ArrayList<ANMTNMSG_Model_class> mList;
     String vid_Url;
    /**
     * Passed into each task and checked again in onDownload_Complete, so only completions
     * reporting this value lead to the preview screen.
     */
    private static final int DOWNLOAD_STATUS_DOWNLOADED = 2;
    /**
     * Holds the most recent task only. A second tap replaces the reference before the first task
     * finishes, and either callback then sets it back to null.
     */
    private ANMTNMSG_Downloading_Task downloadTask;

    public ANMTNMSG_Vids_online_adapter(Context con, ArrayList<ANMTNMSG_Model_class> mList) {
        this.con = con;
        this.mList = mList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.anmtnmsg_image_adapt, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {


        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is fixed when the row is bound, so the click reads whichever entry sits
                // at that index in mList when it is tapped.
                ANMTNMSG_Model_class modelClass = mList.get(position);

                vid_Url = modelClass.getFile_url();
                downloadTask = new ANMTNMSG_Downloading_Task(con, vid_Url, DOWNLOAD_STATUS_DOWNLOADED, downloadListner);
                downloadTask.execute();




            }
        });


        // The thumbnail URL comes from the video URL. For example, "a/b/clip.mp4" gives folderUrl
        // "a/b", clipName "/clip.mp4" and thumbName "/clip.webp", so the result is
        // "a/b/thumbs//clip.webp". A URL with no "/" makes lastIndexOf return -1, and substring
        // then throws.
        String file_url = mList.get(position).getFile_url();

        int lastIndex = file_url.lastIndexOf("/");
        String folderUrl = file_url.substring(0, lastIndex);

        String clipName = file_url.substring(lastIndex, file_url.length());
        String thumbName = clipName.replace(".mp4", ".webp");

        String thumbUrl = folderUrl + "/thumbs/" + thumbName;

        Log.d("msg", "" + thumbUrl);

        Log.d("msg", "" + thumbUrl);

        // DiskCacheStrategy.DATA keeps the fetched thumbnail bytes on disk, and the memory cache
        // stays on, so rebinding a row can reuse the image.
        Glide.with(con).load(thumbUrl).
                diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(holder.imageview);

        Log.d("msg", "" + thumbUrl);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected class Holder extends RecyclerView.ViewHolder {

        ImageView imageview;
        RelativeLayout rel;

        public Holder(@NonNull View itemView) {
            super(itemView);

            imageview = itemView.findViewById(R.id.thumbImage);
            rel = itemView.findViewById(R.id.rel);
        }
    }

    private ANMTNMSG_Downloading_listener downloadListner = new ANMTNMSG_Downloading_listener() {
        @Override
        public void onDownload_Complete(File file, int status) {

            // Any other status skips both the toast and the preview but still falls through to
            // clear downloadTask.
            if (status == DOWNLOAD_STATUS_DOWNLOADED) {

                if (file != null) {

                    Toast.makeText(con, "Video Is Downloaded", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(con, ANMTNMSG_Video_preview.class);
                    intent.putExtra("path", file.getAbsolutePath());
                    con.startActivity(intent);


                } else {
                    Toast.makeText(con, "Something When Wrong,Try Again. ", Toast.LENGTH_LONG).show();
                }
            }
            downloadTask = null;
        }

        @Override
        public void onDownload_Error(File file, int status) {

            // A file handed to the error callback is deleted before the failure toast.
            if (file != null) {
                file.delete();
            }
            Toast.makeText(con, "Download Failed Something When Wrong, Please Retry Again !", Toast.LENGTH_LONG).show();
            downloadTask = null;

        }
    };
}
