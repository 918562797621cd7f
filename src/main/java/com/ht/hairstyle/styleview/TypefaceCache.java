/*
 * Loads each asset font once per file name and hands every later caller the same stored Typeface.
 */
package com.ht.hairstyle.styleview;

import android.content.Context;
import android.graphics.Typeface;

import com.ht.hairstyle.util.LogUtil;

import java.util.Hashtable;

public class TypefaceCache {
	private static final Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

	public static Typeface loadTypeface(Context context, String fileName) {
			// Check, create and store all run under the map's lock, so concurrent callers never
			// create one font twice.
			synchronized (TypefaceCache.typefaces) {
				if (!TypefaceCache.typefaces.containsKey(fileName)) {
					try {
						Typeface t = Typeface.createFromAsset(
								context.getAssets(), fileName);
						TypefaceCache.typefaces.put(fileName, t);
					} catch (Exception e) {
						LogUtil.logInfo("TypeFaces", "Typeface not loaded.");
						// Failures are not stored, so the next call for this file name tries
						// loading again.
						return null;
					}
				}
				return TypefaceCache.typefaces.get(fileName);
			}
	}

}
