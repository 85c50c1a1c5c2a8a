// Stand-in for the Google Mobile Ads load error that the stand-in SDK reports when a load is not filled.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
