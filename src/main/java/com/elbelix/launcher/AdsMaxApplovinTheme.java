/*
 * Loads and shows ads from three SDKs (AppLovin MAX, ironSource and Google Mobile Ads): a
 * full-screen popup at startup, and a banner placed in the container view rootAdBannerApplovin. Ad
 * unit keys come from the manifest metadata and are kept in static fields. Static isInit flags
 * record which SDK has finished initializing, and each loader checks its flag before creating an
 * ad. A popup shows itself only when it finishes loading while adsPopupEvent is set, which
 * loadPopupAds does, and only if the activity is a SplashActivity with isShowTop true.
 * initBannerLibAds picks the banner network from AppApplication.ads_network_banner, initializes
 * that SDK once and then has loadBannerAds add and load a banner view; both clear adsPopupEvent.
 */
package com.elbelix.launcher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.Arrays;

public class AdsMaxApplovinTheme {

    /**
     * When true, setup and the popup loaders return at once, and initBannerLibAds collapses the
     * banner container. It is set to true once the popup or banner key turns out to be missing or
     * blank, and it then stays true for the rest of the process.
     */
    public static boolean isDebugRun = false;

    /**
     * Ad unit keys shared by all the nested classes; they hold "" until metadata has been read
     * successfully.
     */
    public static String key_popup = "";
    public static String key_admob_popup = "";
    public static String key_banner = "";
    public static String key_admob_banner = "";


