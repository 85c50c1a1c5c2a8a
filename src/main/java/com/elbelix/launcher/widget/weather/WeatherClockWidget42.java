/*
 * Drives a 4x2 home-screen widget that shows an analog clock, the current weather and four hourly
 * forecast slots. On a system update, onUpdate binds each widget id to a ThemeWidget entry kept in
 * SharedPrefs, taking a pending "add" entry or building a default one, then makes sure a JSON
 * config is cached before redrawing. redrawWidgets finds each bound id's entry and calls
 * drawWidget. drawWidget fills one RemoteViews from cached weather data, while an asset bitmap
 * load and a config-reading thread push later updates through the same views under a lock.
 * onDeleted drops entries for removed ids, so the saved list follows the widgets that still exist.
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
import android.os.Build;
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
import com.elbelix.launcher.widget.ClockAnalogWidget22;
import com.elbelix.launcher.widget.weather.obj.CurrentData;
import com.elbelix.launcher.widget.weather.obj.Forecast;
import com.elbelix.launcher.widget.weather.obj.Hourly;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;

/**
 * Widget ids are the key that links the saved list of ThemeWidget entries to the instances on
 * screen, and every handler below reads or rewrites that list through SharedPrefs.
 */
public class WeatherClockWidget42 extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The try wraps each id on its own, so an exception for one id is printed and the loop
        // goes on with the next id.
        for (int appWidgetId : appWidgetIds) try {
            ThemeWidget themeWidget = SharedPrefs.getInstance().getAddWidgetWeather();
            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetWeather();
            if (themeWidget != null && list != null && list.size() > 0) {
                // With a pending entry present, stale entries that already carry this id are
                // removed first, so the id ends up with a single entry; i-- keeps the index on the
                // element that slid into the freed slot.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAppWidgetId() == appWidgetId) {
                        list.remove(i);
                        i--;
                    }
                }
            }
            // no pending widget: register a default one unless this id is already known
            if (themeWidget == null) {
                // Example: id 17 is already in the list and nothing is pending, so isAdded becomes
                // true, themeWidget stays null, nothing is written and the existing entry keeps
                // its settings.
                boolean isAdded = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAppWidgetId() == appWidgetId) {
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    themeWidget = new ThemeWidget();
                    themeWidget.setType("clock_weather");
                    themeWidget.setCode(MainActivity.CODE_APP + "0");
                    themeWidget.setSize("4x2");
                }
            }
            // Non-null here means either the pending entry or a freshly built default; it gets the
            // id, is appended and saved, and the pending slot is emptied so a later id or call
            // cannot reuse it.
            if (themeWidget != null) {
                themeWidget.setAppWidgetId(appWidgetId);
                list.add(themeWidget);
                SharedPrefs.getInstance().setListWidgetWeather(list);
                SharedPrefs.getInstance().setAddWidgetWeather(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The config is cached under the md5 of "config.xml"; an empty body or one not starting
        // with "{" counts as not yet downloaded, so the redraw waits for loadConfigServer's
        // callback instead of running now.
        String body = Utils.getCacheFile(context, Utils.md5("config.xml"));
        if (TextUtils.isEmpty(body) || !body.startsWith("{")) {
            Utils.loadConfigServer(context, new ResultListener() {
                @Override
                public void onResult() {
                    WeatherClockWidget42.redrawWidgets(context);
                }
            });
        } else
            WeatherClockWidget42.redrawWidgets(context);
    }

    /**
     * Redraws every placed instance of this provider; an id with no matching entry in the saved
     * list is skipped and keeps whatever was last drawn on it.
     */
    public static void redrawWidgets(final Context context) {
        // Starts a location refresh with no callbacks; the drawing below does not wait for it and
        // uses whatever location and weather are already cached.
        WeatherUtil.loadMyLocation(context.getApplicationContext(), null, null);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherClockWidget42.class));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            // The network receiver is registered only when at least one instance of this widget
            // exists.
            NetworkChangeReceiver.registerNetworkReceiver(context.getApplicationContext());

            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetWeather();
            for (int appWidgetId : appWidgetIds) {
                ThemeWidget themeWidget = null;
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getAppWidgetId() == appWidgetId) {
                        themeWidget = list.get(j);
                        break;
                    }
                }
                if (themeWidget != null)
                    drawWidget(context, appWidgetId, themeWidget);
            }
        }
    }

    /**
     * Builds an immutable broadcast back to this provider carrying the given action; with request
     * code 0, calls that pass the same action resolve to the same PendingIntent.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, WeatherClockWidget42.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * One RemoteViews object is shared by the main path, the Glide callback and the colour thread,
     * and each of them calls updateAppWidget with it, so a later push also carries the fields set
     * earlier; the two asynchronous writers lock on it.
     */
    private static void drawWidget(final Context context, final int appWidgetId, final ThemeWidget themeWidget) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_clock_42);

        // draw background & analog clock
        Glide.with(context).asBitmap().load("file:///android_asset/weather/widget_weather_bg_42.png").into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // The lock keeps the background bitmap and the clock settings from interleaving
                // with the colour thread's edits to the same views.
                synchronized (remoteViews) {
                    remoteViews.setImageViewBitmap(R.id.widget_weather_bg, bitmap);

                    // The clock is set only after the background bitmap arrives, so both reach the
                    // widget in one update.
                    drawClockAnalog(context, remoteViews, appWidgetId, themeWidget.getCode());
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

        // Each cache is read first with the flag true and, if that yields null, again with false,
        // so either cached copy can be shown.
        CurrentData currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), true);
        if (currentData == null)
            currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), false);

        Forecast forecast = WeatherUtil.getForecastCache(context, CacheWeather.getMyLocationSumLatLon(context), true);
        if (forecast == null)
            forecast = WeatherUtil.getForecastCache(context, CacheWeather.getMyLocationSumLatLon(context), false);

        try {
            // check is loaded location & data
            if (!WeatherUtil.isPermissionLocation(context)) {
                currentData = null;
                CacheWeather.clear(context);
            }
            if (currentData == null || forecast == null) {
                // Without permission, the placeholder opens MainActivity with
                // RequestPermissionLocation set to true when tapped; with permission but no data,
                // only the no-data image is set and this branch adds no tap action.
                if (!WeatherUtil.isPermissionLocation(context)) {
                    remoteViews.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_location);

                    Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                    intent.putExtra("RequestPermissionLocation", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
                    // PendingIntent, and its extras are replaced on each call.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (pendingIntent != null)
                        remoteViews.setOnClickPendingIntent(R.id.widget_weather_tvNoData, pendingIntent);
                } else {
                    remoteViews.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_data);
                }
                remoteViews.setViewVisibility(R.id.widget_weather_tvNoData, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_weather_content, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } else {
                // open splash activity
                Intent intent = new Intent(context.getApplicationContext(), SplashActivity.class);
                intent.putExtra("ClickWidget", "weather_clock_42");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Using the widget id as request code gives each instance its own PendingIntent
                // even though the intents are otherwise identical.
                PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (pendingIntent != null)
                    remoteViews.setOnClickPendingIntent(R.id.widget_weather_all, pendingIntent);

                remoteViews.setViewVisibility(R.id.widget_weather_tvNoData, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_weather_content, View.VISIBLE);


                // Name Location & Weater Status
                String addr = currentData.getName();
                // The label starts as the name from the current-weather data; a non-empty address
                // resolved from the cached coordinates replaces it, and any exception during that
                // lookup keeps the fallback.
                try {
                    String location[] = CacheWeather.getMyLocation(context);
                    String name = WeatherUtil.getAddressString(context, location[0], location[1]);
                    if (!TextUtils.isEmpty(name))
                        addr = name;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                remoteViews.setTextViewText(R.id.widget_weather_tvLocation, addr);
                // The temperature is printed as stored with a degree sign appended, e.g. 27
                // becomes "27°".
                remoteViews.setTextViewText(R.id.widget_weather_tvTemp, currentData.getMain().getTemp() + "\u00b0");
                remoteViews.setImageViewResource(R.id.widget_weather_ivStatus, currentData.getWeather().get(0).getIcon());
                try {
                    // Upper-cases only the first character, e.g. "light rain" becomes "Light
                    // rain"; an empty or missing description throws, is logged, and the status
                    // text is left as it was.
                    String description = currentData.getWeather().get(0).getDescription().substring(0, 1).toUpperCase() + currentData.getWeather().get(0).getDescription().substring(1);
                    remoteViews.setTextViewText(R.id.widget_weather_tvStatus, description);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("WeatherClock42 0", e.toString());
                }

                remoteViews.setTextViewText(R.id.widget_weather_tvMaxMin, "H:" + currentData.getMain().getTemp_max() + "\u00b0 L:"
                        + currentData.getMain().getTemp_min() + "\u00b0");

                // draw Hourly
                forecast.init();
                // Slots 0 to 3 each show the hourly entry at the same index when the list is long
                // enough and are blanked otherwise; with two entries, slots 0 and 1 are filled and
                // slots 2 and 3 emptied.
                ArrayList<Hourly> hourlyList = forecast.getHourlies();
                if (hourlyList.size() > 0) {
                    Hourly hourly = hourlyList.get(0);
                    // The forecast offset is in seconds and SimpleTimeZone takes milliseconds, so
                    // it is multiplied by 1000; e.g. 25200 becomes 25,200,000 ms, seven hours
                    // ahead of GMT. The hourly dt is likewise seconds scaled to milliseconds.
                    SimpleTimeZone timeZone = new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT");
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTime, Utils.getTime(timeZone, hourly.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour0_ivStatus, hourly.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTemp, hourly.getMain().getTemp() + "\u00b0");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour0_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTemp, "");
                }
                if (hourlyList.size() > 1) {
                    Hourly hourly = hourlyList.get(1);
                    SimpleTimeZone timeZone = new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT");
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTime, Utils.getTime(timeZone, hourly.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour1_ivStatus, hourly.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTemp, hourly.getMain().getTemp() + "\u00b0");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour1_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTemp, "");
                }
                if (hourlyList.size() > 2) {
                    Hourly hourly = hourlyList.get(2);
                    SimpleTimeZone timeZone = new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT");
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTime, Utils.getTime(timeZone, hourly.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour2_ivStatus, hourly.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTemp, hourly.getMain().getTemp() + "\u00b0");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour2_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTemp, "");
                }
                if (hourlyList.size() > 3) {
                    Hourly hourly = hourlyList.get(3);
                    SimpleTimeZone timeZone = new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT");
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTime, Utils.getTime(timeZone, hourly.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour3_ivStatus, hourly.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTemp, hourly.getMain().getTemp() + "\u00b0");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour3_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTemp, "");
                }

                // update widget
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);


                // Polls the cached config up to 20 times, 500 ms apart (about 10 seconds), so a
                // download started by onUpdate or elsewhere has time to land before the text
                // colour is applied.
                new Thread() {
                    @Override
                    public void run() {
                        String body = null;
                        for (int i = 0; i < 20; i++) {
                            body = Utils.getCacheFile(context, Utils.md5("config.xml"));
                            if (body != null && body.length() > 10 && body.startsWith("{"))
                                break;
                            else {
                                try {
                                    Thread.sleep(500L);
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // isLoad ends up true when the config is missing, shorter than 10
                        // characters, does not start with "{", fails to parse, or reports
                        // isDataGoodOK false; any of these triggers a fresh download.
                        boolean isLoad = body == null || body.length() < 10 || !body.startsWith("{");
                        ConfigWidget configWidget = null;
                        if (!isLoad) {
                            try {
                                configWidget = new Gson().fromJson(body, ConfigWidget.class);
                                isLoad = !configWidget.isDataGoodOK();
                            } catch (Exception e) {
                                e.printStackTrace();
                                isLoad = true;
                            }
                        }

                        // After a download, drawWidget runs again from the start for this id, with
                        // a new RemoteViews and a new colour thread.
                        if (isLoad)
                            Utils.loadConfigServer(context, new ResultListener() {
                                @Override
                                public void onResult() {
                                    WeatherClockWidget42.drawWidget(context, appWidgetId, themeWidget);
                                }
                            });
                        else if (configWidget != null && configWidget.isDataGoodOK()) synchronized (remoteViews) {
                            // set color text widgets
                            remoteViews.setTextColor(R.id.widget_weather_tvLocation, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvStatus, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvMaxMin, Color.parseColor(configWidget.getColor_text_weather()));

                            // The hourly time and temperature labels get the same colour as the
                            // main text; the status icons are image views and are left unchanged.
                            remoteViews.setTextColor(R.id.widget_weather_hour0_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour0_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour1_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour1_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour2_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour2_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour3_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour3_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            // update widget
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            // Any exception in the drawing path is printed and logged; fields already set on the
            // views stay set but may not be pushed if the failure came before an updateAppWidget
            // call.
            e.printStackTrace();
            Log.e("WeatherClock42", e.toString());
        }
    }

    /**
     * Builds asset URIs for the clock face and the hour, minute and second hands from a fixed
     * theme folder, then passes them to ClockAnalogWidget22, using its API 31 variant on Android
     * 12 and later and the other variant below that.
     */
    private static void drawClockAnalog(Context context, RemoteViews remoteViews, int appWidgetId, String code) {
        String themeName = "calendar_analog_0";

        String clockBgPath = "file:///android_asset/" + themeName + "/clock_bg.png";
        String hourHandPath = "file:///android_asset/" + themeName + "/widget_kim_gio.png";
        String minuteHandPath = "file:///android_asset/" + themeName + "/widget_kim_phut.png";
        String secondHandPath = "file:///android_asset/" + themeName + "/widget_kim_giay.png";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            ClockAnalogWidget22.setClockAnalogOnWidget_SDK_31(context, remoteViews, appWidgetId, clockBgPath, hourHandPath, minuteHandPath, secondHandPath);
        else
            ClockAnalogWidget22.setClockAnalogOnWidget_SDK_30(context, remoteViews, appWidgetId, clockBgPath, hourHandPath, minuteHandPath, secondHandPath);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // super.onReceive also dispatches update broadcasts to onUpdate, and this check
        // additionally redraws every instance whenever an update action arrives.
        if (intent.getAction() != null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            redrawWidgets(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // The list is read again for each removed id, so the save made for an earlier id is seen.
        // For each id only the first matching entry is removed, and the break leaves the for-each
        // right after removal, before the iterator advances.
        for (int appWidgetId : appWidgetIds) {
            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetWeather();
            for (ThemeWidget themeWidget : list) {
                if (themeWidget.getAppWidgetId() == appWidgetId) {
                    list.remove(themeWidget);
                    SharedPrefs.getInstance().setListWidgetWeather(list);
                    break;
                }
            }
        }
    }
}
