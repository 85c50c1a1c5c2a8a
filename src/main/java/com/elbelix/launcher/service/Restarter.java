/*
 * Opens the system prompt that asks the user to exempt this app from battery optimisation, but
 * only when the device supports it and the app is not already exempt.
 */
package com.elbelix.launcher.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class Restarter {

    // Asks the user to exempt the app from battery optimisation, so the widgets keep being redrawn
    public static void requestBattery(Context context) {
        // The exemption check and settings action exist only from API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // An app that is already exempt is not prompted again.
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The prompt names this app through a package: URI.
        intent.setData(Uri.parse("package:" + packageName));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity can start it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
