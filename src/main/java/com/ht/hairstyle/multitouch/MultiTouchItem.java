/*
 * Keeps the placement of one movable picture on the canvas. A subclass supplies width and height,
 * loads the content and draws it. setPosition and setTransform keep the centre, the two scales,
 * the rotation and the bounds derived from them in step. TouchController hands each gesture step
 * over as a TouchTransform, and setTransform falls back to the stored scale and angle wherever the
 * transform does not ask to update them. containsPoint tests against the bounds that setPosition
 * last computed, so width and height must already hold the item's size when a position is set;
 * otherwise the bounds collapse onto the centre.
 */
package com.ht.hairstyle.multitouch;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.ht.hairstyle.multitouch.TouchController.TouchTransform;

/**
 * An item that TouchController moves, scales and rotates. (posX, posY) is its centre, rotation is
 * in radians about that centre, and left/top/right/bottom are the unrotated bounds of the scaled
 * size.
 */
public abstract class MultiTouchItem {

    /**
     * This is the unscaled size. The bounds use it times the scale, so a width of 200 at scaleX
     * 1.5 gives a half width of 150.
     */
    protected int width;
    protected int height;
    /** True until the first load has placed the item. */
    protected boolean firstLayout = true;

    protected float posX;
    protected float posY;
    protected float scaleX;
    protected float scaleY;
    protected float rotation;

    protected float left;
    protected float top;
    protected float right;
    protected float bottom;

    /**
     * These are set once from the display in the constructor, and again whenever updateDisplaySize
     * is called.
     */
    protected int canvasWidth;
    protected int canvasHeight;

    public MultiTouchItem(Resources res) {
        updateDisplaySize(res);
    }

    /**
     * Sizes the canvas from the display, with the longer side across in landscape, as
     * PhotoSortrView does.
     */
    protected void updateDisplaySize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Taking the max and min makes the result independent of how the metrics report the sides.
        // A 1080×1920 display gives a canvas of 1920×1080 in landscape and 1080×1920 in portrait.
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        canvasWidth = landscape ? longer : shorter;
        canvasHeight = landscape ? shorter : longer;
    }

    public abstract void load(Context context, float canvasW, float canvasH);

    public abstract void draw(Canvas canvas);

    /**
     * Stores the centre, scale and rotation and works out the bounds. Returns true when any of
     * them differs from before.
     */
    public boolean setPosition(float x, float y, float sx, float sy, float rot) {
        // The comparison is made before the fields are overwritten. It uses exact float equality,
        // so even the smallest difference reports a change.
        boolean changed = x != posX || y != posY || sx != scaleX || sy != scaleY || rot != rotation;
        posX = x;
        posY = y;
        scaleX = sx;
        scaleY = sy;
        rotation = rot;
        // Worked example: width 100, height 60, sx 2, sy 1 and centre (300, 400) give left 200,
        // right 400, top 370 and bottom 430.
        float halfW = width * sx / 2;
        float halfH = height * sy / 2;
        left = x - halfW;
        top = y - halfH;
        right = x + halfW;
        bottom = y + halfH;
        return changed;
    }

    /**
     * Applies a transform: its position always, its scale and angle only where it says to update
     * them. Returns true when the item changed.
     */
    public boolean setTransform(TouchTransform transform) {
        // updateScaleXY wins over updateScale. When neither is set, the current scales are kept.
        float sx = transform.updateScaleXY ? transform.scaleX
                : transform.updateScale ? transform.scale : scaleX;
        float sy = transform.updateScaleXY ? transform.scaleY
                : transform.updateScale ? transform.scale : scaleY;
        float rot = transform.updateAngle ? transform.angle : rotation;
        return setPosition(transform.x, transform.y, sx, sy, rot);
    }

    /**
     * True when the point lies inside the item as drawn: the point is turned back about the centre
     * by the rotation, then tested against the unrotated bounds.
     */
    public boolean containsPoint(float x, float y) {
        // Rotating by the negative angle undoes the drawn turn. With rotation π/2 and the point 50
        // below the centre, dx is 0, dy is 50, cos is 0 and sin is −1. That gives a local offset
        // of (50, 0), so the point is inside only if the half width is at least 50.
        double cos = Math.cos(-rotation);
        double sin = Math.sin(-rotation);
        float dx = x - posX;
        float dy = y - posY;
        double localX = posX + dx * cos - dy * sin;
        double localY = posY + dx * sin + dy * cos;
        return localX >= left && localX <= right && localY >= top && localY <= bottom;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
