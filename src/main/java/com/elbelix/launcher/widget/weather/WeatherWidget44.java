/*
 * Drives a 4x4 home-screen weather widget: it keeps a saved ThemeWidget entry for each placed
 * widget id, then fills a RemoteViews layout from cached current-weather and forecast data.
 * onUpdate binds the ids to entries and makes sure the config cache exists before calling
 * redrawWidgets. redrawWidgets, also reached from onReceive, looks up each id's entry in
 * SharedPrefs and hands it to drawWidget. drawWidget pushes the same RemoteViews up to three
 * times: when the background bitmap finishes loading, after text and icons are filled, and from a
 * worker thread that applies the configured text colour. onDeleted removes entries for removed ids
 * from the saved list.
 */
package com.elbelix.launcher.widget.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.elbelix.launcher.MainActivity;
import com.elbelix.launcher.SplashActivity;
import com.elbelix.launcher.service.NetworkChangeReceiver;
import com.elbelix.launcher.util.ConfigWidget;
import com.elbelix.launcher.util.ResultListener;
import com.elbelix.launcher.util.SharedPrefs;
import com.elbelix.launcher.util.ThemeWidget;
import com.elbelix.launcher.util.Utils;
import com.elbelix.launcher.widget.weather.obj.CurrentData;
import com.elbelix.launcher.widget.weather.obj.Daily;
import com.elbelix.launcher.widget.weather.obj.Forecast;
import com.elbelix.launcher.widget.weather.obj.Hourly;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Provider for the 4x4 weather layout; redrawWidgets and drawWidget are static, so redrawWidgets
 * can be called without an instance.
 */
