package com.belnevio.addfacevideo.ovel_crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the crop screen.
 */
public class ANMTNMSG_MyUtils {

    /** Draws the view, as it is laid out now, into a bitmap of its size. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getBitmapResize(Context context, Bitmap bitmap, int width, int height) {
        return getResizedBitmap(bitmap, width, height);
    }

    /** Decodes a file of the app's assets, or gives null when there is none. */
    public static Bitmap getBitmapFromAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Keeps the face where the mask, stretched over it, is opaque; the rest turns transparent.
     * The result has the face's size.
     */
    public static Bitmap stackMaskingProcess(Bitmap face, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(face, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new Rect(0, 0, face.getWidth(), face.getHeight()), paint);
        return result;
    }
}
