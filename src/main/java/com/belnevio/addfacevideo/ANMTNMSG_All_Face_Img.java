/*
 * Shows every entry of the Face_crop folder at the root of external storage as a grid of
 * thumbnails, with each cell sized from half the screen width, and opens a tapped one in
 * ANMTNMSG_ImageViewer_Activity. onCreate fills imagePaths through getFromSdcard before building
 * ImageAdapter. The adapter reads that same list for its count, its thumbnails and the path it
 * passes on in the "path_name" extra. The back icon and the system back key both start
 * ANMTNMSG_Second_Activity with the task cleared above it, then finish this screen.
 */
package com.belnevio.addfacevideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ANMTNMSG_All_Face_Img extends AppCompatActivity {
    private String TAG = "TAG";
    /**
     * Filled once in onCreate and handed to ImageAdapter, so the adapter's file field and this
     * field refer to the same list object.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    File listFile[];
    int width, height;
    private ImageAdapter imageAdapter;
    private static String mDefaultFolder = "Face_crop";
    ArrayList<String> paths = new ArrayList<>();
    String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+mDefaultFolder;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_face);

        imagePaths.clear();
        getFromSdcard();
        GridView imagegrid = findViewById(R.id.PhoneImageGrid);
        imageAdapter = new ImageAdapter(imagePaths);
        imagegrid.setAdapter(imageAdapter);
        // Width is read after setAdapter, but grid cells are built during layout after onCreate
        // returns, so getView sees the filled value.
        Display display = getWindowManager().getDefaultDisplay();
         width = display.getWidth();
         height = display.getHeight();

        ImageView iv_back=findViewById(R.id.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),ANMTNMSG_Second_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Adds the absolute path of every entry in the folder, files and subdirectories alike. If the
     * folder is missing, or listFiles gives null, the list stays empty.
     */
    public void getFromSdcard() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path+"/"+mDefaultFolder);
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile == null) {
                return;
            }
            for (File image : listFile) {
                imagePaths.add(image.getAbsolutePath());
                // Sorting after each add leaves the list in descending string order once the loop
                // ends, e.g. ".../b.jpg" before ".../a.jpg", so later-sorting names show first.
                Collections.sort(imagePaths,Collections.<String> reverseOrder());
            }
        }
    }

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<String> file;

        public ImageAdapter(ArrayList<String> file) {
            mInflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.file = file;
        }

        public int getCount() {
            return imagePaths.size();
        }

        /**
         * Returns the position itself rather than the path; the click and load code read paths
         * straight from the lists.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = mInflater.inflate(R.layout.anmtnmsg_gelleryitem, null);
                holder.imageview = rowView.findViewById(R.id.thumbImage);
                holder.rel = rowView.findViewById(R.id.rel);
                // Sized only when a cell is first inflated: on a screen 1080 pixels wide each cell
                // is 530 wide and 550 tall.
                holder.rel.setLayoutParams(new RelativeLayout.LayoutParams(width/2-10,width/2+10));
                rowView.setTag(holder);
                holder.imageview.setDrawingCacheEnabled(true);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Rebound on every call so a recycled cell opens the image at its current position
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.imageview.getDrawingCache();
                    // Uses the position captured when this cell was last bound, which the listener
                    // rebinding keeps current.
                    String path = file.get(position);
                    Intent intent = new Intent(getApplicationContext(), ANMTNMSG_ImageViewer_Activity.class);
                    intent.putExtra("path_name", path);
                    startActivity(intent);
                }
            });
            // Glide loads the path asynchronously into the recycled ImageView, so a reused cell
            // drops its earlier image.
            Glide.with(ANMTNMSG_All_Face_Img.this).load(imagePaths.get(position)).into(holder.imageview);

            return rowView;
        }
    }
    class ViewHolder {
        ImageView imageview;
        RelativeLayout rel;
    }

    /**
     * Replaces the default back behaviour with the same navigation as the back icon; super is not
     * called, so finish here is what closes the screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ANMTNMSG_Second_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
