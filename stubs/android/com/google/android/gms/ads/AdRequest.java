package com.google.android.gms.ads;

import android.util.Log;

/** Stand-in for Google Mobile Ads' request: no ads are fetched. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            Log.i("AdRequest", "build");
            return new AdRequest();
        }
    }
}
