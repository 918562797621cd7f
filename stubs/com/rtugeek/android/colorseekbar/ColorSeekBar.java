/*
 * Stand-in for the ColorSeekBar library, which no registry here serves: a small working
 * replacement written from MainActivity's calls only. It draws a bar of the colours of an array
 * resource (and an alpha bar below it when shown); a touch picks a position on a bar, and the
 * listener gets the colour at the colour bar's position with the alpha bar's alpha.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    /** Told of every change: both bars' values (0 to the max value) and the picked colour. */
    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarValue, int alphaBarValue, int color);
    }

    private int[] colors = {Color.BLACK, Color.WHITE};
    private int maxValue = 100;
    private int colorBarValue;
    private int alphaBarValue;
    private boolean showAlphaBar;
    private float barHeight = 2;
    private float thumbHeight = 20;
    private float barMargin = 5;
    private boolean touchingAlphaBar;
    private OnColorChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // The attributes are ignored here, so bar settings come only from the setters, whereas the
        // library's view reads its settings from its XML attributes.
        super(context, attrs);
    }

    public void setColors(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setColorBarValue(int value) {
        colorBarValue = value;
        invalidate();
    }

    public void setAlphaBarValue(int value) {
        alphaBarValue = value;
        invalidate();
    }

    public void setShowAlphaBar(boolean show) {
        showAlphaBar = show;
        invalidate();
    }

    public void setBarHeight(float dp) {
        barHeight = dp;
    }

    public void setThumbHeight(float dp) {
        thumbHeight = dp;
    }

    public void setBarMargin(float dp) {
        barMargin = dp;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at a colour bar value, blended between its two nearest array colours. */
    private int getColor(int value, int alphaValue) {
        float position = (float) value / maxValue * (colors.length - 1);
        int i = Math.min((int) position, colors.length - 2);
        float f = position - i;
        int from = colors[i];
        int to = colors[i + 1];
        return Color.argb(255 * alphaValue / maxValue,
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private float barLeft() {
        return px(barMargin + thumbHeight / 2);
    }

    private float barWidth() {
        return getWidth() - 2 * barLeft();
    }

    private float barCentre(boolean alphaBar) {
        return px(barMargin + thumbHeight / 2) + (alphaBar ? px(thumbHeight + barMargin) : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int steps = (int) Math.max(barWidth(), 1);
        float half = px(barHeight) / 2;
        for (int s = 0; s < steps; s++) {
            int value = s * maxValue / steps;
            float x = barLeft() + s;
            paint.setColor(getColor(value, maxValue));
            canvas.drawRect(x, barCentre(false) - half, x + 1, barCentre(false) + half, paint);
            if (showAlphaBar) {
                paint.setColor(getColor(colorBarValue, value));
                canvas.drawRect(x, barCentre(true) - half, x + 1, barCentre(true) + half, paint);
            }
        }
        drawThumb(canvas, colorBarValue, false);
        if (showAlphaBar) {
            drawThumb(canvas, alphaBarValue, true);
        }
    }

    private void drawThumb(Canvas canvas, int value, boolean alphaBar) {
        paint.setColor(getColor(colorBarValue, alphaBar ? alphaBarValue : maxValue));
        canvas.drawCircle(barLeft() + barWidth() * value / maxValue, barCentre(alphaBar),
                px(thumbHeight) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchingAlphaBar = showAlphaBar
                    && event.getY() > (barCentre(false) + barCentre(true)) / 2;
        }
        float fraction = Math.max(0, Math.min(1, (event.getX() - barLeft()) / barWidth()));
        int value = Math.round(fraction * maxValue);
        if (touchingAlphaBar) {
            alphaBarValue = value;
        } else {
            colorBarValue = value;
        }
        invalidate();
        if (listener != null) {
            listener.onColorChangeListener(colorBarValue, alphaBarValue,
                    getColor(colorBarValue, alphaBarValue));
        }
        return true;
    }
}
