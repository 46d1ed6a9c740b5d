/*
 * Static helpers for the download screens: a connectivity check, toast display, parsing the
 * server's JSON into ANMTNMSG_Model_class items, lookup of already downloaded files, a storage
 * permission check and a short click debounce. getVideoList and getDiscoverCat both read
 * data.posts and take each item's title from the file name in its URL.
 * checkItems_InDownloaded_List compares such a title with the names of files listed by
 * getDownloaded_Video_list. Besides two path strings, the only shared state is the last shown
 * toast.
 */
package com.belnevio.addfacevideo.download_vids_pack;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANMTNMSG_Util_class {

  
    public static String base_url = "http://videos.example/getvideostatusfortest.php";

    /**
     * Last toast shown by displayToast, kept so the next call can cancel it.
     */
    private static Toast toast;

    public static void displayToast(Context context, String text) {

        // A toast whose view is null or still on screen is cancelled so messages do not queue up;
        // empty text only cancels.
        if(toast != null && (toast.getView() == null || toast.getView().isShown())) {
            toast.cancel();
            toast = null;
        }
        
        if (!TextUtils.isEmpty(text)) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Only Wi-Fi and mobile networks are tested further; any other type, or no active network,
     * gives false.
     */
    public static boolean checkConnection(Context context){
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return checkNet();
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return checkNet();
            }
        }
        return false;
    }

    static private boolean checkNet() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Sends one ping and waits for the process, where exit code 0 means a reply came back.
            // This blocks the caller for the ping's duration, and any exception, including
            // interruption, counts as offline.
            Process ipProcess = runtime.exec("ping -c 1 google.com");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Evaluated once when the class loads; getDownloaded_Video_list reads a different folder.
     */
    public static String  downloadedFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Add_Face_videos";

    public static ArrayList<ANMTNMSG_Model_class> getVideoList(String result) {
        ArrayList<ANMTNMSG_Model_class> modelArrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getJSONObject throws instead of returning null when data is missing, so the catch
            // handles that case and an empty list is returned.
            JSONObject data = jsonObject.getJSONObject("data");

            if (data != null) {
                modelArrayList.clear();
                JSONArray jsonArray = data.getJSONArray("posts");
                // A JSONException on any post ends the loop, keeping the items parsed before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject post = jsonArray.getJSONObject(i);
                    String str_file_url = post.getString("file_name");
                    String str_file_size = post.getString("filesize");

                    // The title is the text between the last slash and the last dot, so
                    // a/b/sunset.mp4 gives sunset; a URL with no dot after its last slash makes
                    // substring throw an exception that this catch does not handle.
                    String file_name = str_file_url.substring(str_file_url.lastIndexOf("/") + 1, str_file_url.lastIndexOf("."));
                    ANMTNMSG_Model_class customModel = new ANMTNMSG_Model_class(file_name, str_file_url, str_file_size);
                    modelArrayList.add(customModel);

                }
            }
        } catch (JSONException e) {

        }
        return modelArrayList;

    }

    public static ArrayList<ANMTNMSG_Model_class> getDiscoverCat(String result) {
        ArrayList<ANMTNMSG_Model_class> modelArrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                modelArrayList.clear();
                JSONArray jsonArray = data.getJSONArray("posts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject post = jsonArray.getJSONObject(i);
                    String str_file_url = post.getString("file_name");
                    String file_name = str_file_url.substring(str_file_url.lastIndexOf("/") + 1, str_file_url.lastIndexOf("."));
                    // Same parsing as getVideoList, but without a file size.
                    ANMTNMSG_Model_class customModel = new ANMTNMSG_Model_class(file_name, str_file_url, null);
                    modelArrayList.add(customModel);
                }
            }
        } catch (JSONException e) {
        }
        return modelArrayList;
    }


    /**
     * Returns the first listed path whose base name equals the model's title, searching newest
     * first; returns null when the folder is missing or empty or has no match.
     */
    public static String checkItems_InDownloaded_List(ANMTNMSG_Model_class customModel) {
        String[] file_list = ANMTNMSG_Util_class.getDownloaded_Video_list();
        if (file_list != null && file_list.length != 0) {
            for (int j = 0; j < file_list.length; j++) {
                String str_text = file_list[j];
                // Uses the same slash-to-dot rule as the parsers, so file names and titles compare
                // on equal terms.
                String file_name = str_text.substring(str_text.lastIndexOf("/") + 1, str_text.lastIndexOf("."));
                if (file_name.equals(customModel.getFile_title())) {
                    return file_list[j];
                }
            }
        }
        return null;
    }


    public static String[] getDownloaded_Video_list(){
        // Reads MyVideo, which is neither the download task's online_my_video nor
        // downloadedFolderPath.
        File myDir = new File(Environment.getExternalStorageDirectory() + "/MyVideo");
        if(myDir.exists()) {
            File f[] = myDir.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory.
            if (f == null) {
                return null;
            }

            Arrays.sort(f, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // On KitKat and newer, files sort by ascending last-modified time; on older
                    // versions every pair compares equal, which leaves the listing order.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        long k = o1.lastModified();
                        long l = o2.lastModified();
                        if (k < l) {
                            return -1;
                        } else if (k == l) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                }
            });

            // paths listed newest first
            String[] datafor_list = new String[f.length];
            for(int i=0; i<f.length; i++){
                // Index f.length-i-1 walks the ascending array backwards: with three files, i=0
                // reads f[2].
                datafor_list[i] = f[f.length-i-1].getAbsolutePath();
            }
            return datafor_list;
        }else{
            return null;

        }
    }

 public static boolean      isPermissionGrantedForStoarge(Activity activity){
        // Below Android 6 permissions are granted at install, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int res = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int res2 = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((res != PackageManager.PERMISSION_GRANTED)||(res2 != PackageManager.PERMISSION_GRANTED)) {
                Log.v("TAG", "Permission is revoked");
                // Requests both permissions with request code 1 and returns false at once; the
                // answer arrives later in the activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
            Log.v("TAG", "Permission is granted");
            return true;
        }
        Log.v("TAG", "Permission is granted");
        return true;
    }

    public static void clickEvent(final View view) {
        // Disables the view for 150 ms so that a quick second tap is ignored.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 150);
    }
}
