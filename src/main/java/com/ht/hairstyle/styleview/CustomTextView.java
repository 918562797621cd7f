/*
 * A text view whose setTypeface replaces any requested typeface with the cached Roboto-Light asset
 * font.
 */
package com.ht.hairstyle.styleview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf) {
		Typeface typeFace = TypefaceCache.loadTypeface(getContext(),
				"fonts/Roboto-Light.ttf");
		// A null result means the font failed to load, so the caller's typeface tf is kept.
		if (typeFace != null)
			super.setTypeface(typeFace);
		else
			super.setTypeface(tf);
	}
}