    /**
     * Hàm gọi đầu tiên khi phần mềm bật lên
     */
    public static void setup(Activity activity) {

        // Once debug mode is on, no SDK work is done at all, including registering test devices.
        if (isDebugRun) {
            return;
        }
        //Add test device
        addTestDeviceApplovin(activity);

        // Read the popup and banner ad unit keys from the manifest metadata
        try {
            // The PackageManager lookup and metaData both come from the manifest; a missing
            // metadata bundle or entry throws NullPointerException here, which the catch below
            // absorbs.
            final Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // replaceAll removes every occurrence of the literal text 69@@ before trimming, so a
            // stored value "69@@XYZ " becomes "XYZ".
            key_popup = metaData.getString("key_popup").replaceAll("69@@", "").trim();
            key_banner = metaData.getString("key_banner").replaceAll("69@@", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If getString returned null, replaceAll threw and the key kept its previous value, which
        // is "" on first use; in that case, or when the entry is blank, this check turns on debug
        // mode and skips SDK initialization.
        if (key_popup == null || key_popup.trim().length() == 0 || key_banner == null || key_banner.trim().length() == 0) {
            isDebugRun = true;
            return;
        }

        // The MAX mediation provider is set before initializeSdk so that the SDK starts in
        // mediation mode.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // The flag must be set before the popup is created, because createInterstitialAd
                // returns early while it is false.
                isInitApplovinDone = true;

                // The popup object is not kept in any field here, so nothing else can call its
                // showAdPopup; it is shown only from its own onAdLoaded callback.
                AdsMaxApplovinPopup adsMaxApplovinPopup = new AdsMaxApplovinPopup();
                adsMaxApplovinPopup.createInterstitialAd(activity, key_popup);


            }
        });
    }

    /**
     * Registers a fixed list of advertising IDs as AppLovin test devices. Both initialization
     * paths call it before initializeSdk, so the settings are in place when the SDK starts.
     */
    private static void addTestDeviceApplovin(Activity activity) {
        AppLovinSdk.getInstance(activity).getSettings().setTestDeviceAdvertisingIds(Arrays.asList("55dcf897-904c-465a-861f-480f114f9320",
                "7e4350be-8663-4c53-b974-abcc77a71f6f",
                "c3eeec73-6e6d-4312-9e55-3424ab92346f",
                "59b57bb8-3e3d-4968-a5b0-692266bf00af",
                "999a85a6-fe17-4fea-a778-35ccb34fc832",
                "f3fde2d1-267b-4e66-95ec-bff6a8bf8d97",
                "2956df28-84e1-40fc-b562-e539f52bbc1c",

                "101ab865-805b-45ae-a21a-498f011d77ea",
                "aefabbda-8c3d-4b39-adae-7750a9fe219e",
                "de2ed262-3ce3-4a25-b108-fd5d04f8bf5d",

                "1f43a973-ffee-44fc-b411-ea0cf15f8c39",
                "1f6c74c3-0796-4140-b409-aa241f39dfe9",
                "439ea7a7-4886-4505-9064-1fed635420a0",
                "6798bc76-4376-445f-99b9-db8ba3be962f",


                "9f58e0b6-55fa-4274-b4a2-67a1649c84ad",
                "46efecd7-3495-42b3-aea3-da2e3d9a55d5",
                "4ebfd0f2-f4ca-447f-af2d-23fbe0e13977",


                "68e1d762-f1f9-467d-a576-71a8abdd1d14",
                "f4017d24-90c5-493f-a4ad-ff9309045b8b",
                "54cb3a06-4481-408d-bcc5-888cfd9b5cb7",


                "b68230ff-82a9-490c-8884-98bbb7873a84",
                "6eb27e26-98a5-44aa-a9e8-5335f2771fc5",
                "5339115a-33c1-4f38-ad86-7934f02276ee",
                "fc6dc4af-c856-48e0-bc5d-f74c1d69ab5b"));
    }

    /**
     * Banner ads
     */

    public static boolean isInitApplovinDone = false;
    /**
     * These flags, together with isInitApplovinDone just above, are set only inside SDK
     * initialization callbacks; banner and popup loaders read them to decide whether they may
     * create ads.
     */
    public static boolean isInitIronSourceDone = false;
    public static boolean isInitAdmob = false;
    /**
     * Listener for popup visibility. Its being non-null is what makes a freshly loaded popup show
     * itself; loadPopupAds sets it, and initBannerLibAds and loadBannerAds clear it.
     */
    public static AdsPopupEvent adsPopupEvent = null;

    /**
     * Callers receive onAdShow before a popup is displayed and onAdHidden once it closes or fails
     * to display, so they can pause and resume their own flow.
     */
    public interface AdsPopupEvent {
        void onAdShow();

        void onAdHidden();
    }

    /**
     * Entry point for banners. It initializes the SDK chosen by ads_network_banner if needed, then
     * calls loadBannerAds from the init callback or right away when that SDK is already
     * initialized.
     */
    public static void initBannerLibAds(final Activity activity) {
        // Clearing the listener here stops any popup that finishes loading later from being shown
        // automatically.
        adsPopupEvent = null;
        if (isDebugRun) {
            // In debug mode the container is shrunk to height 0 so that an empty banner area takes
            // no room; requestLayout applies the new height.
            ViewGroup rootAdBannerApplovin = activity.findViewById(R.id.rootAdBannerApplovin);
            rootAdBannerApplovin.getLayoutParams().height = 0;
            rootAdBannerApplovin.requestLayout();
            return;
        }

        // The cast requires the application class to be AppApplication. Only the values "max",
        // "is" and "admob" are handled, so any other value leaves the container as it is.
        final String ads_network_banner = ((AppApplication) activity.getApplication()).ads_network_banner;

        if (isDebugRun) {
            return;
        }
        if (ads_network_banner.equals("max")) {
            // AppLovin may already be initialized by setup; if it is not, this branch repeats
            // setup's key reading and initialization, but loads a banner instead of a popup once
            // the SDK is ready.
            if (!isInitApplovinDone) {
                //Add test device
                addTestDeviceApplovin(activity);

                // Read the popup and banner ad unit keys from the manifest metadata
                try {
                    final Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    key_popup = metaData.getString("key_popup").replaceAll("69@@", "").trim();
                    key_banner = metaData.getString("key_banner").replaceAll("69@@", "").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A missing key turns on debug mode and returns without resizing the container;
                // the next call to initBannerLibAds then collapses it through the check at the
                // top.
                if (key_popup == null || key_popup.trim().length() == 0 || key_banner == null || key_banner.trim().length() == 0) {
                    isDebugRun = true;
                    return;
                }

                AppLovinSdk.getInstance(activity).setMediationProvider("max");
                AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                        isInitApplovinDone = true;

                        // loadBannerAds runs only after the flag is set, since it collapses the
                        // container while the flag for the chosen network is false.
                        loadBannerAds(activity);
                    }
                });
            } else {
                loadBannerAds(activity);
            }
        } else if (ads_network_banner.equals("is")) {
            // ironSource is initialized once per process; isInitIronSourceDone is shared with
            // AdsIronSource.setup, so whichever runs first does the initialization.
            if (!isInitIronSourceDone) {
                IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", new InitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        isInitIronSourceDone = true;

                        // runOnUiThread makes the banner view be created and attached on the UI
                        // thread, whichever thread delivers the callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadBannerAds(activity);
                            }
                        });

                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBannerAds(activity);
                    }
                });
            }
        } else if (ads_network_banner.equals("admob")) {
            // The AdMob flag is shared with AdsAdmob.setup, so an earlier popup setup lets the
            // banner load here without initializing again.
            if (!isInitAdmob) {
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        isInitAdmob = true;
                        loadBannerAds(activity);
                    }
                });
            } else {
                loadBannerAds(activity);
            }
        }
    }

    /**
     * Hides banner views without removing them, so reShowBannerAds can bring them back.
     */
    public static void hidenBannerAds(Activity activity) {
        try {
            ViewGroup rootView = activity.findViewById(R.id.rootAdBannerApplovin);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View view = rootView.getChildAt(i);
                // Each child is cast first to an AdMob AdView and then to a MaxAdView; the cast
                // that doesn't match throws ClassCastException and is swallowed, so only the
                // matching branch acts. An ironSource banner fails both casts and is left as it
                // is.
                try {
                    AdView adViewAdmob = (AdView) view;
                    if (adViewAdmob != null) {
                        // pause() suspends the AdMob view while it is hidden; reShowBannerAds
                        // calls resume() to match.
                        adViewAdmob.pause();
                        adViewAdmob.setVisibility(View.GONE);
                    }
                } catch (Exception ex2) {
                }
                try {
                    MaxAdView adViewApplovin = (MaxAdView) view;
                    if (adViewApplovin != null) {
                        adViewApplovin.setVisibility(View.GONE);
                    }
                } catch (Exception ex3) {
                }
            }

        } catch (Exception ex) {
            // Reached mainly when the container is missing, because getChildCount on a null view
            // throws; the return then skips the background step.
            ex.printStackTrace();
            return;
        }
        try {
            // Alpha 0 makes the grey container background, which is set when a banner loads,
            // transparent; if there is no background the NullPointerException is ignored.
            activity.findViewById(R.id.rootAdBannerApplovin).getBackground().setAlpha(0);
        } catch (Exception ex) {
        }
    }

    /**
     * Mirror of hidenBannerAds: resumes AdMob views, makes both AdMob and MAX views visible again,
     * and restores the background.
     */
    public static void reShowBannerAds(Activity activity) {
        try {
            ViewGroup rootView = activity.findViewById(R.id.rootAdBannerApplovin);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View view = rootView.getChildAt(i);
                try {
                    AdView adViewAdmob = (AdView) view;
                    if (adViewAdmob != null) {
                        adViewAdmob.resume();
                        adViewAdmob.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex2) {
                }
                try {
                    MaxAdView adViewApplovin = (MaxAdView) view;
                    if (adViewApplovin != null) {
                        adViewApplovin.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex3) {
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            // 255 is full opacity, undoing the alpha 0 set by hidenBannerAds.
            activity.findViewById(R.id.rootAdBannerApplovin).getBackground().setAlpha(255);
        } catch (Exception ex) {
        }
    }

    /**
     * Creates the banner for the network named by ads_network_banner and adds it to
     * rootAdBannerApplovin. Each call adds a new view without removing earlier ones.
     */
    private static void loadBannerAds(Activity activity) {
        // Cleared again here because loadBannerAds can also be reached from an SDK init callback
        // that runs well after initBannerLibAds returned.
        adsPopupEvent = null;

        String ads_network_banner = ((AppApplication) activity.getApplication()).ads_network_banner;

        // For example, network "is" with isInitIronSourceDone still false collapses the container
        // to height 0 and stops, so no blank space is left for a banner that can't load.
        if ((ads_network_banner.equals("max") && !isInitApplovinDone)
                || (ads_network_banner.equals("is") && !isInitIronSourceDone)
                || (ads_network_banner.equals("admob") && !isInitAdmob)) {
            ViewGroup rootAdBannerApplovin = activity.findViewById(R.id.rootAdBannerApplovin);
            rootAdBannerApplovin.getLayoutParams().height = 0;
            rootAdBannerApplovin.requestLayout();
            return;
        }

        // The string can equal only one network name, so at most one of the three blocks below
        // runs.
        if (ads_network_banner.equals("max") && isInitApplovinDone) {
            AdsMaxApplovinBanner adsMaxApplovinBanner = new AdsMaxApplovinBanner();
            adsMaxApplovinBanner.createBannerAd(activity, key_banner);
        }
        if (ads_network_banner.equals("is") && isInitIronSourceDone) {
            // SMART size with adaptive on lets ironSource choose the banner height for the device.
            ISBannerSize size = ISBannerSize.SMART;
            size.setAdaptive(true);
            final IronSourceBannerLayout banner = IronSource.createBanner(activity, size);
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    Log.i("XXX  BANER   IRON", "onBannerAdLoaded");
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    Log.i("XXX  BANER   IRON", "onBannerAdLoadFailed " + ironSourceError.getErrorMessage());
                }

                @Override
                public void onBannerAdClicked() {
                    Log.i("XXX  BANER   IRON", "onBannerAdClicked");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.i("XXX  BANER   IRON", "onBannerAdScreenPresented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.i("XXX  BANER   IRON", "onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Log.i("XXX  BANER   IRON", "onBannerAdLeftApplication");
                }
            });
            // The banner fills the container and has a white background until the ad draws over
            // it.
            banner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            banner.setBackgroundColor(Color.WHITE);
            final ViewGroup rootView = activity.findViewById(R.id.rootAdBannerApplovin);
            rootView.addView(banner);
            banner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    // The container turns grey only once an ad has loaded, matching what the MAX
                    // and AdMob banners do.
                    rootView.setBackgroundColor(Color.parseColor("#AEAEAE"));
                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onAdClicked(AdInfo adInfo) {

                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo) {

                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo) {

                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo) {

                }
            });
            IronSource.loadBanner(banner, "0");
        }
        if (ads_network_banner.equals("admob") && isInitAdmob) {
            try {
                // The AdMob banner key is read again on every load; if the read fails,
                // key_admob_banner keeps its previous value.
                key_admob_banner = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("key_admob_banner").replaceAll("69@@", "").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AdView adViewAdmob = new AdView(activity);
            // The adaptive size is computed from the current screen width in dp; see getAdSize.
            adViewAdmob.setAdSize(getAdSize(activity));
            adViewAdmob.setAdUnitId(key_admob_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            // WRAP_CONTENT height lets the adaptive banner size set how tall the view is, unlike
            // the MATCH_PARENT used for the other networks.
            adViewAdmob.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            adViewAdmob.setBackgroundColor(Color.WHITE);
            final ViewGroup rootView = activity.findViewById(R.id.rootAdBannerApplovin);
            rootView.addView(adViewAdmob);
            adViewAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // As with the other networks, only a successful load turns the container grey;
                    // the other overrides add nothing beyond the superclass.
                    rootView.setBackgroundColor(Color.parseColor("#AEAEAE"));

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            adViewAdmob.loadAd(adRequest);

        }
    }

    /**
     * MAX banner wrapper that acts as its own listener; only onAdLoaded has an effect, turning the
     * container grey.
     */
    public static class AdsMaxApplovinBanner implements MaxAdViewAdListener {

        private MaxAdView adView;

        private ViewGroup rootView;

        public void createBannerAd(final Activity activity, String BANNER_ID) {
            try {
                // Without an initialized SDK no view is created or added, so the container stays
                // empty.
                if (!isInitApplovinDone) {
                    return;
                }
                // Any exception from here on, such as a missing container, is printed and leaves
                // the banner not loaded.
                adView = new MaxAdView(BANNER_ID, activity);
                adView.setListener(this);
                adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                adView.setBackgroundColor(Color.WHITE);

                rootView = activity.findViewById(R.id.rootAdBannerApplovin);
                rootView.addView(adView);

                adView.loadAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // rootView is assigned before loadAd is called, so it is set by the time this callback
            // fires.
            rootView.setBackgroundColor(Color.parseColor("#AEAEAE"));
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {

        }

        @Override
        public void onAdClicked(MaxAd maxAd) {

        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {

        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {

        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

        }

    }

    /**
     * Converts the screen width from pixels to dp and asks AdMob for an anchored adaptive size of
     * that width.
     */
    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width in dp to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392
        // dp.
        int adWidth = (int) (widthPixels / density);

        // Anchored adaptive banner size for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * AdMob app-open popup: setup initializes the SDK, loadPopupAdmob fetches an ad, and
     * showAdPopup displays it on a SplashActivity.
     */
    public static class AdsAdmob {

        /**
         * Holds the loaded app-open ad. It is set only in onAdLoaded while a listener is present,
         * and cleared when the ad is dismissed, fails to show or fails to load.
         */
        private static AppOpenAd mPopupOpenAppAdmobAd = null;

        /**
         * No keys are read before initializing, so this relies on isDebugRun having been decided
         * earlier, for example by AdsMaxApplovinTheme.setup.
         */
        public static void setup(Activity activity) {
            if (isDebugRun) {
                return;
            }
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    isInitAdmob = true;
                    loadPopupAdmob(activity);
                }
            });
        }

        /**
         * Loads one app-open ad and shows it as soon as it arrives, provided a popup listener is
         * registered at that moment.
         */
        private static void loadPopupAdmob(Activity activity) {
            if (!isInitAdmob) {
                return;
            }
            try {
                // If this read fails, key_admob_popup keeps its previous value, "" unless an
                // earlier read succeeded.
                key_admob_popup = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("key_admob_popup").replaceAll("69@@", "").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Request a new app open ad.
            AdRequest request = new AdRequest.Builder().build();
            // The ad is requested for portrait orientation; the result arrives asynchronously in
            // the callback below.
            AppOpenAd.load(
                    activity, key_admob_popup, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when an app open ad has loaded.
                            Log.d("XXX Admob", "Ad Popup OpenApp was loaded.");

                            // An ad that loads while no listener is registered is not stored, so
                            // it is dropped and never shown.
                            if (adsPopupEvent != null) {
                                mPopupOpenAppAdmobAd = ad;
                                mPopupOpenAppAdmobAd.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdClicked() {
                                                // Called when a click is recorded for an ad.
                                                Log.d("XXX Admob Ads", "Ad was clicked.");
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when ad is dismissed.
                                                // Set the ad reference to null so you don't show the ad a second time.
                                                Log.d("XXX Admob Ads", "Ad dismissed fullscreen content.");
                                                mPopupOpenAppAdmobAd = null;
                                                // Reporting onAdHidden on dismissal lets the caller
                                                // continue after the popup.
                                                try {
                                                    if (adsPopupEvent != null) {
                                                        adsPopupEvent.onAdHidden();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when ad fails to show.
                                                Log.e("XXX Admob Ads", "Ad failed to show fullscreen content.");
                                                mPopupOpenAppAdmobAd = null;
                                                try {
                                                    if (adsPopupEvent != null) {
                                                        adsPopupEvent.onAdHidden();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                // Called when an impression is recorded for an ad.
                                                Log.d("XXX Admob Ads", "Ad recorded an impression.");

                                                // onAdShow reaches the listener both here, at
                                                // impression, and in showAdPopup just before show,
                                                // so the listener can get it twice for one ad.
                                                try {
                                                    if (adsPopupEvent != null) {
                                                        adsPopupEvent.onAdShow();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                // Called when ad is shown.
                                                Log.d("XXX Admob Ads", "Ad showed fullscreen content.");
                                            }
                                        });
                                // Showing right after loading is the only path to display shown
                                // for this ad.
                                showAdPopup(activity);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("XXX Admob", loadAdError.toString());
                            mPopupOpenAppAdmobAd = null;

                        }
                    });
        }

        /**
         * Posts the show step to the current thread's Handler; new Handler() with no arguments
         * needs a thread with a Looper.
         */
        public static void showAdPopup(final Activity activity) {
            if (!isInitAdmob) {
                return;
            }
            // Posting delays the show until the current load callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isInitAdmob) {
                            return;
                        }
                        // The cast throws ClassCastException for any activity that is not a
                        // SplashActivity; the catch absorbs it and no ad is shown. isShowTop must
                        // be true at the moment the post runs.
                        if (mPopupOpenAppAdmobAd != null && ((SplashActivity) activity).isShowTop) {
                            if (adsPopupEvent != null) {
                                adsPopupEvent.onAdShow();
                            }
                            mPopupOpenAppAdmobAd.show(activity);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * ironSource interstitial popup: setup initializes the SDK and stores the activity, the
     * listener shows the ad when it is ready, and closing or failing to show reports onAdHidden.
     */
    public static class AdsIronSource {
        /**
         * Kept statically so that showAdPopup, which takes no argument, can check the
         * SplashActivity; it stays null until setup has run.
         */
        private static Activity activity;

        public static void setup(Activity activity) {
            if (isDebugRun) {
                return;
            }
            AdsIronSource.activity = activity;
            IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    isInitIronSourceDone = true;
                    // Loading starts only from the init callback, after the flag has been set,
                    // because loadPopupIronSource returns while the flag is false.
                    AdsIronSource.loadPopupIronSource();
                }
            });

        }

        /**
         * The listener is registered before loadInterstitial so the ready event is received by
         * this code.
         */
        private static void loadPopupIronSource() {
            if (!isInitIronSourceDone) {
                return;
            }
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    // The ad shows itself only if a listener is registered when it becomes ready;
                    // otherwise it stays loaded and nothing here shows it later.
                    if (adsPopupEvent != null) {
                        showAdPopup();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {
                    try {
                        if (adsPopupEvent != null) {
                            adsPopupEvent.onAdHidden();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    // A failed show is reported the same way as a close, so the caller always gets
                    // onAdHidden and can go on.
                    onInterstitialAdClosed();
                }

                @Override
                public void onInterstitialAdClicked() {

                }
            });
            // Only one interstitial is requested; nothing here loads another after it has been
            // shown.
            IronSource.loadInterstitial();
        }

        /**
         * Same deferred show as the AdMob version, but it asks ironSource whether an interstitial
         * is ready instead of holding a reference.
         */
        public static void showAdPopup() {
            if (!isInitIronSourceDone) {
                return;
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isInitIronSourceDone) {
                            return;
                        }
                        // If setup never stored an activity, the isShowTop access on null throws
                        // and is caught, so nothing is shown.
                        if (IronSource.isInterstitialReady() && ((SplashActivity) activity).isShowTop) {
                            if (adsPopupEvent != null) {
                                adsPopupEvent.onAdShow();
                            }
                            IronSource.showInterstitial();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * MAX interstitial popup: createInterstitialAd starts one load, onAdLoaded shows the ad if a
     * listener is registered, and the display callbacks forward show and hide events to
     * adsPopupEvent.
     */
    public static class AdsMaxApplovinPopup implements MaxAdListener {

        private MaxInterstitialAd interstitialAd;
        private int retryAttempt;

        private Activity activity;

        /**
         * Returns without storing the activity or creating an ad when the SDK is not initialized,
         * and showAdPopup then fails inside its catch.
         */
        public void createInterstitialAd(final Activity activity, final String POPUP_ID) {
            if (!isInitApplovinDone) {
                return;
            }
            // The activity is kept for the SplashActivity check in showAdPopup.
            this.activity = activity;
            interstitialAd = new MaxInterstitialAd(POPUP_ID, activity);
            interstitialAd.setListener(this);
            interstitialAd.loadAd();
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

            // Reset retry attempt
            retryAttempt = 0;

            // This is the only call to showAdPopup in the code shown, so an ad that loads before
            // loadPopupAds registers a listener stays ready but unshown.
            if (adsPopupEvent != null) {
                showAdPopup();
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, MaxError error) {
            // Interstitial ad failed to load; no retry is scheduled

            retryAttempt++;
        }

        /**
         * A failed display still reports onAdHidden so that the caller does not wait for a popup
         * that never appears.
         */
        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            try {
                if (adsPopupEvent != null) {
                    adsPopupEvent.onAdHidden();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * As with AdMob, onAdShow can come both from showAdPopup before showAd and from this
         * callback.
         */
        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            try {
                if (adsPopupEvent != null) {
                    adsPopupEvent.onAdShow();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            try {
                if (adsPopupEvent != null) {
                    adsPopupEvent.onAdHidden();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Reports onAdHidden when the interstitial closes, letting the caller resume.
         */
        @Override
        public void onAdHidden(MaxAd maxAd) {
            try {
                if (adsPopupEvent != null) {
                    adsPopupEvent.onAdHidden();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Defers the show through a Handler on the current thread's Looper so that it runs after
         * the load callback has returned.
         */
        public void showAdPopup() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both conditions must hold: the ad is ready, and the stored activity is a
                        // SplashActivity with isShowTop true. A non-splash activity throws
                        // ClassCastException, which is caught, and nothing is shown.
                        if (interstitialAd.isReady() && ((SplashActivity) activity).isShowTop) {
                            if (adsPopupEvent != null) {
                                adsPopupEvent.onAdShow();
                            }
                            interstitialAd.showAd();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only registers the popup listener; it starts no load or show. Popups that finish loading
     * after this call will show themselves, and a later initBannerLibAds call clears the listener
     * again.
     */
    public static void loadPopupAds(Activity activity, AdsPopupEvent adsPopupEvent) {
        AdsMaxApplovinTheme.adsPopupEvent = adsPopupEvent;
    }
}
