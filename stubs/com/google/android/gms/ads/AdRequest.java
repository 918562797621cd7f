/*
 * Plain stand-in for the ad service's request (the ad library is served by no registry here, and
 * an ad service is not rebuilt): just what AdUtil calls. It carries nothing and loads no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
