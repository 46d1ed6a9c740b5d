/*
 * Robolectric tests for the crop screen's gesture detectors and face mask. Synthetic multi-pointer
 * MotionEvents drive the move and rotate detectors, whose listeners sum the deltas they report. A
 * plain red bitmap is masked with a bundled asset to check which pixels survive. The event helper
 * builds every event from raw coordinates, so a test can state each finger's position at each
 * step.
 */
package com.belnevio.addfacevideo.ovel_crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.belnevio.addfacevideo.ovel_crop.gestures.ANMTNMSG_MoveGestureDetector;
import com.belnevio.addfacevideo.ovel_crop.gestures.ANMTNMSG_RotateGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropGesturesAndMaskTest {
    /**
     * Builds a MotionEvent from x, y pairs, one pointer per pair with ids 0, 1 and so on. For
     * example, (30, 50, 130, 50) gives two pointers, the second at (130, 50). Times, meta state
     * and edge flags are zero, and both precisions are 1.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesTheFocusByThePointersDelta() {
        PointF moved = new PointF();
        ANMTNMSG_MoveGestureDetector detector = new ANMTNMSG_MoveGestureDetector(RuntimeEnvironment.getApplication(),
                new ANMTNMSG_MoveGestureDetector.SimpleOnMoveGestureListener() {
                    @Override
                    public boolean onMove(ANMTNMSG_MoveGestureDetector d) {
                        moved.offset(d.getFocusDelta().x, d.getFocusDelta().y);
                        return true;
                    }
                });
        // Down at (10, 10) and a move to (30, 50) give a focus delta of (20, 40).
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 50));
        assertEquals(new PointF(20, 40), moved);
        // a second finger shifts the mean without moving anything
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50, 130, 50));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 50, 140, 50));
        assertEquals(new PointF(30, 40), moved);
    }

    @Test
    public void twoFingerQuarterTurnAddsUpToNinetyDegrees() {
        float[] turned = {0};
        ANMTNMSG_RotateGestureDetector detector = new ANMTNMSG_RotateGestureDetector(RuntimeEnvironment.getApplication(),
                new ANMTNMSG_RotateGestureDetector.SimpleOnRotateGestureListener() {
                    @Override
                    public boolean onRotate(ANMTNMSG_RotateGestureDetector d) {
                        turned[0] += d.getRotationDegreesDelta();
                        return true;
                    }
                });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The second finger sweeps round the first at radius 100 in nine 10-degree steps up to 90
        // degrees. The absolute sum is checked, so either sign convention passes.
        for (int degrees = 10; degrees <= 90; degrees += 10) {
            double radians = Math.toRadians(degrees);
            detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100,
                    (float) (100 + 100 * Math.cos(radians)), (float) (100 + 100 * Math.sin(radians))));
        }
        assertEquals(90, Math.abs(turned[0]), 0.01);
    }

    @Test
    public void maskKeepsTheMiddleOfTheFaceAndClearsTheCorners() {
        // A 320 by 440 red face is masked with pic4.png resized to 218 by 300. The output must
        // keep the face's size, stay opaque red at the centre, and turn both opposite corners
        // fully transparent.
        Bitmap face = Bitmap.createBitmap(320, 440, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        Bitmap mask = ANMTNMSG_MyUtils.getBitmapFromAsset(RuntimeEnvironment.getApplication(), "mask/pic4.png");
        Bitmap masked = ANMTNMSG_MyUtils.stackMaskingProcess(face, ANMTNMSG_MyUtils.getResizedBitmap(mask, 218, 300));

        assertEquals(320, masked.getWidth());
        assertEquals(440, masked.getHeight());
        assertEquals(Color.RED, masked.getPixel(160, 220));
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
        assertEquals(0, Color.alpha(masked.getPixel(319, 439)));
    }
}
