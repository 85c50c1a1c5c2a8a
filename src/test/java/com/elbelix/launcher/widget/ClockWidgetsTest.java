/*
 * Places analog and digital clock widgets through the shadow AppWidgetManager and checks both the
 * views they draw and the entries kept in SharedPrefs's analog clock list. listedType looks an id
 * up in that list, so tests can see which clock type a placement recorded, how a pending type from
 * SharedPrefs is used once, and what a delete removes. Glide loads the pictures off the main
 * thread, so waitFor polls with 50 ms sleeps and main-looper idles for up to 100 rounds before
 * drawables are read. The last test calls the static SDK 30 drawing method directly with asset
 * URLs.
 */
package com.elbelix.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextClock;

import com.elbelix.launcher.Phone;
import com.elbelix.launcher.util.SharedPrefs;
import com.elbelix.launcher.util.ThemeWidget;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetsTest {

    /**
     * Asset URL prefix for the first analog clock's pictures, passed to the direct drawing call in
     * the last test.
     */
    private static final String ASSETS = "file:///android_asset/clock_analog_0/";
    private Context context;
    private AppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        context = Phone.app();
        manager = AppWidgetManager.getInstance(context);
    }

    /** Glide loads on its own threads and delivers on the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ends after about 5 s without failing; the caller's assertion then reports what is
        // missing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String listedType(int id) {
        // Returns the type of the first entry with this widget id, or null when the list has none.
        for (ThemeWidget widget : SharedPrefs.getInstance().getListWidgetClockAnalog()) {
            if (widget.getAppWidgetId() == id) return widget.getType();
        }
        return null;
    }

    @Test
    public void analogClockWithNothingPendingIsTheFirstClockWithItsDialAndHands() throws Exception {
        Phone.placeWidget(ClockAnalogWidget22.class, 1, new Bundle());
        assertEquals("clock_analog_0", listedType(1));

        String[] parts = {"mDial", "mHourHand", "mMinuteHand", "mSecondHand"};
        // Waits only until mSecondHand is a BitmapDrawable, then checks all four fields.
        BooleanSupplier drawn = () -> ReflectionHelpers.getField(shadowOf(manager).getViewFor(1)
                .findViewById(R.id.widget_clock_analog_22), parts[3]) instanceof BitmapDrawable;
        waitFor(drawn);
        Bitmap dial = BitmapFactory.decodeStream(context.getAssets().open("clock_analog_0/clock_bg.png"));
        for (String part : parts) {
            Object shown = ReflectionHelpers.getField(shadowOf(manager).getViewFor(1).findViewById(R.id.widget_clock_analog_22), part);
            assertTrue(part, shown instanceof BitmapDrawable);
            // Every picture must be as wide as the dial asset decoded directly, so each is
            // compared against clock_bg.png's own width.
            assertEquals(dial.getWidth(), ((BitmapDrawable) shown).getBitmap().getWidth());
        }
    }

    @Test
    public void analogClockTakesThePendingTypeOnceAndLeavesTheListWhenDeleted() throws Exception {
        ThemeWidget pending = new ThemeWidget();
        pending.setType("clock_analog_1");
        // The pending type is set before placing. The first placement takes it (clock_analog_1)
        // and the second falls back to clock_analog_0, showing the pending type is used once.
        SharedPrefs.getInstance().setAddWidgetClockAnalog(pending);

        Phone.placeWidget(ClockAnalogWidget22.class, 1, new Bundle());
        Phone.placeWidget(ClockAnalogWidget22.class, 2, new Bundle());
        assertEquals("clock_analog_1", listedType(1));
        assertEquals("clock_analog_0", listedType(2));

        // the launcher updates widget 1 again, as after a reboot: it is listed twice, and its delete forgets both
        Phone.placeWidget(ClockAnalogWidget22.class, 1, new Bundle());
        new ClockAnalogWidget22().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // After the repeat update and the single delete, no entry for id 1 is left, while id 2
        // keeps its type.
        assertNull(listedType(1));
        assertEquals("clock_analog_0", listedType(2));
    }

    @Test
    public void digitalClockShowsItsClockLayout() throws Exception {
        Phone.placeWidget(ClockWidget22.class, 1, new Bundle());
        assertTrue(shadowOf(manager).getViewFor(1).findViewById(R.id.clock22_time) instanceof TextClock);
    }

    @Test
    public void olderAndroidPathShowsTheClockThatKimDongHoDraws() throws Exception {
        // Binding id 1 to the provider lets the shadow manager hold the view that the static call
        // updates, so getViewFor(1) can read it back.
        shadowOf(manager).bindAppWidgetId(1, new ComponentName(context, ClockAnalogWidget22.class));
        ClockAnalogWidget22.setClockAnalogOnWidget_SDK_30(context, new RemoteViews(context.getPackageName(), R.layout.widget_clock_analog_22), 1,
                ASSETS + "clock_bg.png", ASSETS + "widget_kim_gio.png", ASSETS + "widget_kim_phut.png", ASSETS + "widget_kim_giay.png");

        ImageView image = shadowOf(manager).getViewFor(1).findViewById(R.id.widget_clock_analog_22_image);
        waitFor(() -> image.getDrawable() != null);
        Bitmap clock = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The composed clock bitmap must come out 400 by 400 pixels.
        assertEquals(400, clock.getWidth());
        assertEquals(400, clock.getHeight());
    }
}
