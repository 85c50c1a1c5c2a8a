// Stand-in for the Google Mobile Ads SDK, which no registry here serves: initialises, never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    static final String NO_FILL = "No fill: the Google Mobile Ads stand-in serves no ads";

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This status lists no adapters, unlike the real SDK's adapter status map.
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }
}
