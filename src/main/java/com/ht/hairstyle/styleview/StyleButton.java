/*
 * A button that swaps any typeface set on it for the cached bendigo asset font.
 */
package com.ht.hairstyle.styleview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class StyleButton extends Button {

	public StyleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleButton(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf) {
		Typeface typeFace = TypefaceCache.loadTypeface(getContext(),
				"fonts/bendigo.ttf");
		// If loading fails the cache returns null, so the requested tf is kept.
		if (typeFace != null)
			super.setTypeface(typeFace);
		else
			super.setTypeface(tf);
	}

}
