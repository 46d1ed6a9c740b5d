/*
 * Averages the pointers' positions on each event and reports the change only on ACTION_MOVE,
 * through one shared PointF read by getFocusDelta inside onMove. Down and pointer-count changes
 * only reset the reference point, so adding or lifting a finger causes no jump. Any other action
 * clears the reference.
 */
package com.belnevio.addfacevideo.ovel_crop.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Tells its listener how far the focus of the touch (the mean of the pointers that stay down)
 * moved since the last event.
 */
public class ANMTNMSG_MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(ANMTNMSG_MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    /**
     * Null before the first down and after an up or cancel; a move then only sets it and reports
     * nothing.
     */
    private PointF lastFocus;

    public ANMTNMSG_MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                PointF focus = focus(event, -1);
                if (lastFocus != null) {
                    focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
                    listener.onMove(this);
                }
                lastFocus = focus;
                return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pointer coming or going shifts the mean without any finger moving.
                lastFocus = focus(event, -1);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is still in this event, so it is left out to match the
                // pointers the next move will report.
                lastFocus = focus(event, event.getActionIndex());
                return true;
            default:
                lastFocus = null;
                return false;
        }
    }

    public PointF getFocusDelta() {
        // The same instance is overwritten on every move, so callers copy it to keep a value.
        return focusDelta;
    }

    private static PointF focus(MotionEvent event, int skippedIndex) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skippedIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // Pointers at (0,0) and (100,50) give (50,25); a pointer-up always leaves at least one
        // pointer, so count is not zero.
        return new PointF(x / count, y / count);
    }
}
