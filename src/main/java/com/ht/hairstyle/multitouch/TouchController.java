/*
 * Turns a stream of MotionEvents into drags of the single target chosen at touch down. Every event
 * first runs measure, which refreshes the shared touchPoint, fingers, distance and angle. Down and
 * pointer-up/down events then call anchor, which snapshots the target's transform into start along
 * with the current finger state. Each move builds transform as start plus the change since that
 * snapshot and hands it to dragItem. Because the base is renewed on every change in the finger
 * count, adding or lifting a finger makes the item continue from where it is rather than jump.
 */
package com.ht.hairstyle.multitouch;

import android.view.MotionEvent;

/**
 * Turns touch events into transforms of one item. A touch down picks the item under the finger;
 * one finger moves it; two fingers scale it by the change in their distance and turn it by the
 * change in their angle, while it follows their midpoint. Each step goes through dragItem.
 */
public class TouchController<T> {

    /**
     * findTarget may return null. selectItem is told of the result either way. applyItemTransform
     * must fill the given transform with the item's current state, because moves are built from
     * it.
     */
    public interface TouchListener<T> {
        T findTarget(TouchPoint touchPoint);

        void selectItem(T item, TouchPoint touchPoint);

        void applyItemTransform(T item, TouchTransform transform);

        boolean canStartDrag(TouchPoint touchPoint, T item);

        boolean dragItem(T item, TouchTransform transform, TouchPoint touchPoint);
    }

    /**
     * The finger, or the midpoint of the first two fingers.
     */
    public static class TouchPoint {
        private float x;
        private float y;

        public void set(TouchPoint other) {
            x = other.x;
            y = other.y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * A centre, scale and angle (radians), and which of the scale, the x/y scales and the angle
     * apply.
     */
    public static class TouchTransform {
        /**
         * These fields are package-private so that MultiTouchItem.setTransform in the same package
         * reads them directly.
         */
        float x;
        float y;
        boolean updateScale;
        float scale;
        boolean updateScaleXY;
        float scaleX;
        float scaleY;
        boolean updateAngle;
        float angle;

        public void set(float x, float y, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }
    }

    private TouchListener<T> listener;
    private T target;
    private TouchPoint touchPoint = new TouchPoint();
    /**
     * This is at most 2, because measure stops after the first two pointers.
     */
    private int fingers;
    private float distance;
    private float angle;

    /** The target's transform and the fingers' state when the fingers last went down or up. */
    private TouchTransform start = new TouchTransform();
    private TouchTransform transform = new TouchTransform();
    private float startX;
    private float startY;
    /**
     * It is zero when fewer than two fingers were down at the last anchor. A move then does no
     * scaling or turning, even if measure has since seen two fingers.
     */
    private float startDistance;
    private float startAngle;

    public TouchController(TouchListener<T> listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An index of −1 matches no pointer, so every finger is read.
                measure(event, -1);
                target = listener.findTarget(touchPoint);
                listener.selectItem(target, touchPoint);
                // Anchoring after selection lets start pick up the newly found target's own
                // transform.
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                measure(event, -1);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer-up event still lists the lifting finger, so it is skipped by its
                // action index. The new base then sits on the remaining finger. For example, with
                // fingers at (x, y−40) and (x, y+40), lifting index 0 anchors at (x, y+40), and a
                // move to (x+10, y+40) shifts the item by (10, 0).
                measure(event, event.getActionIndex());
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                measure(event, -1);
                if (target != null) {
                    // Worked example: fingers 40 apart at angle 0 that move to 80 apart along the
                    // vertical give a factor of 2 and a turn of π/2.
                    boolean twoFingers = fingers > 1 && startDistance > 0;
                    float factor = twoFingers ? distance / startDistance : 1;
                    float turn = twoFingers ? angle - startAngle : 0;
                    // The new centre is the anchored centre plus how far the touch point has
                    // travelled since the anchor. The update flags are copied from start, so the
                    // item's own state decides which of scale and angle apply.
                    transform.set(start.x + touchPoint.x - startX, start.y + touchPoint.y - startY,
                            start.updateScale, start.scale * factor,
                            start.updateScaleXY, start.scaleX * factor, start.scaleY * factor,
                            start.updateAngle, start.angle + turn);
                    listener.dragItem(target, transform, touchPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Once the target is cleared, later moves change nothing until the next down.
                target = null;
                break;
            default:
                break;
        }
        // Every event is consumed, which keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Reads the first two fingers, leaving out the one at index skip (a finger going up).
     */
    private void measure(MotionEvent event, int skip) {
        // A third or later finger is ignored.
        float[] xs = new float[2];
        float[] ys = new float[2];
        fingers = 0;
        for (int i = 0; i < event.getPointerCount() && fingers < 2; i++) {
            if (i != skip) {
                xs[fingers] = event.getX(i);
                ys[fingers] = event.getY(i);
                fingers++;
            }
        }
        // With one finger, distance and angle keep their last two-finger values. The twoFingers
        // check in ACTION_MOVE keeps those old values from being used.
        if (fingers > 1) {
            touchPoint.x = (xs[0] + xs[1]) / 2;
            touchPoint.y = (ys[0] + ys[1]) / 2;
            // These measure the vector from finger 0 to finger 1. atan2 gives radians in −π..π.
            distance = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
            angle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        } else {
            // If no pointer was counted, the fresh arrays hold zeros and the point becomes (0, 0).
            touchPoint.x = xs[0];
            touchPoint.y = ys[0];
        }
    }

    /**
     * Takes the target's current transform and the fingers' state as the base of what follows.
     */
    private void anchor() {
        if (target != null) {
            // Without a target, start keeps whatever it last held.
            listener.applyItemTransform(target, start);
        }
        startX = touchPoint.x;
        startY = touchPoint.y;
        startDistance = fingers > 1 ? distance : 0;
        startAngle = angle;
    }
}
