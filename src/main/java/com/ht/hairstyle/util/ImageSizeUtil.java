/*
 * Picks the photo size to request from how much heap the app may use. getPhotoRequiredSize
 * converts Runtime.maxMemory to megabytes and picks one of four string resources by tier: above
 * 120, above 80, above 40, or the rest. For example, exactly 40 falls into the small tier. The
 * resource is parsed as an int, so a non-numeric value throws NumberFormatException.
 */
package com.ht.hairstyle.util;

import android.content.Context;

import com.ht.hairstyle.R;

public class ImageSizeUtil {

    public static int getPhotoRequiredSize(Context context) {
		long maxMemo = Runtime.getRuntime().maxMemory()/(1024*1024);
		String strDimen;
		if (maxMemo > 120) {
			LogUtil.logDebug("DimenType", "DimenType: VeryLarge");
            strDimen = context.getResources().getString(R.string.photo_required_size_very_large);
		} else if (maxMemo > 80) {
			LogUtil.logDebug("DimenType", "DimenType: Large");
            strDimen = context.getResources().getString(R.string.photo_required_size_large);
		} else if (maxMemo > 40) {
			LogUtil.logDebug("DimenType", "DimenType: Medium");
            strDimen = context.getResources().getString(R.string.photo_required_size_medium);
		} else {
			LogUtil.logDebug("DimenType", "DimenType: Small");
            strDimen = context.getResources().getString(R.string.photo_required_size_small);
		}
        int size = Integer.parseInt(strDimen);
        LogUtil.logDebug("DimenType", "Size: " + size);
		return size;
	}
}
