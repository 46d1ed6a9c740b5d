/*
 * Lets the user fit a photo under a face template by pinch, twist and drag, tint it with a
 * brightness seek bar, and then crop, mask and save it. The photo comes from the static bmp, which
 * has to be set before this activity starts. Each touch goes to three detectors whose listeners
 * update mScaleFactor, mRotationDegrees and mFocusX/mFocusY, and onTouch rebuilds the image matrix
 * from those fields. The crop button hides the template, captures save_lay, resizes and masks it
 * into the static faceBit, and writes it to a timestamped file. SaveBitmap then writes it again as
 * img.png and opens ANMTNMSG_Add_Video on success. The gallery and template pickers come back
 * through onActivityResult with request codes 1 and 2.
 */
package com.belnevio.addfacevideo.ovel_crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belnevio.addfacevideo.ANMTNMSG_Select_Img_Download;
import com.belnevio.addfacevideo.R;
import com.belnevio.addfacevideo.ovel_crop.gestures.ANMTNMSG_MoveGestureDetector;
import com.belnevio.addfacevideo.ovel_crop.gestures.ANMTNMSG_RotateGestureDetector;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Add_Video;
import com.belnevio.addfacevideo.videos.ANMTNMSG_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class ANMTNMSG_CropActivity extends Activity implements View.OnTouchListener {

    ImageView back;
    private ScaleGestureDetector mScaleDetector;
    private ANMTNMSG_RotateGestureDetector mRotateDetector;
    private ANMTNMSG_MoveGestureDetector mMoveDetector;
    /**
     * Sampling target used instead of 1000 when the screen is exactly 320x480.
     */
    private static final int IMG_MAX_SIZE_MDPI = 400;

    /**
     * Wi is the screen width. save_lay is sized Wi by Wi, and the mask drawable in the crop is
     * scaled to the same square.
     */
    int Hi, Wi;
    Bitmap resized;
    Bitmap result;
    private static ProgressDialog mProgressDialog;

    public ImageView mImg;
    public ImageView mTemplateImg;
    private int mSelectedVersion;
    public CropHandler mCropHandler;
    /**
     * Read only in onCreate. If it is null, the image sizes stay 0, and onTouch then rotates about
     * the view's origin.
     */
    public static Bitmap bmp;
    public int mScreenWidth;
    public int mScreenHeight;
    public int mTemplateHeight;
    public int mTemplateWidth;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * These hold the drag offset in view pixels, and onTouch moves the image centre to this point.
     * Both start at 0, so the first touch puts the centre at the view's top-left corner plus any
     * drag.
     */
    public float mFocusX = 0.0f;
    public float mFocusY = 0.0f;
    private Matrix mMatrix = new Matrix();
    public float mRotationDegrees = 0.f;
    /**
     * Applied once in onCreate as the only transform, then changed by ScaleListener within 0.1 to
     * 10.
     */
    public float mScaleFactor = 0.8f;

    RelativeLayout save_lay;

    /**
     * Holds the result of the last crop. It is written by the crop and read again by
     * SaveBitmap.
     */
    public static Bitmap faceBit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_crop);

        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ANMTNMSG_CropActivity.this, ANMTNMSG_Select_Img_Download.class);
                startActivity(intent);
            }
        });

        mSelectedVersion = 1;
        SeekBar sb_value = findViewById(R.id.sb_value);

        // The progress is set before the listener is attached, so no filter is applied at start.
        // The first change the user makes sets one.
        sb_value.setProgress(125);

        Wi = getResources().getDisplayMetrics().widthPixels;
        Hi = getResources().getDisplayMetrics().heightPixels;

        save_lay = findViewById(R.id.save_lay);
        // A square frame that matches the Wi by Wi mask used by the crop.
        save_lay.setLayoutParams(new RelativeLayout.LayoutParams(Wi, Wi));

        sb_value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // mImg is assigned further down, but this callback runs only on later user
                // changes, by which time the field is set.
                mImg.setColorFilter(setBrightness(progress));

            }
        });

        mImg = findViewById(R.id.cp_img);
        mTemplateImg = findViewById(R.id.cp_face_template);
        mImg.setOnTouchListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenHeight = metrics.heightPixels;
        mScreenWidth = metrics.widthPixels;

        mImg.setImageBitmap(bmp);
        if (bmp != null) {
            mImageWidth = bmp.getWidth();
            mImageHeight = bmp.getHeight();
        }
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mImg.setImageMatrix(mMatrix);

        // All three detectors get every event in onTouch, so a two-finger gesture can scale,
        // rotate and move the image at once.
        mScaleDetector = new ScaleGestureDetector(this.getApplicationContext(), new ScaleListener());
        mRotateDetector = new ANMTNMSG_RotateGestureDetector(this.getApplicationContext(), new RotateListener());
        mMoveDetector = new ANMTNMSG_MoveGestureDetector(this.getApplicationContext(), new MoveListener());

        mCropHandler = new CropHandler(this);
    }

    Context cn = this;
    /**
     * Progress 100 gives alpha 0 and leaves the image unchanged. For example, 150 gives
     * (50*255)/100 = 127, a half-opaque white drawn over the image to lighten it. 40 gives
     * 60*255/100 = 153, a black laid with SRC_ATOP so only the image's own pixels darken. Integer
     * division truncates the alpha.
     */
    public static PorterDuffColorFilter setBrightness(int progress) {
        if (progress >= 100) {
            int value = (progress - 100) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 255, 255, 255), PorterDuff.Mode.SRC_OVER);// lighten

        } else {
            int value = (100 - progress) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 0, 0, 0), PorterDuff.Mode.SRC_ATOP); // darken
        }

    }

    Bitmap croppedImg = null;

    public void onCropImageButton(View view) {
        // The crop reads and draws views, so it runs on the UI thread, and the template is hidden
        // before the capture.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTemplateImg.setVisibility(View.GONE);

                // Turning the cache off and on again drops any earlier capture, so
                // buildDrawingCache reflects the current matrix, filter and hidden template.
                save_lay.setDrawingCacheEnabled(false);
                save_lay.setDrawingCacheEnabled(true);
                save_lay.buildDrawingCache();
                Bitmap bitmap = save_lay.getDrawingCache();

                try {
                    // The pic4 drawable is scaled to Wi by Wi, and the DST_IN pass keeps the
                    // capture only where that mask has alpha. Any exception here is printed, and
                    // the method goes on.
                    Bitmap emptyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pic4), Wi, Wi, true);
                    result = Bitmap.createBitmap(emptyBitmap.getWidth(), emptyBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(result);
                    Paint paint = new Paint();

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    c.drawBitmap(bitmap, 0, 0, null);
                    c.drawBitmap(emptyBitmap, 0, 0, paint);
                    paint.setXfermode(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The saved face comes from these helper captures, not from result.
                Bitmap save = ANMTNMSG_MyUtils.getBitmapFromView(save_lay);
                Bitmap template = ANMTNMSG_MyUtils.getBitmapFromView(mTemplateImg);


                Bitmap faceCropImage = ANMTNMSG_MyUtils.getResizedBitmap(save, 320, 440);
                Bitmap maskImage = ANMTNMSG_MyUtils.getBitmapFromAsset(cn, "mask/pic4.png");
                // The mask is sized to the template view so it lines up with the face area.
                Bitmap resizeMask = ANMTNMSG_MyUtils.getBitmapResize(cn, maskImage, template.getWidth(), template.getHeight());

                // faceBit is static, so SaveBitmap and any later screen read this same bitmap.
                faceBit = ANMTNMSG_MyUtils.stackMaskingProcess(faceCropImage, resizeMask);

                String mPath = String.valueOf(Environment.getExternalStorageDirectory());
                File myDir = new File(mPath + "/Face_crop/");
                myDir.mkdirs();
                // A millisecond timestamp names the file, so each crop adds a new file in
                // Face_crop.
                String fname = Long.toString(System.currentTimeMillis());
                final File file = new File(myDir, fname + ".jpg");

                // The stream is closed by try-with-resources. A write error is swallowed, and
                // image_path is updated only when compress returns without throwing.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    faceBit.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    ANMTNMSG_Utils.image_path = file.getAbsolutePath();

                }catch (Exception e){}


                // Runs after the Face_crop write, and on success overwrites image_path with the
                // fixed img.png path.
                new SaveBitmap().execute();

            }
        });

    }

    class SaveBitmap extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        File file = null;

        @Override
        public String doInBackground(String... strings) {
            // The path is the external storage root, then the app_name string, then the
            // temp_folder string.
            String pathOfBmp = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + getString(R.string.app_name) + "/" + getString(R.string.temp_folder);

            File dir = new File(pathOfBmp);
            dir.mkdirs();

            file = new File(dir, "img.png");
            // Removing the old file means each crop replaces the single img.png.
            if (file.exists()) {
                file.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(file);
                faceBit.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                ANMTNMSG_Utils.image_path = file.getAbsolutePath();
            } catch (Exception e) {
                // Returning the exception text marks failure; onPostExecute treats any non-null
                // result that way.
                return e.toString();
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // A failed write stays on this screen, with the template back, so the crop can be tried
            // again.
            if (s != null) {
                mTemplateImg.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Image Not Saved, Please Try Again", Toast.LENGTH_LONG).show();
                return;
            }
            // Only a null result reaches here, so image_path already points at img.png when
            // ANMTNMSG_Add_Video starts.
            startActivity(new Intent(ANMTNMSG_CropActivity.this, ANMTNMSG_Add_Video.class));

            finish();
            super.onPostExecute(s);
        }

    }

    public void onChangeTemplateButton(View view) {
        Intent intent = new Intent(this, ANMTNMSG_TemplateSelectDialog.class);
        // Request code 2 is handled in onActivityResult as a template choice.
        startActivityForResult(intent, 2);
    }

    public void onChangeImageButton(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is handled in onActivityResult as a gallery image path.
        startActivityForResult(intent, 1);
    }

    private void setSelectedImage(String str) {
        // The first decode reads only the dimensions, so the sample size can be chosen before any
        // pixels are allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        if (mScreenWidth == 320 && mScreenHeight == 480)
            options.inSampleSize = calculateImageSize(options, IMG_MAX_SIZE_MDPI);
        else
            options.inSampleSize = calculateImageSize(options, 1000);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(str, options);
        // A pick that gives no readable path leaves the current image.
        if (bmp == null) {
            return;
        }
        // These sizes are the centre used by onTouch.
        mImageHeight = bmp.getHeight();
        mImageWidth = bmp.getWidth();

        mImg.setImageBitmap(bmp);
    }

    /**
     * A path is looked up only when the result intent has no MIME type, from the DATA column of
     * the first cursor row. Otherwise it returns an empty string, which decodeFile reads as null,
     * so setSelectedImage leaves the old image.
     */
    private String getGalleryImagePath(Intent iData) {
        Uri selectedImage = iData.getData();
        String[] filePath = {MediaStore.Images.Media.DATA};
        if (iData.getType() == null) {
            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            String retPath = c.getString(c.getColumnIndex(filePath[0]));
            c.close();
            return retPath;
        } else {
            return "";
        }
    }

    /**
     * The longer side divided by reqSize, rounded. For example, 3000x2000 with 1000 gives
     * round(3.0) = 3, and 1200x800 gives round(1.2) = 1. 400x300 gives 0, which BitmapFactory
     * treats like 1. Values that are not powers of two are rounded down to one by the decoder, so
     * 3 samples like 2.
     */
    private int calculateImageSize(BitmapFactory.Options options, int reqSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        if (width >= height) {
            return Math.round((float) width / (float) reqSize);
        } else {
            return Math.round((float) height / (float) reqSize);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent iData) {
        super.onActivityResult(reqCode, resCode, iData);
        // A cancelled picker returns without touching the image or the template.
        if (resCode != RESULT_OK) return;
        switch (reqCode) {
            case 1:
                String path = getGalleryImagePath(iData);
                setSelectedImage(path);
                break;
            case 2:
                Bundle extra = iData.getExtras();
                // Positions 0 to 4 all decode the same check1 drawable. Any other value leaves bmp
                // null.
                int position = extra.getInt("POSITION");

                Bitmap bmp = null;
                switch (position) {
                    case 0:
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.check1);
                        break;
                    case 1:
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.check1);
                        break;
                    case 2:
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.check1);
                        break;
                    case 3:
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.check1);
                        break;
                    case 4:
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.check1);
                        break;
                    default:
                        break;
                }

                mTemplateWidth = bmp.getWidth();
                mTemplateHeight = bmp.getHeight();

                // On 320x480 screens the template is forced to 218x300 so it fits the small frame.
                if (mScreenWidth == 320 && mScreenHeight == 480) {
                    mTemplateWidth = 218;
                    mTemplateHeight = 300;
                    bmp = Bitmap.createScaledBitmap(bmp, mTemplateWidth, mTemplateHeight, true);
                }

                mTemplateImg.setImageBitmap(bmp);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        // The matrix is rebuilt from scratch on each event from the stored fields: scale, then
        // rotate about the scaled centre, then move that centre to the focus. For example, a
        // 400x300 image at 0.8 becomes 320x240 with centre (160,120). A focus of (500,400) then
        // translates it by (340,280), so the centre lands at (500,400).
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
        ImageView view = (ImageView) v;
        view.setImageMatrix(mMatrix);
        // Returning true claims the gesture, so later move and up events keep reaching the
        // detectors.
        return true;
    }

    private static class CropHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity alive. get() can
         * return null after that.
         */
        WeakReference<ANMTNMSG_CropActivity> mThisCA;

        CropHandler(ANMTNMSG_CropActivity thisCA) {
            mThisCA = new WeakReference<>(thisCA);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ANMTNMSG_CropActivity thisCA = mThisCA.get();
            // Message 3 carries the cropped Bitmap in obj and builds an alert with it as the icon.
            if (msg.what == 3) {
                Bitmap cropImg = (Bitmap) msg.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(thisCA);
                builder.setTitle("Final Cropped Image");
                BitmapDrawable bmpDrawable = new BitmapDrawable(thisCA.getResources(),
                        cropImg);
                builder.setIcon(bmpDrawable);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // The product is clamped to 0.1 to 10. For example, 9 * 1.5 = 13.5 becomes 10.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class RotateListener extends ANMTNMSG_RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(ANMTNMSG_RotateGestureDetector detector) {
            // The delta is subtracted, so the stored angle turns opposite to the detector's
            // reported sign.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends ANMTNMSG_MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(ANMTNMSG_MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // Drag deltas add up, so the image centre follows the total movement since the
            // activity started.
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    @Override
    public void onBackPressed() {

        // Unlike the back arrow, which only starts the selection screen, this also finishes the
        // crop activity.
        startActivity(new Intent(ANMTNMSG_CropActivity.this, ANMTNMSG_Select_Img_Download.class));

        finish();
    }
}
