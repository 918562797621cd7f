/*
 * A custom ImageView that shows a stack of photo and item layers, lets the user pick, move, scale
 * and rotate them by touch, and draws a dashed outline around the selected one. Touch events go to
 * a TouchController, which calls back through the TouchListener methods. findTarget hit-tests from
 * the top layer down, applyItemTransform reports an item's current transform, and dragItem applies
 * the new one and redraws. The items list gives both hit-test and paint order, so bringForward and
 * sendBackward reorder it and look up selectedIndex again. Touch handling and onDraw share the
 * selection state, and an optional overlay is painted over everything.
 */
package com.ht.hairstyle.multitouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ht.hairstyle.app.Config;
import com.ht.hairstyle.multitouch.TouchController.TouchListener;
import com.ht.hairstyle.multitouch.TouchController.TouchPoint;
import com.ht.hairstyle.multitouch.TouchController.TouchTransform;
import com.ht.hairstyle.photoedit.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoSortrView extends ImageView implements TouchListener {

    /**
     * Index 0 is drawn first, at the bottom; the last element is drawn on top and is hit-tested
     * first.
     */
    private ArrayList<MultiTouchItem> items;
    private TouchController<MultiTouchItem> touchController;
    private TouchPoint touchPoint;
    private int touchMode;

    private boolean hasSelection;
    private MultiTouchItem selectedItem;
    /**
     * -1 means no item has been indexed yet; onDraw draws the outline only when this is not -1 and
     * hasSelection is true.
     */
    private int selectedIndex;
    /**
     * Screen size in pixels for the current orientation; addItem centres new items on it, while
     * addPhoto uses the view's own size.
     */
    private int canvasWidth;
    private int canvasHeight;

    private Paint paint;
    private PathEffect dashEffect;
    /**
     * Fixed offset into the dash pattern that onDraw passes to each new DashPathEffect.
     */
    private float dashPhase;

    /**
     * Optional drawable painted over the whole view after all items and the outline; null means
     * none.
     */
    private Drawable overlay;
    //--- Constructors ---------------------------------------------------------------------------
    public PhotoSortrView(Context context) {
        this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        items = new ArrayList<MultiTouchItem>();
        touchController = new TouchController<MultiTouchItem>(this);
        touchPoint = new TouchPoint();
        // bit 1: rotation, bit 2: separate x/y scaling
        touchMode = 1;

        hasSelection = false;
        selectedItem = null;
        selectedIndex = -1;

        initCanvasSize(context);

        paint = new Paint();
        paint.setColor(Color.WHITE);

        dashPhase = 3;

        overlay = null;
    }

    //--- clearSelection --------------------------------------------------------------------------
    public void clearSelection() {
        // Only the flag is cleared; selectedItem and selectedIndex keep their values, so
        // getCurrentSelectedImg still returns the last item hit.
        hasSelection = false;
        invalidate();
    }

    //--- addPhoto --------------------------------------------------------------------------------
    public void addPhoto(Drawable drawable) {
        items.add(new PhotoItem(drawable, getResources(), PhotoItem.ItemKind.PHOTO));
        // The view's width and height are 0 before layout, so a photo added then is centred at the
        // origin.
        if (getContext() != null)
            items.get(items.size() - 1).load(getContext(), getWidth()/2, getHeight()/2);

        // Redraws so the new photo appears without waiting for another touch.
        invalidate();
    }

    //--- initCanvasSize --------------------------------------------------------------------------
    private void initCanvasSize(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();

        // Gives the longer display side to the width in landscape and to the height otherwise,
        // however DisplayMetrics reports them: 1080x1920 becomes 1920x1080 in landscape.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            canvasWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            canvasHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        } else {
            canvasWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            canvasHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
    }
    //--------------------------------------------------------------------------------------------
    public void removeItem(MultiTouchItem item) {
        items.remove(item);
        // Clearing hasSelection stops onDraw from outlining whatever item now sits at
        // selectedIndex.
        hasSelection = false;
        invalidate();
    }
    //--- selectItem ---------------------------------------------------------
    public void selectItem(MultiTouchItem item, TouchPoint touchPoint) {
        // Updates the view's own TouchPoint from the caller's instead of keeping the caller's
        // object.
        this.touchPoint.set(touchPoint);
        // A null item, meaning nothing was hit, leaves selectedIndex as it was; findItemAt has
        // already cleared hasSelection in that case.
        if (item != null) {
            selectedIndex = items.indexOf(item);
        }
        invalidate();
    }

    //--- findItemAt ---------------------------------------------------------
    public MultiTouchItem findItemAt(TouchPoint touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        // Scans from the end of the list, so where items overlap the one drawn on top wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            MultiTouchItem item = items.get(i);
            if (item.containsPoint(x, y)) {
                hasSelection = true;
                selectedItem = items.get(i);
                selectedIndex = i;

                // A hit shows the activity's edit controls, reached through its static instance.
                MainActivity.getInstance().showEditControls();
                return item;
            }
        }
        // A miss hides the edit controls again.
        MainActivity.getInstance().hideEditControls();
        hasSelection = false;

        // if nothing found, clear the selection rect
        invalidate();
        return null;
    }

    //--- applyItemTransform --------------------------------------------------------------------
    public void applyItemTransform(MultiTouchItem item, TouchTransform transform) {
        // With touchMode 1, (1 & 2) == 0 turns on uniform scaling with the mean of scaleX and
        // scaleY, turns off separate x/y scaling, and (1 & 1) != 0 turns on rotation.
        transform.set(item.getX(), item.getY(),
                (touchMode & 2) == 0, (item.getScaleX()+item.getScaleY())/2,
                (touchMode & 2) != 0, item.getScaleX(), item.getScaleY(),
                (touchMode & 1) != 0, item.getRotation());
    }

    //--- Listener methods -----------------------------------------------------------------------
    // Convert generic targets to MultiTouchItem
    //--------------------------------------------------------------------------------------------

    //--- findTarget ----------------------------------------------------
    @Override
    public Object findTarget(TouchPoint touchPoint) {
        return findItemAt(touchPoint);
    }

    //--- selectItem ----------------------------------------------------
    @Override
    public void selectItem(Object item, TouchPoint touchPoint) {
        selectItem((MultiTouchItem)item, touchPoint);
    }

    //--- applyItemTransform --------------------------------------------
    @Override
    public void applyItemTransform(Object item, TouchTransform transform) {
        applyItemTransform((MultiTouchItem)item, transform);
    }

    //--- canStartDrag --------------------------------------------------
    public boolean canStartDrag(TouchPoint touchPoint, MultiTouchItem item) {
        // Returns false for every touch point and item.
        return false;

    }

    @Override
    public boolean canStartDrag(TouchPoint touchPoint, Object item) {
        return canStartDrag(touchPoint, (MultiTouchItem)item);
    }

    //--- dragItem --------------------------------------------------
    public boolean dragItem(MultiTouchItem item,
                            TouchTransform transform, TouchPoint touchPoint) {
        this.touchPoint.set(touchPoint);
        // setTransform reports whether the item took the change, and the view redraws only then.
        boolean didDrag = item.setTransform(transform);
        if (didDrag) {
            invalidate();
        }
        return didDrag;
    }

    @Override
    public boolean dragItem(Object item, TouchTransform transform, TouchPoint touchPoint) {
        return dragItem((MultiTouchItem)item, transform, touchPoint);
    }

    /**
     * Returns the last item hit by findItemAt, even after clearSelection or removeItem, because
     * neither resets selectedItem.
     */
    public MultiTouchItem getCurrentSelectedImg() {
        if (selectedItem != null) {
            return selectedItem;
        }
        return null;
    }

    public void addItem(Drawable drawable) {
        // Items are centred on the screen-size canvas rather than on the view size that addPhoto
        // uses.
        items.add(new PhotoItem(drawable, getResources(), PhotoItem.ItemKind.ITEM));
        if (getContext() != null)
            items.get(items.size() - 1).load(getContext(), canvasWidth/2, canvasHeight/2);

        invalidate();
    }

    public void bringForward(MultiTouchItem item) {
        if (item != null) {
            int index = items.indexOf(item);
            // Moves the item one step up the draw order; the top item and items not in the list
            // are left alone.
            if (index != -1 && index < items.size() - 1) {
                // Removing, then inserting at index + 1, swaps the item with the one above it: in
                // [A, B, C], moving A gives [B, A, C]. selectedIndex is then looked up again by
                // identity because the swap can move the selected item.
                items.remove(item);
                items.add(index + 1, item);
                selectedIndex = items.indexOf(selectedItem);
                invalidate();
            }
        }
    }

    public void setOverlay(Drawable drawable) {
        this.overlay = drawable;
        invalidate();
    }

    public void sendBackward(MultiTouchItem item) {
        if (item != null) {
            int index = items.indexOf(item);
            // An index of 0 (already at the bottom) or -1 (not in the list) leaves the order
            // unchanged.
            if (index > 0) {
                items.remove(item);
                items.add(index - 1, item);
                selectedIndex = items.indexOf(selectedItem);
                invalidate();
            }
        }
    }

    /**
     * Outline rectangle, centre and rotation captured while onDraw loops over the items and used
     * once the last item has been painted.
     */
    private float selLeft;
    private float selTop;
    private float selRight;
    private float selBottom;
    private float centerX;
    private float centerY;
    private float selRotation;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = items.size();

        for (int i = 0; i < size; i++) {

            items.get(i).draw(canvas);

            MultiTouchItem itm = items.get(i);
            {
                // Grows the selected item's bounds by the stroke width on each side: with
                // strokeWidth 5 and a left/right of 100 and 300, the outline spans 95 to 305.
                if (i == selectedIndex) {
                    selLeft = itm.getLeft() - Config.strokeWidth;
                    selTop = itm.getTop() - Config.strokeWidth;
                    selRight = itm.getRight() + Config.strokeWidth;
                    selBottom = itm.getBottom() + Config.strokeWidth;
                    selRotation = itm.getRotation();

                    // center point of the rect
                    centerX = (selLeft + selRight) / 2;
                    centerY = (selTop + selBottom) / 2;
                }
                // The outline is drawn only after the last item, so it stays above every item and
                // below only the overlay.
                if (i == size - 1 && selectedIndex != -1) {
                    if (hasSelection) {
                        {
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(Config.strokeWidth);
                            // Dashes and gaps of 7 pixels each, with the pattern starting
                            // dashPhase pixels in.
                            dashEffect = new DashPathEffect(new float[]{7, 7, 7, 7}, dashPhase);
                            paint.setPathEffect(dashEffect);
                            paint.setColor(Color.BLUE);

                            // Rotates the canvas about the outline's centre, converting radians to
                            // degrees, so the outline turns with its item.
                            canvas.translate(centerX, centerY);
                            canvas.rotate(selRotation*180/(float) Math.PI);
                            canvas.translate(-centerX, -centerY);

                            // The four corners go clockwise from top-left.
                            List<PointF> list = new ArrayList<>();
                            list.add(new PointF(selLeft, selTop));
                            list.add(new PointF(selRight, selTop));
                            list.add(new PointF(selRight, selBottom));
                            list.add(new PointF(selLeft, selBottom));
                            Path path = new Path();

                            int count = 0;
                            for (PointF point: list) {
                                if (count == 0) {
                                    path.moveTo(point.x, point.y);
                                } else {
                                    path.lineTo(point.x, point.y);
                                    // After the fourth corner, one more line back to the first
                                    // corner closes the rectangle.
                                    if (count == list.size()-1) {
                                        point = list.get(0);
                                        path.lineTo(point.x, point.y);
                                    }
                                }
                                count++;
                            }
                            canvas.drawPath(path, paint);
                            // Applying the reverse rotation instead of save/restore returns the
                            // canvas to its unrotated state, so the overlay is drawn upright.
                            canvas.translate(centerX, centerY);
                            canvas.rotate(-selRotation*180/(float) Math.PI);
                            canvas.translate(-centerX, -centerY);
                        }
                    }
                }
            }
        }//end for
        if (overlay != null) {
            // The overlay is stretched to fill the whole view, whatever its own size.
            overlay.setBounds(0, 0, getWidth(), getHeight());
            overlay.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The switch handles no actions; every event goes straight to the TouchController, whose
        // result is returned as the handled flag.
        switch (event.getAction()) {
            default:
                break;
        }
        return touchController.onTouchEvent(event);
    }

}
