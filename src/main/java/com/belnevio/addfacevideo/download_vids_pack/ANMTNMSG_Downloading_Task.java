/*
 * Downloads one video over HTTP into a new timestamped .mp4 file in an external-storage folder,
 * while a dialog that cannot be cancelled shows a progress bar and an animated image. onPreExecute
 * builds the dialog and binds its views. doInBackground then streams the bytes and updates the bar
 * and the static percentage. onPostExecute reports to the listener and dismisses the dialog. The
 * listener gets onDownload_Complete when doInBackground returns null and onDownload_Error for any
 * returned message, and both calls carry the saved file and the type given at construction.
 */
package com.belnevio.addfacevideo.download_vids_pack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevio.addfacevideo.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANMTNMSG_Downloading_Task extends AsyncTask<Void, Integer, String>{

    /**
     * Caller-defined tag handed back unchanged with every listener callback; this class never
     * reads it otherwise.
     */
    int type;
    File vidoeFile;
    /**
     * Same File as vidoeFile once the name is chosen; it stays null if the connection or the
     * status check fails first, so listener callbacks can then receive null.
     */
    File savedFile;
    ANMTNMSG_Downloading_listener rvClickListener;
    private Context context;
    private Dialog dailog;

    String path;
    /**
     * Static, so it is shared by every instance: the last computed percent of the running
     * download, 0 while the content length is unknown.
     */
    public static int percentage ;
    ProgressBar progressbar_percent;
    TextView percent_txt;
    ImageView visodownloadload;
    /**
     * Absolute path of the most recent output file, set before any byte is copied, so it still
     * names the file when the download later fails.
     */
    public static String download_path;

    /**
     * Nothing runs until execute is called; context must be able to host a Dialog because
     * onPreExecute shows one.
     */
    public ANMTNMSG_Downloading_Task(Context context, String path, int type, ANMTNMSG_Downloading_listener rvClickListener){
        this.context=context;
        this.path= path;
        this.rvClickListener=rvClickListener;
        this.type=type;
    }


    @SuppressLint("WrongThread")
    @Override
    protected String doInBackground(Void... arg0) {
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Any status other than 200 ends the task with a message, which onPostExecute reports
            // as an error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }
            // Content length is -1 when the server sends none, which keeps percent at 0 below.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            String root = Environment.getExternalStorageDirectory().toString();

            File myDir = new File(root + "/online_my_video");
            // mkdir creates only the last directory level and its result is not checked, so a
            // failure shows up as an exception from the FileOutputStream below.
            if (!myDir.exists()) {
                myDir.mkdir();
            }

              String fileName = "vide_" + System.currentTimeMillis() + ".mp4";
              vidoeFile = new File(myDir, fileName);
              download_path=root+"/online_my_video"+ "/"+fileName;

              savedFile = vidoeFile;
            output = new FileOutputStream(vidoeFile.getAbsolutePath());
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked once per 4096-byte chunk. On cancel the listener hears an error from
                // this background thread and null is returned, but AsyncTask then calls
                // onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    input.close();
                    rvClickListener.onDownload_Error(savedFile, type);
                    Log.d("cancel","Stask Ends");
                    return null;

                }
                 total += count;
                // Example: 2048 bytes read of an 8192-byte file gives 2048*100/8192 = 25; because
                // total is a long, the product cannot overflow for files above about 21 MB.
                int percent = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                progressbar_percent.setProgress(percent);
                // Values are published, but onProgressUpdate only calls super, so percent_txt is
                // not updated from them.
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
                percentage=percent;
            }
        } catch (Exception e) {
            Log.d("cancel",e.getLocalizedMessage());
            // The exception text becomes the result, so onPostExecute reports an error; the partly
            // written file is not removed here.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ioException) {
                Log.d("cancel",ioException.getLocalizedMessage());

            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onCancelled() {

        if (savedFile!=null) {
            // deleteOnExit only marks the file for removal when the JVM terminates; nothing is
            // deleted at this point.
            savedFile.deleteOnExit();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dailog = new Dialog(context);
        dailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dailog.show();
        dailog.setContentView(R.layout.anmtnmsg_down_dialog);
        progressbar_percent = dailog.findViewById(R.id.progressbar_percent);
        percent_txt = dailog.findViewById(R.id.perc_txt);
        visodownloadload = dailog.findViewById(R.id.visodownloadload);
        // The back key cannot close the dialog, so the empty cancel listener below is not reached
        // that way.
        dailog.setCancelable(false);

        Glide.with(context).load(R.raw.videodownload).into(visodownloadload);


        dailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }

        });

    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // A non-null result is an error message, either the HTTP status line or the exception
        // text.
        if (result != null) {
            rvClickListener.onDownload_Error(savedFile, type);
        } else {
            rvClickListener.onDownload_Complete(savedFile, type);
        }
        // The dialog is dismissed after the callback, so listeners run while it is still visible.
        dailog.dismiss();
    }

}
