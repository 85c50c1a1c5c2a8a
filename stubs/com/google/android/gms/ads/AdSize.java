// Stand-in for the Google Mobile Ads banner size; no banner is ever filled, so it carries nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The width is ignored here, while the real SDK derives the banner height from it.
        return new AdSize();
    }
}
