package com.elbelix.launcher;

import android.app.Application;

public class AppApplication extends Application {

    public static AppApplication myApplication;

    // ad networks, replaced by require_launcher.config_ads of the theme data
    public String ads_network_popup_splash = "max";
    public String ads_network_banner = "max";

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
    }
}
