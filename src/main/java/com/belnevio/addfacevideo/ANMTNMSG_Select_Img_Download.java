/*
 * Lets the user choose a face picture, either from a three-column grid of .jpg files found in the
 * Face_crop folder on external storage or from the system image picker. A gallery pick is copied
 * into a temp file, decoded into ANMTNMSG_CropActivity.bmp and handed to the crop screen, with the
 * picked Uri left in ANMTNMSG_Second_Activity.uris. A grid tap decodes the file into myBitmap, and
 * SaveBitmap writes it as a PNG on a background thread, records its path in
 * ANMTNMSG_Utils.image_path and opens ANMTNMSG_Add_Video. A banner ad is built in onCreate and
 * released in onDestroy, and both back paths return to the online download screen.
 */
package com.belnevio.addfacevideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.ovel_crop.ANMTNMSG_CropActivity;
import com.belnevio.addfacevideo.download_vids_pack.ANMTNMSG_Online_download_activity;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Add_Video;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Utils;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ANMTNMSG_Select_Img_Download extends Activity {
    /**
     * Screen width in pixels, read in onCreate; the adapters divide it by 3 to size each grid
     * cell.
     */
    int width;
    private AdView adView;
    /**
     * Destination of the gallery copy, picked in onCreate by whether external storage is mounted.
     */
    private File mFileTemp;
    private ImageView addface_vid_face;
    /**
     * Set by a grid tap on the main thread and then read by SaveBitmap on its worker thread.
     */
    Bitmap myBitmap;

    private NewAdapter imageAdapter;
    /**
     * Filled by getFromSdcard, and this same list instance becomes NewAdapter's mList.
     */
    ArrayList<String> imagePaths = new ArrayList<>();


    int height;

    File[] listFile;
    private static String mDefaultFolder = "Face_crop";
    private static final String TAG = "ANMTNMSG_Select_Img_Download";
    ImageView back;
    /**
     * The same folder that getFromSdcard scans.
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mDefaultFolder;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.anmtnmsg_activity_select_img);
        initBannerAdSelectImage();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Without external storage the temp copy goes to app-private storage.
            this.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            this.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(ANMTNMSG_Select_Img_Download.this, ANMTNMSG_Online_download_activity.class));
                finish();
            }
        });
        addface_vid_face = findViewById(R.id.addface_vid_face);
        addface_vid_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStoragePermissionGranted()) {
                    openGallery();
                }

            }
        });
        // Emptied before the scan so each onCreate lists the folder once.
        imagePaths.clear();
        getFromSdcard();
        RecyclerView recyclerView = findViewById(R.id.gridview);
        // Three columns, matching the width / 3 cell size set in onBindViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        NewAdapter adapter = new NewAdapter(imagePaths);
        recyclerView.setAdapter(adapter);


        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales a 338-pixel box from a 1080x1920 reference screen; on a 720x1280 screen,
        // 720*338/1080 = 225 and 1280*338/1920 = 225 after integer division.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(metrics.widthPixels * 338 / 1080, metrics.heightPixels * 338 / 1920);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, 0, 0, 0);
        addface_vid_face.setLayoutParams(lp);
    }

    /**
     * Does the same thing as the back button's click listener.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, ANMTNMSG_Online_download_activity.class));
        finish();
    }

    @SuppressLint({"WrongConstant", "LongLogTag"})
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 the permission is granted at install, so the method returns true there.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            }
            Log.v(TAG, "Permission is revoked");
            // Request code 1; onRequestPermissionsResult opens the gallery if the user grants, so
            // false here keeps the caller from opening it now.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        Log.v(TAG, "Permission is granted");
        return true;
    }

    /**
     * Reads up to 1024 bytes per pass and writes only the bytes actually read, stopping when read
     * returns -1; it never closes either stream, which the caller does.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead != -1) {
                output.write(buffer, 0, bytesRead);
            } else {
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the pick started in openGallery.
        if (resultCode == RESULT_OK && requestCode == 1) {
            InputStream inputStream = null;
            if (data != null) {
                try {
                    inputStream = getContentResolver().openInputStream(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Opening this stream truncates any earlier temp copy, so the decode below sees only
            // this pick's bytes.
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(this.mFileTemp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (inputStream != null && fileOutputStream != null) {
                try {
                    copyStream(inputStream, fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each stream is closed in its own try, so a failing close of one still lets the other
            // close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Hands the pick to the next screens through static fields instead of Intent extras.
            ANMTNMSG_Second_Activity.uris = data.getData();
            ANMTNMSG_CropActivity.bmp = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
            startActivity(new Intent(this, ANMTNMSG_CropActivity.class));
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled; only the first entry is checked
        // because one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    /**
     * If the folder is missing, isDirectory is false and the list stays empty; listFiles returns
     * null on an I/O error, which also leaves it empty.
     */
    public void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mDefaultFolder);

        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile == null) {
                return;
            }

            for (int i = 0; i < listFile.length; i++) {

                // Case-sensitive match, so a name ending in ".JPG" is not listed.
                if (listFile[i].getAbsolutePath().endsWith(".jpg")) {
                    imagePaths.add(listFile[i].getAbsolutePath());
                    // Descending string order by full path; for example, ".../2.jpg" comes before
                    // ".../10.jpg" because '2' sorts after '1'.
                    Collections.sort(imagePaths, Collections.reverseOrder());
                }
            }
        }
    }

    public void openGallery() {
        try {
            // Its result comes back to onActivityResult under request code 1.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(pickPhoto, 1);
        } catch (ActivityNotFoundException e) {
            // With no app able to pick, the tap only logs the exception and the screen stays as it
            // is.
            e.printStackTrace();
        }
    }


    /**
     * BaseAdapter version of the grid: getCount reads imagePaths, while a tap decodes from the
     * list passed to the constructor.
     */
    public class ImageAdapter extends BaseAdapter {
        ArrayList<String> file;
        private LayoutInflater mInflater = ((LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        @SuppressLint({"WrongConstant"})
        public ImageAdapter(ArrayList<String> file) {
            this.file = file;
        }

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int i) {
            // Returns the position itself rather than the path.
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        @SuppressLint({"WrongConstant"})
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = ((LayoutInflater) ANMTNMSG_Select_Img_Download.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.anmtnmsg_gelleryitem, viewGroup, false);
            }
            // A new holder is built on every call, even when a recycled view is passed in.
            ViewHolder holder = new ViewHolder();

            holder.imageview = view.findViewById(R.id.thumbImage);

            holder.rel = view.findViewById(R.id.rel);
            // On a 1080-pixel-wide screen, each cell is 358 wide and 362 high.
            holder.rel.setLayoutParams(new RelativeLayout.LayoutParams(width / 3 - 2, width / 3 + 2));
            view.setTag(holder);
            holder.imageview.setDrawingCacheEnabled(true);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tap only fills myBitmap; nothing else is started here.
                    myBitmap = BitmapFactory.decodeFile(file.get(position));
                }
            });
            Glide.with(ANMTNMSG_Select_Img_Download.this).load(imagePaths.get(position)).into(holder.imageview);
            return view;
        }

        class ViewHolder {
            RelativeLayout rel;
            ImageView imageview;
        }
    }

    /**
     * RecyclerView grid that onCreate installs; each tap saves the chosen image and moves on to
     * the video screen.
     */
    public class NewAdapter extends RecyclerView.Adapter<NewAdapter.Holder> {
        ArrayList<String> mList;

        public NewAdapter(ArrayList<String> mlist) {
            this.mList = mlist;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.anmtnmsg_gelleryitem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {
            // On a 1080-pixel-wide screen, each cell is 353 wide and 367 high.
            holder.rel.setLayoutParams(new RelativeLayout.LayoutParams(width / 3 - 7, width / 3 + 7));
            holder.imageview.setTag(holder);
            holder.imageview.setDrawingCacheEnabled(true);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "Please Wait", Toast.LENGTH_LONG).show();
                    // position is the value captured when the holder was bound, and decoding runs
                    // on the main thread before the save task starts.
                    myBitmap = BitmapFactory.decodeFile(mList.get(position));
                    new SaveBitmap().execute();
                }
            });
            // imagePaths and mList are the same list here, so the thumbnail matches the file a tap
            // decodes.
            Glide.with(ANMTNMSG_Select_Img_Download.this).load(imagePaths.get(position)).into(holder.imageview);

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        protected class Holder extends RecyclerView.ViewHolder {
            RelativeLayout rel;
            ImageView imageview;

            public Holder(@NonNull View itemView) {
                super(itemView);
                imageview = itemView.findViewById(R.id.thumbImage);
                rel = itemView.findViewById(R.id.rel);
            }
        }

        /**
         * doInBackground returns null on success or the exception text on failure, and
         * onPostExecute uses that to choose between a toast and the next screen.
         */
        class SaveBitmap extends AsyncTask<String, String, String> {
            File file;

            public void onPreExecute() {
                super.onPreExecute();
            }

            public String doInBackground(String... strings) {
                // The folder is external storage, then the app_name string resource, then the
                // temp_folder string resource.
                File dir = new File(String.valueOf(Environment.getExternalStorageDirectory())
                        + File.separator
                        + getString(R.string.app_name)
                        + "/"
                        + getString(R.string.temp_folder));

                // The result of mkdirs is ignored; if the folder cannot be made, opening the
                // stream below throws and is caught.
                dir.mkdirs();
                // A fixed name, so each save replaces the file from the last save.
                String fileName = "img.png";
                file = new File(dir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so Android ignores the quality value of 100 for it.
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    // Set only after a complete write; if writing throws, image_path keeps its
                    // earlier value and onPostExecute stays on this screen.
                    ANMTNMSG_Utils.image_path = file.getAbsolutePath();
                } catch (Exception e) {
                    // Any exception is returned as text here, including the one thrown when
                    // myBitmap is null because the file could not be decoded.
                    return e.toString();
                }
                return null;
            }

            public void onPostExecute(String str) {
                if (str != null) {
                    Toast.makeText(getApplicationContext(), "Image Not Saved, Please Try Again", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reached only after a complete write, so ANMTNMSG_Utils.image_path holds the new
                // PNG's path.
                Intent SaveToLocal = new Intent(ANMTNMSG_Select_Img_Download.this, ANMTNMSG_Add_Video.class);

                startActivity(SaveToLocal);
                // Finishing this screen means back from the video screen does not return here.
                finish();

                super.onPostExecute(str);
            }

        }
    }


    private void initBannerAdSelectImage() {
        // Banner with the ad unit id from the addvid_banner_bnr string resource, 50dp high, placed
        // in banner_container.
        adView = new AdView(this, getResources().getString(R.string.addvid_banner_bnr), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // adView is always set in onCreate through initBannerAdSelectImage, so it is non-null
        // here.
        adView.destroy();
        super.onDestroy();
    }

}
