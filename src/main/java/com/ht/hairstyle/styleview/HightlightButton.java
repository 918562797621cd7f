package com.ht.hairstyle.styleview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Auto Highlightable Button control, whenever user clicks on this button it will be highlighted
 * and on releasing the touch, highlight will be completely removed from button. It will also prevent
 * the user from clicking the button rapidly.
 */
public class HightlightButton extends Button {
	/**
	 * Reused on each move event to hold the view's screen x and y.
	 */
	int[] locationOnScreen = new int[2];
	private long lastClickTime = 0;

	/**
	 * Constructor for Button
	 * 
	 * @param context
	 *            - Context of an Application
	 */
	public HightlightButton(Context context) {
		super(context);
	}

	/**
	 * Constructor for Button
	 * 
	 * @param context
	 *            - Context of an Application
	 * @param attrs
	 *            - Attributes from the layout
	 */
	public HightlightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * To show the highlighted shade on the button
	 */
	private void showHighlight() {
		if (getBackground() != null)
			getBackground().setColorFilter(Color.parseColor("#B7B2B0"),
					PorterDuff.Mode.MULTIPLY);
		this.invalidate();
	}

	/**
	 * To clear the shade on the button
	 */
	private void clearHighlight() {
		if (getBackground() != null)
			getBackground().clearColorFilter();
		this.invalidate();
	}

	/**
	 * Return true if click is rapid otherwise return false.
	 * @return - Boolean value
	 */
	public Boolean isRapidClick() {
		long clickTime = System.currentTimeMillis();
		// A press within 1000 ms of the previous one counts as rapid. The timestamp updates either
		// way, so taps kept under a second apart stay rejected.
		if (clickTime - lastClickTime < 1000) {
			lastClickTime = clickTime;
			return true;
		}
		lastClickTime = clickTime;
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Returning false without calling super drops this press, so the button gets no
			// further events for it and no click follows.
			if(isRapidClick())
				return false;
			showHighlight();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clearHighlight();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw event coordinates are screen-based, so the view's screen position is fetched to
			// compare them. The highlight then follows the finger in and out of bounds.
			getLocationOnScreen(locationOnScreen);

			Point p = new Point();
			p.x = locationOnScreen[0];
			p.y = locationOnScreen[1];

			int height = getHeight();
			int width = getWidth();

			Point down = new Point();
			down.x = (int) event.getRawX();
			down.y = (int) event.getRawY();
			if (p.x <= down.x && down.x <= p.x + width && p.y <= down.y
					&& down.y <= p.y + height)
				showHighlight();
			else
				clearHighlight();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setTypeface(Typeface tf) {
		Typeface typeFace = TypefaceCache.loadTypeface(getContext(),
				"fonts/Roboto-Light.ttf");
		if (typeFace != null)
			super.setTypeface(typeFace);
		else
			super.setTypeface(tf);
	}
}
