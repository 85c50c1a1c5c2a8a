// Stand-in for the ironSource mediation SDK, which no registry here serves: initialises, never fills an ad.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    /**
     * The error message used for every load failure in this stub.
     */
    static final String NO_FILL = "No fill: the ironSource stand-in serves no ads";

    private static InterstitialListener interstitialListener;

    /**
     * The app key is ignored and initialisation always completes on the main thread, whereas the
     * ironSource SDK initialises with the key before calling onInitializationComplete.
     */
    public static void init(Activity activity, String appKey, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete();
            }
        });
    }

    /**
     * The size argument is ignored in this stub, whereas the ironSource SDK builds the banner at
     * that size.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /**
     * Always reports a load failure with no fill, whereas the ironSource SDK requests a banner ad
     * for the placement.
     */
    public static void loadBanner(final IronSourceBannerLayout banner, String placementName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                banner.onLoadFailed(new IronSourceError(NO_FILL));
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Always reports a load failure to the stored listener, whereas the ironSource SDK loads an
     * interstitial and reports whether one is ready.
     */
    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(NO_FILL));
                }
            }
        });
    }

    /**
     * Always false in this stub, so callers never reach showInterstitial through a ready check.
     */
    public static boolean isInterstitialReady() {
        return false;
    }

    /**
     * Does nothing here, unlike the ironSource SDK, which shows a loaded interstitial.
     */
    public static void showInterstitial() {
    }
}
