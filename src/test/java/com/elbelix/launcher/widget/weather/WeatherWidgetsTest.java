/*
 * Runs the four weather widget providers through the shadow AppWidgetManager against weather and
 * config data written straight into CacheWeather and the cache files. A test grants location (or
 * only saves it), caches current weather and optionally a forecast timed relative to now, and
 * creates widgets so the shadow sends APPWIDGET_UPDATE. It then settles: it waits while any thread
 * of a class nested in a Weather...Widget provider is alive, idles the main looper, and waits for
 * background pictures. Assertions read the drawn views, the no-data picture, text colours, and the
 * intents clicks start, and also cover stale weather and redraws on connectivity broadcasts.
 */
package com.elbelix.launcher.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.launcher.MainActivity;
import com.elbelix.launcher.SplashActivity;
import com.elbelix.launcher.util.Utils;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * Epoch seconds taken once per test instance; every cached timestamp and every expected hour
     * and weekday is computed from it.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Test
    public void widget22ShowsCachedWeatherInConfigColourAndOpensApp() throws Exception {
        allowLocation();
        // Current weather 60 s old plus a forecast.
        cacheWeather(60, true);
        View widget = show(WeatherWidget22.class, R.layout.widget_weather_normal_22);

        assertWeather(widget);
        // The status picture comes from weather_01d, matching icon "01d" in the cached data. The
        // text colour 0xFF123456 is the color_text_weather value cacheWeather writes to the config
        // cache.
        assertEquals(R.drawable.weather_01d, shadowOf(((ImageView) widget.findViewById(R.id.widget_weather_ivStatus)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFF123456, ((TextView) widget.findViewById(R.id.widget_weather_tvTemp)).getCurrentTextColor());
        widget.findViewById(R.id.widget_weather_all).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // A tap on the widget starts SplashActivity with a ClickWidget extra naming the widget
        // type.
        assertEquals("weather_22", next.getStringExtra("ClickWidget"));
    }

    @Test
    public void widget42ShowsWeatherAndComingHours() throws Exception {
        allowLocation();
        cacheWeather(60, true);
        View widget = show(WeatherWidget42.class, R.layout.widget_weather_normal_42);

        assertWeather(widget);
        assertHours(widget, 6);
    }

    @Test
    public void widget44ShowsWeatherHoursAndDays() throws Exception {
        allowLocation();
        cacheWeather(60, true);
        View widget = show(WeatherWidget44.class, R.layout.widget_weather_normal_44);

        assertWeather(widget);
        assertHours(widget, 6);
        // yesterday is dropped: the first day is today
        String today = Instant.ofEpochSecond(now + 60).atZone(ZoneOffset.UTC).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
        assertEquals(today, text(widget, R.id.widget_weather_daily0_tvDay));
        // Temperatures are shown rounded: entry 0 has max 30.2 and min 10.6, giving "30°" and
        // "11°"; entry 4 has max 34.2, giving "34°".
        assertEquals("30°", text(widget, R.id.widget_weather_daily0_tvTmpMax));
        assertEquals("11°", text(widget, R.id.widget_weather_daily0_tvTmpMin));
        assertEquals("34°", text(widget, R.id.widget_weather_daily4_tvTmpMax));
    }

    @Test
    public void clockWidget42ShowsWeatherAndComingHours() throws Exception {
        allowLocation();
        cacheWeather(60, true);
        View widget = show(WeatherClockWidget42.class, R.layout.widget_weather_clock_42);

        assertWeather(widget);
        assertHours(widget, 4);
    }

    @Test
    public void anUpdateOfSeveralWidgetsDrawsEachOfThem() throws Exception {
        allowLocation();
        cacheWeather(60, true);
        Class<?>[] types = {WeatherWidget22.class, WeatherWidget42.class, WeatherWidget44.class, WeatherClockWidget42.class};
        int[] layouts = {R.layout.widget_weather_normal_22, R.layout.widget_weather_normal_42, R.layout.widget_weather_normal_44, R.layout.widget_weather_clock_42};
        for (int i = 0; i < types.length; i++) {
            // createWidgets makes two ids per provider in one call, so a single update carries
            // several ids and each of them must be drawn.
            for (int id : shadowOf(manager).createWidgets(types[i].asSubclass(AppWidgetProvider.class), layouts[i], 2)) {
                View widget = shadowOf(manager).getViewFor(id);
                settle(widget);
                assertWeather(widget);
            }
        }
    }

    @Test
    public void withoutLocationPermissionEveryWidgetAsksForItAndForgetsTheWeather() throws Exception {
        // The location is saved but no permission is granted, so each widget must take the
        // no-location path.
        CacheWeather.saveMyLocation(app, 21.03, 105.85);
        cacheWeather(60, true);
        for (View widget : showAll()) {
            assertEquals(R.drawable.bg_widget_no_location, noDataPicture(widget));
            assertEquals(View.GONE, widget.findViewById(R.id.widget_weather_content).getVisibility());
            widget.findViewById(R.id.widget_weather_tvNoData).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("RequestPermissionLocation", false));
        }
        // After the widgets were drawn without permission, the current weather cached for the
        // saved location is gone.
        assertNull(CacheWeather.getCurrentData(app, CacheWeather.getMyLocationSumLatLon(app)));
    }

    @Test
    public void withLocationButNoDataEveryWidgetShowsNoData() throws Exception {
        allowLocation();
        for (View widget : showAll()) {
            assertEquals(R.drawable.bg_widget_no_data, noDataPicture(widget));
            assertEquals(View.GONE, widget.findViewById(R.id.widget_weather_content).getVisibility());
        }
    }

    @Test
    public void currentWeatherOlderThanFifteenMinutesIsNotFreshButStillShown() throws Exception {
        allowLocation();
        String key = CacheWeather.getMyLocationSumLatLon(app);
        // At 14 minutes old the data is still returned when fresh data is requested; at 16 minutes
        // that request gives null. The widget is still expected to show the older data.
        cacheWeather(14 * 60, false);
        assertNotNull(WeatherUtil.getCurrentDataCache(app, key, true));
        cacheWeather(16 * 60, false);
        assertNull(WeatherUtil.getCurrentDataCache(app, key, true));

        assertWeather(show(WeatherWidget22.class, R.layout.widget_weather_normal_22));
    }

    @Test
    public void networkBackRedrawsTheWidgets() throws Exception {
        allowLocation();
        // not the clock widget: its dial pictures, loaded one after another, would bring back the old views late
        View[] widgets = {show(WeatherWidget22.class, R.layout.widget_weather_normal_22), show(WeatherWidget44.class, R.layout.widget_weather_normal_44)};
        // The widgets created above must have registered exactly one receiver for
        // CONNECTIVITY_ACTION.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        // The weather is cached only after the widgets were drawn without it, so the assertions
        // below can only pass through a redraw.
        cacheWeather(60, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Called with no widgets, the last phase of settle is skipped, since allMatch on an empty
        // stream is true.
        settle();
        // With no active network, the broadcast leaves widget 22 showing its no-data view.
        assertEquals(View.VISIBLE, widgets[0].findViewById(R.id.widget_weather_tvNoData).getVisibility());

        // A connected Wi-Fi network is then reported, and the same broadcast must redraw both
        // widgets with the cached weather.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        for (View widget : widgets) {
            assertWeather(widget);
        }
    }

    private void allowLocation() {
        // Grants both location permissions and saves fixed coordinates, from which
        // getMyLocationSumLatLon derives the cache key.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CacheWeather.saveMyLocation(app, 21.03, 105.85);
    }

    // the weather server's answers as the app caches them; each forecast starts with a past hour and day
    private void cacheWeather(long age, boolean forecast) {
        // The key is derived from the saved location, so allowLocation or saveMyLocation must run
        // before this.
        String key = CacheWeather.getMyLocationSumLatLon(app);
        String sky = "[{\"id\":\"800\",\"main\":\"Clear\",\"description\":\"clear sky\",\"icon\":\"01d\"}]";
        // dt is now - age. The temperatures 21.4, 17.6 and 24.5 are rounded on the widget to
        // "21°", "L:18°" and "H:25°" as assertWeather expects, and "clear sky" is shown as "Clear
        // sky".
        CacheWeather.saveCurrentData(app, "{\"name\":\"Hanoi\",\"dt\":" + (now - age) + ",\"sys\":{\"country\":\"VN\"},"
                + "\"main\":{\"temp\":21.4,\"temp_min\":17.6,\"temp_max\":24.5},\"weather\":" + sky + "}", key);
        StringBuilder hours = new StringBuilder();
        StringBuilder days = new StringBuilder();
        // When forecast is true, i runs from -1 to 5, giving seven hourly and seven daily entries;
        // i = -1 is the past entry, and the comma is left out before it because it comes first.
        for (int i = -1; i < 6 && forecast; i++) {
            String comma = i < 0 ? "" : ",";
            // Hour i is at now + i*3600 + 60 with temperature (20 + i).4, so hour 0 is expected to
            // show "20°" and hour 3 "23°".
            hours.append(comma).append("{\"dt\":").append(now + i * 3600 + 60).append(",\"pop\":0.2,\"main\":{\"temp\":")
                    .append(20 + i).append(".4},\"weather\":").append(sky).append("}");
            days.append(comma).append("{\"dt\":").append(now + i * 86400 + 60).append(",\"temp\":{\"min\":")
                    .append(10 + i).append(".6,\"max\":").append(30 + i).append(".2},\"weather\":").append(sky).append("}");
        }
        if (forecast) {
            // timeZone 0 makes the widgets format forecast times in UTC, as assertHours and the
            // weekday check assume.
            CacheWeather.saveForecast(app, "{\"timeZone\":0,\"dt\":" + now + ",\"hourlies\":[" + hours + "],\"dailies\":[" + days + "]}", key);
        }
        // The config cache file is keyed by the md5 of "config.xml" and written on every call,
        // with or without a forecast.
        Utils.saveCacheFile(app, Utils.md5("config.xml"), "{\"color_text_dayinmonth\":\"#FFFFFF\",\"color_text_weather\":\"#FF123456\"}");
    }

    private View[] showAll() throws InterruptedException {
        return new View[]{show(WeatherWidget22.class, R.layout.widget_weather_normal_22), show(WeatherWidget42.class, R.layout.widget_weather_normal_42),
                show(WeatherWidget44.class, R.layout.widget_weather_normal_44), show(WeatherClockWidget42.class, R.layout.widget_weather_clock_42)};
    }

    // the launcher adds the widget: the shadow sends the provider APPWIDGET_UPDATE, as Android does
    private View show(Class<? extends AppWidgetProvider> type, int layout) throws InterruptedException {
        // createWidget returns the new widget id, and the view drawn for that id is read back from
        // the shadow.
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(type, layout));
        settle(widget);
        return widget;
    }

    // runs the main thread, waits for the widgets' drawing threads, then for their background pictures
    private static void settle(View... widgets) throws InterruptedException {
        // Waits up to 5 s for drawing threads, idles the main looper, then waits again for threads
        // that the looper work started.
        for (int i = 0; i < 250 && drawing(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && drawing(); i++) {
            Thread.sleep(20);
        }
        // Finally waits, for up to 250 rounds of 20 ms and an idle each, until every given
        // widget's widget_weather_bg holds a drawable.
        for (int i = 0; i < 250 && !Arrays.stream(widgets).allMatch(w -> ((ImageView) w.findViewById(R.id.widget_weather_bg)).getDrawable() != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean drawing() {
        // Only threads whose class is nested in a provider, such as WeatherWidget22$… or
        // WeatherClockWidget42$…, match; a plain Thread running one of their Runnables would not.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().matches(".*\\.Weather(Clock)?Widget\\d+\\$.*"));
    }

    private static void assertWeather(View widget) {
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_weather_content).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_weather_tvNoData).getVisibility());
        assertEquals("Hanoi", text(widget, R.id.widget_weather_tvLocation));
        assertEquals("21°", text(widget, R.id.widget_weather_tvTemp));
        assertEquals("Clear sky", text(widget, R.id.widget_weather_tvStatus));
        assertEquals("H:25° L:18°", text(widget, R.id.widget_weather_tvMaxMin));
    }

    // the past hour is dropped: hours run from the next one, each with its time of day and temperature;
    // Android's DateFormat reads the widget's "kk" as 00-23, which is Java's "HH"
    private void assertHours(View widget, int count) {
        // For example, with now at 10:30 UTC, hour 0 falls at 10:31 and is expected as "10".
        SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.ENGLISH);
        hour.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < count; i++) {
            // Each hour's fields are numbered in their ids, so they are looked up by name for hour
            // i.
            int time = widget.getResources().getIdentifier("widget_weather_hour" + i + "_tvTime", "id", widget.getContext().getPackageName());
            int temp = widget.getResources().getIdentifier("widget_weather_hour" + i + "_tvTemp", "id", widget.getContext().getPackageName());
            assertEquals(hour.format(new Date((now + i * 3600 + 60) * 1000)), text(widget, time));
            assertEquals((20 + i) + "°", text(widget, temp));
        }
    }

    private static int noDataPicture(View widget) {
        // The no-data view is an ImageView, identified by the drawable resource its picture was
        // created from.
        return shadowOf(((ImageView) widget.findViewById(R.id.widget_weather_tvNoData)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
