/*
 * Wraps a Drawable as an item that can be moved, scaled and rotated on the multitouch canvas. load
 * takes the item's width and height from the drawable's intrinsic size. On the first layout, it
 * picks a starting scale from the canvas size and a resource factor that differs for photos and
 * items. Later loads pass the stored position, scale and rotation back to setPosition. draw
 * renders the drawable inside the inherited left/top/right/bottom bounds, rotated about their
 * centre.
 */
package com.ht.hairstyle.multitouch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ht.hairstyle.R;

public class PhotoItem extends MultiTouchItem {

    private transient Drawable drawable;
    private int resourceId;

    public enum ItemKind {PHOTO, ITEM}
    private ItemKind kind;

    private float scale;

    //--- Constructors ----------------------------------------------------

    public PhotoItem(Drawable aDrawable, Resources res, ItemKind kind) {
        super(res);
        drawable = aDrawable;
        // -1 means there is no resource id, so load keeps the drawable passed in here instead of
        // fetching one from resources.
        resourceId = -1;
        this.kind = kind;
    }

    //--- getDrawable -----------------------------------------------------
    public Drawable getDrawable(){
        return drawable;
    }

    //--- load ------------------------------------------------------------
    @Override
    public void load(Context context, float canvasW, float canvasH) {
        Resources res = context.getResources();
        updateDisplaySize(res);

        if (resourceId != -1) {
            drawable = res.getDrawable(resourceId);
        }
        if (drawable != null) {
            // use intrinsic width and height
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

            float initX, initY, initSX, initSY;
            // Only the first load picks a default placement; clearing firstLayout makes every
            // later load reuse the current position and scale.
            if (firstLayout) {
                float defScalePhoto = Float.parseFloat(res.getString(R.string.init_scale_photo));
                float defScaleItem = Float.parseFloat(res.getString(R.string.init_scale_item));
                if (kind == ItemKind.PHOTO) {
                    // Fits the longer image side to the longer canvas side before the factor is
                    // applied: a 960x1280 image on a 1080x1920 canvas gives 1920/1280 = 1.5.
                    scale =  (float) Math.max(canvasWidth, canvasHeight) / Math.max(width, height);
                    scale *= defScalePhoto;
                    initX = canvasW;
                    initY = canvasH;
                    // A photo starts at the computed scale divided by 1.2, while the stored scale
                    // field keeps the undivided value.
                    initSX = scale / 1.2f;
                    initSY = initSX;
                } else {
                    scale =  defScaleItem * ((float) Math.max(canvasWidth, canvasHeight) / Math.max(width, height));
                    initX = canvasW;
                    initY = canvasH;
                    initSX = scale;
                    initSY = initSX;
                }
                firstLayout = false;
            } else {
                initX = posX;
                initY = posY;
                initSX = scaleX;
                initSY = scaleY;
            }
            setPosition(initX, initY, initSX, initSY, rotation);
        }
    }

    //--- draw ------------------------------------------------------------
    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring the canvas keeps this item's rotation from carrying over to items
        // drawn after it.
        canvas.save();

        float centerX = (right+left)/2;
        float centerY = (bottom+top)/2;

        drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);

        // Rotation is stored in radians; moving to the centre, rotating in degrees and moving back
        // spins the drawable about its own centre, not the canvas origin.
        canvas.translate(centerX,centerY);

        canvas.rotate(rotation*180/(float) Math.PI);
        canvas.translate(-centerX,-centerY);
        drawable.draw(canvas);

        canvas.restore();
    }
}
