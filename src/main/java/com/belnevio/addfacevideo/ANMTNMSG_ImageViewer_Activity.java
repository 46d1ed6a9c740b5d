/*
 * Displays one image whose path arrives in the "path_name" extra, and offers delete and share
 * actions on that file. The filePath local is captured by every click listener and used for the
 * Glide load, the delete and the share Uri. Delete goes through the confirmation dialog myDialog,
 * whose buttons are wired again on each tap of the delete icon. A successful delete and both back
 * actions start ANMTNMSG_Second_Activity with the task cleared above it, then finish this screen.
 */
package com.belnevio.addfacevideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;

public class ANMTNMSG_ImageViewer_Activity extends Activity {
    ImageView imageView;
    Bitmap bitmap;
    String fileName = "abc";
    Dialog myDialog;

    @SuppressLint("WrongThread")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_imageviewr_activity);
        imageView = findViewById(R.id.imgview);
        ImageView iv_delete = findViewById(R.id.delete);
        ImageView iv_share=findViewById(R.id.share);
        ImageView iv_Back = findViewById(R.id.back);
        myDialog = new Dialog(ANMTNMSG_ImageViewer_Activity.this);

        // getStringExtra gives null when the extra is absent; no check is made before the value is
        // used below.
        String filePath = this.getIntent().getStringExtra("path_name");

        iv_Back.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ANMTNMSG_Second_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the content on each tap inflates fresh dialog views, so the listeners
                // below attach to the buttons now shown.
                myDialog.setContentView(R.layout.anmtnmsg_custom_popup);
                Button btn_cancle1 = myDialog.findViewById(R.id.cancle1);
                Button btn_delete1 = myDialog.findViewById(R.id.delete1);
                btn_delete1.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View view) {
                        File fDelete = new File(filePath);
                        // If the file is already gone, nothing happens: no toast is shown and the
                        // dialog stays open.
                        if (fDelete.exists()) {
                            if (fDelete.delete()) {
                                Toast.makeText(ANMTNMSG_ImageViewer_Activity.this.getApplicationContext(), "image deleted", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), ANMTNMSG_Second_Activity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "not image deleted", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                btn_cancle1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });
                // A transparent window background lets the popup layout's own drawing show without
                // the default dialog background.
                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                myDialog.show();
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                File share_file=new File(filePath);
                Log.e("Share Video FIle","Exists");
                Uri sharing_uri;
                // From API 23 the file is shared as a content Uri from the FileProvider registered
                // under the package name plus ".fileprovider". Older releases get a plain file
                // Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sharing_uri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".fileprovider",share_file);
                } else {
                    sharing_uri = Uri.fromFile(share_file);
                }
                // The wildcard image type lets any app that accepts images appear in the chooser.
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, sharing_uri);
                startActivity(Intent.createChooser(share, "Share video using"));
            }
        });

        Glide.with(this).load(filePath).into(imageView);
    }

    /**
     * Same navigation as the back icon; super is not called, so this finish is what closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ANMTNMSG_Second_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
