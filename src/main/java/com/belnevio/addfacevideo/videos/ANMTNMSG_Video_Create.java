/*
 * Encodes the numbered JPEG frames in the temp folder into an H.264 temp.mp4 on a background
 * thread, at the frame rate given as fps. The result is true only when FFmpeg returns 0. In that
 * case onPostExecute hands the temp.mp4 path to AddAudio on the ANMTNMSG_Add_Video that started
 * the task; otherwise it shows a toast and stops.
 */
package com.belnevio.addfacevideo.videos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.belnevio.addfacevideo.R;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

public class ANMTNMSG_Video_Create extends AsyncTask<Void, Void, Boolean> {

    Context mContext;
    /**
     * opath is built in doInBackground and again in onPostExecute from the same parts, so both
     * values agree.
     */
    String fps,opath;
    String folder_path;

    /**
     * fps goes to FFmpeg as text, so it must be a number FFmpeg accepts, such as "25".
     */
    public ANMTNMSG_Video_Create(Context mContext,  String fps) {
        this.mContext = mContext;
        this.fps = fps;
        folder_path = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name);

    }

    public static void destroyProcess(Process process) {

        if (process != null) {
            process.destroy();
        }
    }


    public static boolean isProcessCompleted(Process process) {

        try {
            if (process == null)
                return true;

            process.exitValue();
            return true;
        } catch (IllegalThreadStateException ignored) {
            // process havent finished
        }
        return false;
    }

    @Override
    public void onPreExecute() {
        Log.e("Create", "Start");
        super.onPreExecute();
    }
    @Override
    public Boolean doInBackground(Void... params) {


        File file = new File(folder_path).getAbsoluteFile();
        // mkdir makes only the last level, so the storage folder above it has to exist already.
        if (file.exists()==false){
            file.mkdir();
        }

        opath = file +File.separator +"/"+mContext.getString(R.string.temp_folder)+"/temp.mp4";
        try {
            // -r before -i sets the rate at which the images are read: with fps "25", 250 frames
            // make a 10-second video. -y overwrites an earlier temp.mp4, and yuv420p keeps the
            // H.264 output playable on common players.
            int execute = FFmpeg.execute(new String[] {
                    "-y",
                    "-r",
                    fps,
                    "-i",
                    folder_path+"/"+mContext.getString(R.string.temp_folder)+"/temp%03d.jpg",
                    "-vcodec",
                    "libx264",
                    "-pix_fmt",
                    "yuv420p",
                    "-preset",
                    "ultrafast",
                    opath
            });
            // FFmpeg.execute returns the process exit code, and 0 means success.
            return execute == 0;

        } catch (Exception e) {
           Log.e("ERROR_",e.toString());
            destroyProcess(null);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        Log.e("Create", "End");
        // A failed encoding made no temp.mp4 to add the sound to.
        if (!aBoolean) {
            Toast.makeText(mContext, "Video Not Created, Please Try Again", Toast.LENGTH_LONG).show();
            return;
        }
        // Rebuilds the same path that doInBackground used.
        File file = new File(folder_path).getAbsoluteFile();
        if (file.exists()==false){
            file.mkdir();
        }
        opath = file +File.separator +"/"+mContext.getString(R.string.temp_folder)+"/temp.mp4";
        ((ANMTNMSG_Add_Video)mContext).AddAudio(opath);
        super.onPostExecute(aBoolean);
    }



    public String getFFmpeg(Context context) {
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }


    /**
     * Deletes children before their folder, since File.delete fails on a folder that is not empty.
     */
    public void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

}
