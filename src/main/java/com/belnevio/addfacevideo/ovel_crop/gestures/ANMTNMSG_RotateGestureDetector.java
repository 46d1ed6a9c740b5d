package com.belnevio.addfacevideo.ovel_crop.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * While two pointers are down, tells its listener how far, in degrees, the line between them
 * turned since the last event.
 */
public class ANMTNMSG_RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(ANMTNMSG_RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener listener;
    private float rotationDelta;
    private Float lastAngle;

    public ANMTNMSG_RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() != 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastAngle = null;
            return false;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (lastAngle != null && action == MotionEvent.ACTION_MOVE) {
            // Previous less current, so the crop screen's "-=" turns the photo with the fingers;
            // folded into (-180, 180] where the angle crosses the atan2 seam.
            float delta = lastAngle - angle;
            rotationDelta = delta > 180 ? delta - 360 : delta <= -180 ? delta + 360 : delta;
            listener.onRotate(this);
        }
        lastAngle = angle;
        return true;
    }

    public float getRotationDegreesDelta() {
        return rotationDelta;
    }
}
