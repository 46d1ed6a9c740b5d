/*
 * Stores the output path in the shared ANMTNMSG_Utils.music_path, where other code can find the
 * sound. Any earlier sound.mp3 is deleted before FFmpeg runs. The task returns true whatever
 * FFmpeg reports, and onPostExecute only logs.
 */
package com.belnevio.addfacevideo.videos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.belnevio.addfacevideo.R;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

/**
 * Extracts the audio track of inputVideo to .temp/sound.mp3 under the app folder.
 */
public class ANMTNMSG_Videosa   extends AsyncTask<Void, Void, Boolean> {
    String outputpath, inputVideo;
    Context mContext;
    File filePath;
    String folder_path;

    public  ANMTNMSG_Videosa(Context mContext, String videoPath){
        this.mContext= mContext;
        this.inputVideo= videoPath;
        folder_path = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name);
    }

    public static void destroyProcess(Process process) {

        if (process != null) {
            process.destroy();
        }
    }

    /**
     * A null process counts as finished. A running process makes exitValue throw, and that is read
     * as false.
     */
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
        Log.e("Audio", "Start");
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(Void... params) {

        // Creates the app folder if it is missing; mkdir makes only that one level.
        filePath = new File(folder_path);
        if (filePath.exists() == false) {
          filePath.mkdir();
        }

        outputpath = filePath + File.separator + ".temp/sound.mp3";
        // Stored before extraction starts, so other code can read it from ANMTNMSG_Utils.
        ANMTNMSG_Utils.music_path=outputpath;


        File oldSound = new File(ANMTNMSG_Utils.music_path);

        // Deleted first because the command has no -y flag to overwrite it.
        if (oldSound.exists())
            oldSound.delete();


        try {

            // -map a takes only the audio streams, and -q:a 0 asks the MP3 encoder for its highest
            // variable quality. The exit code is not read.
            FFmpeg.execute(new String[]{
                    "-i",
                    inputVideo,
                    "-q:a",
                    "0",
                    "-map",
                    "a",
                    "-preset",
                    "ultrafast",
                  outputpath
            });

        } catch (Exception e) {
            Log.e("ERROR_", e.toString());
            destroyProcess(null);
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        Log.e("Audio", "End");
        super.onPostExecute(aBoolean);
    }

    /**
     * Path of a file named ffmpeg in the app's internal files folder.
     */
    public String getFFmpeg(Context context) {
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }
}
