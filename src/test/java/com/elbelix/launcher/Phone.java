package com.elbelix.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.elbelix.launcher.ui.HomeFragment;
import com.elbelix.launcher.ui.WallpaperFragment;
import com.elbelix.launcher.ui.WidgetsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the phone does around the app in tests and the start command. */
public class Phone {

    /** A fresh app process: the pages' static singletons start empty, and the manifest's providers are started. */
    public static Context app() throws Exception {
        // The pages keep a static "instance"; without this reset, a fragment from an earlier test
        // would outlive its activity.
        for (Class<?> page : new Class<?>[] {HomeFragment.class, WidgetsFragment.class, WallpaperFragment.class}) {
            ReflectionHelpers.setStaticField(page, "instance", null);
        }
        Context context = RuntimeEnvironment.getApplication();
        // Starts every provider the manifest declares, so the app's own providers exist before its
        // code queries them.
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        return context;
    }

    /** The launcher binds the new widget id to the provider, with its options, and broadcasts the update, as Android does. */
    public static void placeWidget(Class<? extends AppWidgetProvider> type, int id, Bundle options) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The id is bound to the provider before options and the update broadcast, matching what
        // the system does for a placed widget.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(context, type));
        manager.updateAppWidgetOptions(id, options);
        type.newInstance().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent needs an explicit component; its class is what gets built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper and the app's threads until the activity starts another one, at most the given seconds. */
    public static Intent nextStarted(Activity activity, int seconds) throws InterruptedException {
        Intent next = null;
        // Ten rounds of 100 ms per second, so 15 seconds allows 150 rounds; null comes back if
        // nothing was started.
        for (int i = 0; i < seconds * 10 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            // The sleep lets the app's background threads progress between runs of the main
            // looper.
            Thread.sleep(100);
        }
        return next;
    }
}
