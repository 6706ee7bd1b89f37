package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google Mobile Ads' banner size: an anchored banner of the given width, 50 dp high. */
public class AdSize {
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        Log.i("AdSize", "anchored adaptive banner " + width + "dp");
        return new AdSize(width, 50);
    }
}
