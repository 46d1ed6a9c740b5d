/*
 * Splits inputVideo into numbered JPEG frames in the temp folder under the app folder, on a
 * background thread. The result is true only when FFmpeg exits with 0. In that case onPostExecute
 * calls getFromSdcard on the ANMTNMSG_Add_Video that started the task; otherwise it shows a toast.
 * The frames use the same temp%03d.jpg pattern that ANMTNMSG_Video_Create reads back.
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

public class ANMTNMSG_Video_Face extends AsyncTask<Void, Void, Boolean> {
    String inputVideo;
    Context mContext;
    String folder_path;


    public ANMTNMSG_Video_Face(Context mContext, String inputVideo) {
        this.mContext = mContext;
        this.inputVideo = inputVideo;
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
        Log.e("ANMTNMSG_Video_Face", "Start");
        super.onPreExecute();
    }
    @Override
    public Boolean doInBackground(Void... params) {

        try {
            // -vsync 0 writes each decoded frame once, with no frames added or dropped to fit a
            // rate. %03d pads numbers to at least three digits, so frame 7 is temp007.jpg and
            // frame 1000 is temp1000.jpg.
            int execute = FFmpeg.execute(new String[] {
                    "-i",
                    inputVideo,
                    "-vsync",
                    "0",
                    "-preset",
                    "ultrafast",
                    folder_path+"/"+mContext.getString(R.string.temp_folder)+"/temp%03d.jpg"
            });
            // A non-zero exit code gives false, as an exception below does.
            return execute == 0;

        }catch (Exception e) {
            Log.e("ERROR_",e.toString());
            // With null this call does nothing, and the method then returns false.
            destroyProcess(null);
        } return false;
    }

    /**
     * mContext must be an ANMTNMSG_Add_Video, or the cast on the success path throws
     * ClassCastException.
     */
    @Override
    public void onPostExecute(Boolean aBoolean) {
        Log.e("ANMTNMSG_Video_Face", "End");
        // Without frames there is nothing to lay the face on.
        if (!aBoolean) {
            Toast.makeText(mContext, "Video Not Read, Please Try Again", Toast.LENGTH_LONG).show();
            return;
        }

        ((ANMTNMSG_Add_Video)mContext).getFromSdcard();
        super.onPostExecute(aBoolean);
    }



    public String getFFmpeg(Context context) {
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }

    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }


    /**
     * Children go first, because File.delete fails on a folder that still holds files.
     */
    public void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
