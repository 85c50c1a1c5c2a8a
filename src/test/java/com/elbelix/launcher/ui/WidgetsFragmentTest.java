/*
 * Drives the main activity to its widgets page under Robolectric, taps widget previews, and checks
 * two things: the pending widget each tap records in SharedPrefs, and how many instances the
 * shadow AppWidgetManager reports as pinned. widgetsPage must run first. It sets the context that
 * pinned reads, marks pin requests as supported, builds the activity, moves the pager to page 1
 * and idles the main looper. The weather preview adds a permission round trip: the tap only asks
 * for location, and the widget is pinned only after a granted result is fed back to the activity.
 */
package com.elbelix.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.elbelix.launcher.MainActivity;
import com.elbelix.launcher.Phone;
import com.elbelix.launcher.util.SharedPrefs;
import com.elbelix.launcher.widget.ClockAnalogWidget22;
import com.elbelix.launcher.widget.weather.WeatherWidget22;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsFragmentTest {

    private Context context;

    private MainActivity widgetsPage() throws Exception {
        context = Phone.app();
        // Set before the activity is built, so the pin request the preview tap makes is accepted
        // by the shadow rather than reported as unsupported.
        shadowOf(AppWidgetManager.getInstance(context)).setRequestPinAppWidgetSupported(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.cv)).setCurrentItem(1);
        // Idling runs the page switch and any work it posted, so the preview views exist before a
        // test clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Counts the widget ids bound to this provider in the shadow manager; it reads the context
     * stored by widgetsPage, so it only works after that has run.
     */
    private int pinned(Class<?> provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider)).length;
    }

    @Test
    public void clockPreviewTapLeavesItsClockPendingAndAsksToPinIt() throws Exception {
        MainActivity activity = widgetsPage();

        activity.findViewById(R.id.clock).performClick();

        // One tap both records clock_analog_0 as the pending analog clock and pins exactly one
        // ClockAnalogWidget22.
        assertEquals("clock_analog_0", SharedPrefs.getInstance().getAddWidgetClockAnalog().getType());
        assertEquals(1, pinned(ClockAnalogWidget22.class));
    }

    @Test
    public void weatherPreviewAsksForLocationFirstAndPinsAfterTheGrant() throws Exception {
        MainActivity activity = widgetsPage();

        activity.findViewById(R.id.weather_22).performClick();
        // At this point the tap has only requested permissions, so the checks below expect nothing
        // pending and nothing pinned.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNull(SharedPrefs.getInstance().getAddWidgetWeather());
        assertEquals(0, pinned(WeatherWidget22.class));

        // The permissions are granted in the shadow first, then a result with PERMISSION_GRANTED
        // for every requested permission is delivered. The activity's handler therefore sees the
        // grant both in the result array and in later permission checks.
        shadowOf((Application) context).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        assertEquals("weather_22", SharedPrefs.getInstance().getAddWidgetWeather().getType());
        assertEquals(1, pinned(WeatherWidget22.class));
        // After pinning, the last broadcast the application sent must be addressed by component to
        // WeatherWidget22.
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        assertEquals(WeatherWidget22.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
    }
}
