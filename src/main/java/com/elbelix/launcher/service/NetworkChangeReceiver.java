/*
 * Refreshes the weather widgets whenever the device reports a connected network.
 * registerNetworkReceiver registers an instance on the application context for the
 * CONNECTIVITY_ACTION broadcast. onReceive checks the active network before it calls
 * WeatherUtil.updateWidgetWeather.
 */
package com.elbelix.launcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elbelix.launcher.widget.weather.WeatherUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static NetworkChangeReceiver networkChangeReceiver;
    private static Context registeredContext;

    // one receiver for the application context, however often it is called
    public static synchronized void registerNetworkReceiver(Context context) {
        Context appContext = context.getApplicationContext();
        // A repeat call with the same application context returns before registering anything, so
        // that context does not receive the broadcast twice.
        if (networkChangeReceiver != null && registeredContext == appContext) {
            return;
        }
        networkChangeReceiver = new NetworkChangeReceiver();
        registeredContext = appContext;
        appContext.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active; that case, like a network
        // that is not yet connected, skips the update.
        if (networkInfo != null && networkInfo.isConnected()) {
            WeatherUtil.updateWidgetWeather(context);
        }
    }
}
