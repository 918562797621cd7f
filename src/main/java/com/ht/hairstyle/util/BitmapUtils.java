/*
 * Loads a picked photo as a downsampled drawable in two passes over the same source. The first
 * pass reads only the bounds, and the second decodes with the sample size chosen from them. decode
 * opens a fresh stream for each pass and closes it afterwards. It opens content uris through the
 * content resolver and treats anything else as a file path.
 */
package com.ht.hairstyle.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes a file path or a content uri string (as ImageUtil.getImagePath gives them), halving
     * the size until the longer side fits ImageSizeUtil.getPhotoRequiredSize. Returns null when
     * the image can't be read.
     */
    public static Drawable decodeImage(String path, Resources res, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, context, options);
            int requiredSize = ImageSizeUtil.getPhotoRequiredSize(context);
            options.inSampleSize = 1;
            // Worked example: a 4000 px longer side with a required size of 1000 steps the sample
            // from 1 to 2 to 4, and stops because 4000/4 is not greater than 1000. If the bounds
            // pass cannot read the image, outWidth and outHeight are −1, so the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > requiredSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(path, context, options);
            // An unreadable image yields null, not an empty drawable.
            return bitmap == null ? null : new BitmapDrawable(res, bitmap);
        } catch (IOException e) {
            // A file or uri that cannot be opened throws an IOException, which is logged and
            // turned into null.
            LogUtil.logInfo("BitmapUtils", e.toString());
            return null;
        }
    }

    private static Bitmap decode(String path, Context context, BitmapFactory.Options options)
            throws IOException {
        InputStream is = path.startsWith("content://")
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            is.close();
        }
    }
}