public class WeatherWidget44 extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base class is called first; everything below only adds bookkeeping and drawing.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The try wraps each iteration, so an exception while binding one id is logged and the
        // loop moves on to the next id.
        for (int appWidgetId : appWidgetIds) try {
            // A pending entry waiting to be attached to a newly added widget; it is set back to
            // null once it has been attached below.
            ThemeWidget themeWidget = SharedPrefs.getInstance().getAddWidgetWeather();
            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetWeather();
            // When a pending entry exists, any older entries for this id are dropped first, so the
            // id ends up mapped to just the new one.
            if (themeWidget != null) {
                if (list != null && list.size() > 0) {
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).getAppWidgetId() == appWidgetId) {
                            list.remove(j);
                            // Stepping back after a removal re-checks the element that shifted
                            // into slot j: for ids [5,5,7] and id 5, index 0 is removed twice,
                            // leaving [7].
                            j--;
                        }
                    }
                }
            }
            // With no pending entry, an id that already has a saved entry is left alone; only an
            // unknown id gets a default entry.
            if (themeWidget == null) {
                boolean ok = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAppWidgetId() == appWidgetId) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) {
                    // Default entry for a widget placed without a pending choice: type
                    // "weather_2", code CODE_APP followed by "0", size "4x4".
                    themeWidget = new ThemeWidget();
                    themeWidget.setType("weather_2");
                    themeWidget.setCode(MainActivity.CODE_APP + "0");
                    themeWidget.setSize("4x4");
                }
            }
            // Only a new or pending entry reaches this point. It is stamped with the id, appended,
            // saved, and the pending slot is cleared. When an existing entry was found,
            // themeWidget stays null and nothing is written.
            if (themeWidget != null) {
                themeWidget.setAppWidgetId(appWidgetId);
                list.add(themeWidget);
                SharedPrefs.getInstance().setListWidgetWeather(list);
                SharedPrefs.getInstance().setAddWidgetWeather(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The config cache is keyed by the md5 of "config.xml" and counts as usable only if it
        // starts with "{". Otherwise the config is fetched first and the redraw runs in the
        // callback, so each update redraws once either way.
        String path = "config.xml";
        String md5 = Utils.md5(path);
        String cache = Utils.getCacheFile(context, md5);
        if (!TextUtils.isEmpty(cache) && cache.startsWith("{")) {
            redrawWidgets(context);
        } else {
            Utils.loadConfigServer(context, new ResultListener() {
                @Override
                public void onResult() {
                    redrawWidgets(context);
                }
            });
        }
    }

    /**
     * Requests the device location, then draws every placed instance of this provider that has a
     * saved entry. Ids without an entry are not touched and keep whatever they showed before.
     */
    public static void redrawWidgets(Context context) {
        WeatherUtil.loadMyLocation(context.getApplicationContext(), null, null);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WeatherWidget44.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The network receiver is registered only while at least one instance of this widget is
        // placed.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            NetworkChangeReceiver.registerNetworkReceiver(context.getApplicationContext());
            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetWeather();
            for (int appWidgetId : appWidgetIds) {
                ThemeWidget themeWidget = null;
                // Linear search; the first entry with a matching id wins, which is why onUpdate
                // removes duplicates before appending.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAppWidgetId() == appWidgetId) {
                        themeWidget = list.get(i);
                        break;
                    }
                }
                if (themeWidget != null) {
                    drawWidget(context, appWidgetId, themeWidget);
                }
            }
        }
    }

    /**
     * Builds a broadcast back to this provider with the given action. Request code 0 and no extras
     * mean calls with the same action produce matching PendingIntents.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, WeatherWidget44.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the whole layout for one widget id. The cached data decides between a placeholder
     * view and the full weather view. For the full view it pushes the layout once, then a worker
     * thread waits for the config and either recolours the text and pushes again, or reloads the
     * config and calls this method afresh.
     */
    private static void drawWidget(final Context context, final int appWidgetId, final ThemeWidget themeWidget) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A fresh RemoteViews for each call. The Glide callback and the worker thread below push
        // this same object again, so each push carries every value set on it so far.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_normal_44);
        // The background bitmap loads asynchronously from the app assets, so its update may land
        // before or after the main update at the end of the try block.
        Glide.with(context).asBitmap().load("file:///android_asset/weather/widget_weather_bg_44.png").into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Locked on views because the colour thread below also changes and pushes this
                // object.
                synchronized (views) {
                    views.setImageViewBitmap(R.id.widget_weather_bg, resource);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
        // The cache lookup with the flag set to true is tried first. When it yields null, the call
        // is repeated with false. Both are keyed by the location value from CacheWeather. The
        // forecast is looked up the same way below.
        CurrentData currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), true);
        if (currentData == null) {
            currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), false);
        }
        Forecast forecast = WeatherUtil.getForecastCache(context, CacheWeather.getMyLocationSumLatLon(context), true);
        if (forecast == null) {
            forecast = WeatherUtil.getForecastCache(context, CacheWeather.getMyLocationSumLatLon(context), false);
        }
        try {
            // Without location permission, current data is discarded and the location cache
            // cleared, so the placeholder below shows even when stale data was cached.
            if (!WeatherUtil.isPermissionLocation(context)) {
                currentData = null;
                CacheWeather.clear(context);
            }
            // Missing current data or forecast shows an image placeholder and hides the content,
            // then returns before the click intent and the colour thread are set up.
            if (currentData == null || forecast == null) {
                if (!WeatherUtil.isPermissionLocation(context)) {
                    views.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_location);
                    // Tapping the no-location placeholder opens MainActivity with the
                    // RequestPermissionLocation extra. Request code 0 is shared by all ids, which
                    // is harmless here because every id builds the same intent.
                    Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                    intent.putExtra("RequestPermissionLocation", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    PendingIntent pI = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (pI != null) {
                        views.setOnClickPendingIntent(R.id.widget_weather_tvNoData, pI);
                    }
                } else {
                    // Permission is granted but data is missing: a no-data image with no click
                    // action.
                    views.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_data);
                }
                views.setViewVisibility(R.id.widget_weather_tvNoData, View.VISIBLE);
                views.setViewVisibility(R.id.widget_weather_content, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                return;
            }
            Intent intent = new Intent(context.getApplicationContext(), SplashActivity.class);
            intent.putExtra("ClickWidget", "weather_44");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            // The widget id is used as the request code, so each placed widget keeps its own
            // PendingIntent instead of FLAG_UPDATE_CURRENT replacing one shared entry.
            PendingIntent pI = PendingIntent.getActivity(context.getApplicationContext(), appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pI != null) {
                views.setOnClickPendingIntent(R.id.widget_weather_all, pI);
            }
            views.setViewVisibility(R.id.widget_weather_tvNoData, View.GONE);
            views.setViewVisibility(R.id.widget_weather_content, View.VISIBLE);

            // Starts from the name in the current data and swaps in the address looked up from the
            // stored location when that is non-empty. Any exception keeps the plain name.
            String locationName = currentData.getName();
            try {
                String[] latlon = CacheWeather.getMyLocation(context);
                String address = WeatherUtil.getAddressString(context, latlon[0], latlon[1]);
                if (!TextUtils.isEmpty(address)) {
                    locationName = address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            views.setTextViewText(R.id.widget_weather_tvLocation, locationName);
            views.setTextViewText(R.id.widget_weather_tvTemp, currentData.getMain().getTemp() + "°");
            // The icon, and the background of the whole widget, come from resource ids held by the
            // first weather entry.
            views.setImageViewResource(R.id.widget_weather_ivStatus, currentData.getWeather().get(0).getIcon());
            views.setInt(R.id.widget_weather_all, "setBackgroundResource", currentData.getWeather().get(0).getBG());
            try {
                // Capitalises only the first character: "light rain" becomes "Light rain". An
                // empty description makes substring throw, which is caught and logged, and the
                // status text is left unset.
                views.setTextViewText(R.id.widget_weather_tvStatus, currentData.getWeather().get(0).getDescription().substring(0, 1).toUpperCase() + currentData.getWeather().get(0).getDescription().substring(1));
            } catch (Exception e) {
                e.printStackTrace();

                Log.e("WeatherWidget44 0", e.toString());
            }
            // Shows the current max and min side by side, for example "H:31° L:24°".
            views.setTextViewText(R.id.widget_weather_tvMaxMin, "H:" + currentData.getMain().getTemp_max() + "° L:" + currentData.getMain().getTemp_min() + "°");

            // init is called before the hourly and daily lists are read from the forecast.
            forecast.init();
            List<Hourly> hourlies = forecast.getHourlies();
            // Six hourly slots, 0 to 5, each filled from the entry with the same index; slots
            // beyond the list are blanked and given icon resource -1.
            if (hourlies.size() > 0) {
                Hourly hourly = hourlies.get(0);
                // The forecast zone offset is in seconds and dt is in epoch seconds, so both are
                // scaled to milliseconds. An offset of 7200 becomes a raw offset of 7,200,000 ms,
                // and the hour is formatted with pattern "kk".
                views.setTextViewText(R.id.widget_weather_hour0_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hourly.getDt() * 1000L, "kk"));
                views.setImageViewResource(R.id.widget_weather_hour0_ivStatus, hourly.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_hour0_tvTemp, hourly.getMain().getTemp() + "°");
            } else {
                views.setTextViewText(R.id.widget_weather_hour0_tvTime, "");
                views.setImageViewResource(R.id.widget_weather_hour0_ivStatus, -1);
                views.setTextViewText(R.id.widget_weather_hour0_tvTemp, "");
            }
            if (hourlies.size() > 1) {
                Hourly hourly = hourlies.get(1);
                views.setTextViewText(R.id.widget_weather_hour1_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hourly.getDt() * 1000L, "kk"));
                views.setImageViewResource(R.id.widget_weather_hour1_ivStatus, hourly.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_hour1_tvTemp, hourly.getMain().getTemp() + "°");
            } else {
                views.setTextViewText(R.id.widget_weather_hour1_tvTime, "");
                views.setImageViewResource(R.id.widget_weather_hour1_ivStatus, -1);
                views.setTextViewText(R.id.widget_weather_hour1_tvTemp, "");
            }
            if (hourlies.size() > 2) {
                Hourly hourly = hourlies.get(2);
                views.setTextViewText(R.id.widget_weather_hour2_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hourly.getDt() * 1000L, "kk"));
                views.setImageViewResource(R.id.widget_weather_hour2_ivStatus, hourly.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_hour2_tvTemp, hourly.getMain().getTemp() + "°");
            } else {
                views.setTextViewText(R.id.widget_weather_hour2_tvTime, "");
                views.setImageViewResource(R.id.widget_weather_hour2_ivStatus, -1);
                views.setTextViewText(R.id.widget_weather_hour2_tvTemp, "");
            }
            if (hourlies.size() > 3) {
                Hourly hourly = hourlies.get(3);
                views.setTextViewText(R.id.widget_weather_hour3_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hourly.getDt() * 1000L, "kk"));
                views.setImageViewResource(R.id.widget_weather_hour3_ivStatus, hourly.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_hour3_tvTemp, hourly.getMain().getTemp() + "°");
            } else {
                views.setTextViewText(R.id.widget_weather_hour3_tvTime, "");
                views.setImageViewResource(R.id.widget_weather_hour3_ivStatus, -1);
                views.setTextViewText(R.id.widget_weather_hour3_tvTemp, "");
            }
            if (hourlies.size() > 4) {
                Hourly hourly = hourlies.get(4);
                views.setTextViewText(R.id.widget_weather_hour4_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hourly.getDt() * 1000L, "kk"));
                views.setImageViewResource(R.id.widget_weather_hour4_ivStatus, hourly.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_hour4_tvTemp, hourly.getMain().getTemp() + "°");
            } else {
                views.setTextViewText(R.id.widget_weather_hour4_tvTime, "");
                views.setImageViewResource(R.id.widget_weather_hour4_ivStatus, -1);
                views.setTextViewText(R.id.widget_weather_hour4_tvTemp, "");
            }
            if (hourlies.size() > 5) {
                Hourly hourly = hourlies.get(5);
                views.setTextViewText(R.id.widget_weather_hour5_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hourly.getDt() * 1000L, "kk"));
                views.setImageViewResource(R.id.widget_weather_hour5_ivStatus, hourly.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_hour5_tvTemp, hourly.getMain().getTemp() + "°");
            } else {
                views.setTextViewText(R.id.widget_weather_hour5_tvTime, "");
                views.setImageViewResource(R.id.widget_weather_hour5_ivStatus, -1);
                views.setTextViewText(R.id.widget_weather_hour5_tvTemp, "");
            }
            // Five daily rows. Unlike the hourly slots, rows beyond the list are hidden with GONE
            // rather than blanked.
            ArrayList<Daily> dailies = forecast.getDailies();
            // One calendar in the forecast's own zone is reused for every row, so each weekday is
            // the one at that location, not on the device.
            Calendar calendar = Calendar.getInstance(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"));
            if (dailies.size() > 0) {
                Daily daily = dailies.get(0);
                views.setViewVisibility(R.id.widget_weather_daily0, View.VISIBLE);
                calendar.setTimeInMillis(daily.getDt() * 1000L);
                // Full weekday name in the device locale, for example "Monday".
                views.setTextViewText(R.id.widget_weather_daily0_tvDay, calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                views.setImageViewResource(R.id.widget_weather_daily0_ivStatus, daily.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_daily0_tvTmpMax, daily.getTemp().getMax() + "°");
                views.setTextViewText(R.id.widget_weather_daily0_tvTmpMin, daily.getTemp().getMin() + "°");
            } else {
                views.setViewVisibility(R.id.widget_weather_daily0, View.GONE);
            }
            if (dailies.size() > 1) {
                Daily daily = dailies.get(1);
                views.setViewVisibility(R.id.widget_weather_daily1, View.VISIBLE);
                calendar.setTimeInMillis(daily.getDt() * 1000L);
                views.setTextViewText(R.id.widget_weather_daily1_tvDay, calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                views.setImageViewResource(R.id.widget_weather_daily1_ivStatus, daily.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_daily1_tvTmpMax, daily.getTemp().getMax() + "°");
                views.setTextViewText(R.id.widget_weather_daily1_tvTmpMin, daily.getTemp().getMin() + "°");
            } else {
                views.setViewVisibility(R.id.widget_weather_daily1, View.GONE);
            }
            if (dailies.size() > 2) {
                Daily daily = dailies.get(2);
                views.setViewVisibility(R.id.widget_weather_daily2, View.VISIBLE);
                calendar.setTimeInMillis(daily.getDt() * 1000L);
                views.setTextViewText(R.id.widget_weather_daily2_tvDay, calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                views.setImageViewResource(R.id.widget_weather_daily2_ivStatus, daily.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_daily2_tvTmpMax, daily.getTemp().getMax() + "°");
                views.setTextViewText(R.id.widget_weather_daily2_tvTmpMin, daily.getTemp().getMin() + "°");
            } else {
                views.setViewVisibility(R.id.widget_weather_daily2, View.GONE);
            }
            if (dailies.size() > 3) {
                Daily daily = dailies.get(3);
                views.setViewVisibility(R.id.widget_weather_daily3, View.VISIBLE);
                calendar.setTimeInMillis(daily.getDt() * 1000L);
                views.setTextViewText(R.id.widget_weather_daily3_tvDay, calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                views.setImageViewResource(R.id.widget_weather_daily3_ivStatus, daily.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_daily3_tvTmpMax, daily.getTemp().getMax() + "°");
                views.setTextViewText(R.id.widget_weather_daily3_tvTmpMin, daily.getTemp().getMin() + "°");
            } else {
                views.setViewVisibility(R.id.widget_weather_daily3, View.GONE);
            }
            if (dailies.size() > 4) {
                Daily daily = dailies.get(4);
                views.setViewVisibility(R.id.widget_weather_daily4, View.VISIBLE);
                calendar.setTimeInMillis(daily.getDt() * 1000L);
                views.setTextViewText(R.id.widget_weather_daily4_tvDay, calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                views.setImageViewResource(R.id.widget_weather_daily4_ivStatus, daily.getWeather().get(0).getIcon());
                views.setTextViewText(R.id.widget_weather_daily4_tvTmpMax, daily.getTemp().getMax() + "°");
                views.setTextViewText(R.id.widget_weather_daily4_tvTmpMin, daily.getTemp().getMin() + "°");
            } else {
                views.setViewVisibility(R.id.widget_weather_daily4, View.GONE);
            }
            // First full push; the text colour is still the layout default until the thread below
            // recolours it.
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // Apply the configured text colour once the cached config is available; otherwise reload it and redraw
            new Thread() {
                @Override
                public void run() {
                    // Polls the config cache up to 20 times, 500 ms apart, so it waits about ten
                    // seconds at most. A value counts as ready once it is longer than 10
                    // characters and starts with "{".
                    boolean isReload = false;
                    String json = null;
                    for (int i = 0; i < 20; i++) {
                        json = Utils.getCacheFile(context, Utils.md5("config.xml"));
                        if (json != null && json.length() > 10 && json.startsWith("{")) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {

                            }
                        }
                    }
                    // After the loop, a value that is still null, too short or not starting with
                    // "{" forces a reload.
                    if (json == null || json.length() < 10 || !json.startsWith("{")) {
                        isReload = true;
                    }
                    ConfigWidget configWidget = null;
                    if (!isReload) {
                        try {
                            // Parses the cached JSON; a parse error or a config that fails
                            // isDataGoodOK also forces a reload.
                            configWidget = new Gson().fromJson(json, ConfigWidget.class);
                            isReload = !configWidget.isDataGoodOK();
                        } catch (Exception e) {
                            e.printStackTrace();
                            isReload = true;
                        }
                    }
                    if (isReload) {
                        // The reload fetches the config and then runs drawWidget again from the
                        // start, which builds a new RemoteViews and starts another thread like
                        // this one.
                        Utils.loadConfigServer(context, new ResultListener() {
                            @Override
                            public void onResult() {
                                drawWidget(context, appWidgetId, themeWidget);
                            }
                        });
                    } else {
                        // Applies the single configured text colour to every text view and to both
                        // divider lines, under the same lock as the bitmap callback, and then
                        // pushes the layout again.
                        if (configWidget != null && configWidget.isDataGoodOK()) synchronized (views) {

                            views.setTextColor(R.id.widget_weather_tvLocation, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_tvStatus, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_tvMaxMin, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour0_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour0_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour1_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour1_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour2_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour2_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour3_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour3_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour4_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour4_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour5_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_hour5_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily0_tvDay, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily0_tvTmpMax, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily0_tvTmpMin, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily1_tvDay, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily1_tvTmpMax, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily1_tvTmpMin, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily2_tvDay, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily2_tvTmpMax, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily2_tvTmpMin, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily3_tvDay, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily3_tvTmpMax, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily3_tvTmpMin, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily4_tvDay, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily4_tvTmpMax, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setTextColor(R.id.widget_weather_daily4_tvTmpMin, Color.parseColor(configWidget.getColor_text_weather()));
                            views.setInt(R.id.widget_view_weather22_line0, "setBackgroundColor", Color.parseColor(configWidget.getColor_text_weather()));
                            views.setInt(R.id.widget_view_weather22_line1, "setBackgroundColor", Color.parseColor(configWidget.getColor_text_weather()));
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WeatherWidget44", e.toString());
        }
    }

    /**
     * super.onReceive already routes update broadcasts to onUpdate. The extra check here redraws
     * again for that same action, including when no widget ids are attached to it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null && action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            redrawWidgets(context);
        }
    }

    /**
     * Nothing beyond the base behaviour when the first instance is placed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * Nothing beyond the base behaviour when the last instance is removed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Removes the saved entry for each deleted id so redrawWidgets no longer finds it.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // The list is read again for each id, so each removal starts from the state saved
            // after the previous one.
            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetWeather();
            for (ThemeWidget themeWidget : list) {
                if (themeWidget.getAppWidgetId() == appWidgetId) {
                    // The break right after removing is needed: continuing the for-each over a
                    // list just changed would throw ConcurrentModificationException. It also means
                    // only the first matching entry per id is removed.
                    list.remove(themeWidget);
                    SharedPrefs.getInstance().setListWidgetWeather(list);
                    break;
                }
            }
        }
    }
}
