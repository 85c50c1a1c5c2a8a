// Stand-in for the AppLovin MAX SDK, which no registry here serves: initialises, never fills an ad.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /**
     * The context is ignored in this stub; the SDK instance is tied to that context.
     */
    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * Reports success on the main thread with an empty configuration and no real initialisation,
     * whereas the AppLovin SDK initialises first and then calls back.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Ignores its argument in this stub, whereas the AppLovin SDK records the mediation provider,
     * such as "max".
     */
    public void setMediationProvider(String mediationProvider) {
    }
}
