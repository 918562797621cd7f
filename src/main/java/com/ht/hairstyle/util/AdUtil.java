/*
 * Builds a plain AdRequest with no targeting or extras set.
 */
package com.ht.hairstyle.util;

import com.google.android.gms.ads.AdRequest;

public class AdUtil {

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .build();
    }
}
