/*
 * Runs FFmpeg on a background thread to join the video at .temp/temp.mp4 under the app folder with
 * a sound file, and writes the result to outputPath. Any earlier output at that path is deleted
 * first. Afterwards onPostExecute deletes the whole .temp folder and passes outputPath to Complete
 * on the ANMTNMSG_Add_Video that created the task. The result is true in every case, so that
 * hand-off happens whatever FFmpeg reports.
 */
package com.belnevio.addfacevideo.videos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.belnevio.addfacevideo.ANMTNMSG_Second_Activity;
import com.belnevio.addfacevideo.R;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

public class ANMTNMSG_Video_Audio  extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set by the constructor, but doInBackground replaces it with the fixed temp.mp4 path.
     */
    String inputFile;
    Context mContext;
    String auduiStart, audioPathName, VideoEnd, outputPath;
    String folder_path;


    public ANMTNMSG_Video_Audio(Context mContext, String inputString, String auduiStart, String audioPathName, String VideoEnd, String outputPath) {
        this.mContext = mContext;
        this.inputFile = inputString;
        this.auduiStart = auduiStart;
        this.audioPathName = audioPathName;
        this.VideoEnd = VideoEnd;
        this.outputPath = outputPath;
        folder_path = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name);
    }

    /**
     * Passing null does nothing.
     */
    public static void destroyProcess(Process process) {

        if (process != null) {
            process.destroy();
        }
    }


    /**
     * A null process counts as finished. For a live process, exitValue throws
     * IllegalThreadStateException until it exits, and that is read as not finished.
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
        Log.e("ANMTNMSG_Video_Audio", "Start");
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        final File oldOutput = new File(outputPath);

        // Removed beforehand because the command has no -y and would otherwise meet an existing
        // file.
        if (oldOutput.exists())
            oldOutput.delete();
        try {
            inputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_name) + "/.temp/temp.mp4";

            // The first input gives the video and the second gives the sound. -ss before the
            // second -i starts reading the sound at auduiStart, and -t VideoEnd cuts the output to
            // that length. The video stream is copied without re-encoding, and the sound is
            // encoded as AAC.
            FFmpeg.execute(new String[] {
                    "-i",
                    inputFile,
                    "-ss",
                    auduiStart,
                    "-i",
                    audioPathName,
                    "-c:v",
                    "copy",
                    "-c:a",
                    "aac",
                    "-strict",
                    "experimental",
                    "-t",VideoEnd,
                    "-preset",
                    "ultrafast",
                    outputPath
            });

        } catch (Exception e) {
            Log.e("ANMTNMSG_Video_Audio", e.toString());
            destroyProcess(null);
        }
        return true;
    }

    /**
     * Runs on the main thread. mContext must be an ANMTNMSG_Add_Video, or the cast throws
     * ClassCastException after .temp is already gone.
     */
    @Override
    public void onPostExecute(Boolean aBoolean) {
        File file = new File(folder_path + "/.temp");
        // Clears the .temp folder, including the temp.mp4 the command just read.
        ANMTNMSG_Second_Activity.deleteRecursive(file);

        ((ANMTNMSG_Add_Video)mContext).Complete(outputPath);

        Log.e("ANMTNMSG_Video_Audio", "End");
        super.onPostExecute(aBoolean);
    }


    /**
     * Builds a path to a file named ffmpeg in the app's internal files folder.
     */
    public String getFFmpeg(Context context) {
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }
}
