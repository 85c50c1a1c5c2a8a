/*
 * Draws a 4x2 home-screen weather widget for the device's own location from cached
 * current-conditions and forecast data, and keeps a saved list of per-widget settings in line with
 * the instances the launcher holds. onUpdate binds each new id to a settings entry, makes sure the
 * remote config is cached, and then calls redrawWidgets. redrawWidgets matches every live id
 * against the saved list and passes each match to drawWidget. drawWidget fills one RemoteViews
 * from the cache and pushes it, then loads a background bitmap and text colours on other threads
 * and pushes that same RemoteViews again under a lock on it. onDeleted removes the entries for
 * deleted ids, so later redraws skip them.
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
import com.elbelix.launcher.widget.weather.obj.Forecast;
import com.elbelix.launcher.widget.weather.obj.Hourly;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;

/**
 * Holds no fields: all state lives in SharedPrefs and the weather cache, so every callback and
 * static method reads it again. The public redrawWidgets also lets other code refresh all
 * instances.
 */
public class WeatherWidget42 extends AppWidgetProvider {
    /**
     * For each id, a pending "add" entry from getAddWidgetWeather is bound to that id and appended
     * to the saved list. Any entry already holding the id is removed first, so the list keeps one
     * entry per id. Without a pending entry, a default entry is created only for an id not yet
     * listed. The try wraps each id on its own, so an exception on one id does not stop the
     * others.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) try {
            ThemeWidget themeWidget = SharedPrefs.getInstance().getAddWidgetWeather();
            List<ThemeWidget> themeWidgetList = SharedPrefs.getInstance().getListWidgetWeather();

            // The index is decremented after each removal so the element that shifts into slot i
            // is still checked. For example, ids [5,5,7] with appWidgetId 5: i goes back to 0
            // after the first removal, the second 5 is removed too, and [7] is left.
            if (themeWidget != null && themeWidgetList != null && themeWidgetList.size() > 0) {
                for (int i = 0; i < themeWidgetList.size(); i++) {
                    ThemeWidget widget = themeWidgetList.get(i);
                    if (widget.getAppWidgetId() == appWidgetId) {
                        themeWidgetList.remove(i);
                        i--;
                    }
                }
            }

            // The existence check runs only when there is no pending entry. An id that is already
            // listed keeps its saved settings untouched.
            if (themeWidget == null) {
                boolean isWidgetExist = false;
                for (int i = 0; i < themeWidgetList.size(); i++) {
                    ThemeWidget widget = themeWidgetList.get(i);
                    if (widget.getAppWidgetId() == appWidgetId) {
                        isWidgetExist = true;
                        break;
                    }
                }

                if (!isWidgetExist) {
                    // Default settings are type weather_1, size 4x2, and a code made of
                    // MainActivity.CODE_APP with "0" appended.
                    themeWidget = new ThemeWidget();
                    themeWidget.setType("weather_1");
                    themeWidget.setCode(MainActivity.CODE_APP + "0");
                    themeWidget.setSize("4x2");
                }
            }

            // themeWidget is still null here only when there was no pending entry and the id was
            // already listed, so nothing is written.
            if (themeWidget != null) {
                themeWidget.setAppWidgetId(appWidgetId);
                themeWidgetList.add(themeWidget);

                // The pending entry is cleared after the list is saved. Otherwise the next
                // onUpdate would read it again and bind the same settings to another id.
                SharedPrefs.getInstance().setListWidgetWeather(themeWidgetList);
                SharedPrefs.getInstance().setAddWidgetWeather(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Config file
        String configStr = Utils.getCacheFile(context, Utils.md5("config.xml"));
        // A cached config counts as present only if it is non-empty and starts with "{". Otherwise
        // it is fetched first, and drawing waits for the listener's callback instead of running at
        // once.
        if (TextUtils.isEmpty(configStr) || !configStr.startsWith("{")) {
            Utils.loadConfigServer(context, new ResultListener() {
                @Override
                public void onResult() {
                    redrawWidgets(context);
                }
            });
        } else {
            redrawWidgets(context);
        }
    }

    /**
     * Redraws every instance of this provider that has a saved settings entry; an id with no entry
     * is skipped and keeps its last view. Location loading is started with null arguments before
     * anything else.
     */
    public static void redrawWidgets(final Context context) {
        //My Location
        WeatherUtil.loadMyLocation(context.getApplicationContext(), null, null);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WeatherWidget42.class);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(componentName);
        // With no instances, the method returns before the network receiver is registered and
        // before any drawing.
        if (appWidgetIds == null || appWidgetIds.length <= 0)
            return;

        NetworkChangeReceiver.registerNetworkReceiver(context.getApplicationContext());

        // The list is read once and shared by all ids. Each id gets a linear search, and the first
        // entry with a matching id wins.
        List<ThemeWidget> themeWidgetList = SharedPrefs.getInstance().getListWidgetWeather();
        for (int appWidgetId : appWidgetIds) {
            ThemeWidget themeWidget = null;
            for (int i = 0; i < themeWidgetList.size(); i++) {
                ThemeWidget widget = themeWidgetList.get(i);
                if (widget.getAppWidgetId() == appWidgetId) {
                    themeWidget = widget;
                    break;
                }
            }

            if (themeWidget != null) {
                drawWidget(context, appWidgetId, themeWidget);
            }
        }
    }

    /**
     * Builds an immutable broadcast PendingIntent aimed at this provider, carrying the given
     * action. All such intents use request code 0, so only the action tells them apart.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, WeatherWidget42.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Order of work: for each data set, the lookup passing true is tried first and the one passing
     * false is used if it returns null. Without location permission, current data is dropped and
     * the weather cache cleared, which routes to the no-data branch. With both data sets present,
     * the content is filled and pushed at once, and a background thread then applies config text
     * colours. An exception in this work is logged, and the widget keeps whatever was last pushed.
     */
    private static void drawWidget(final Context context, final int appWidgetId, final ThemeWidget themeWidget) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_normal_42);

        // The background bitmap arrives asynchronously and may come after the update pushed below.
        // The callback sets it on the same RemoteViews and pushes again, locking on remoteViews so
        // this set-and-push does not interleave with the colour thread's. onLoadCleared does
        // nothing because the bitmap is only handed to the RemoteViews.
        Glide.with(context).asBitmap()
                .load("file:///android_asset/weather/widget_weather_bg_42.png")
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        synchronized (remoteViews) {
                            remoteViews.setImageViewBitmap(R.id.widget_weather_bg, resource);
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });

        //current data
        CurrentData currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), true);
        // Both current data and forecast are looked up under the same
        // CacheWeather.getMyLocationSumLatLon key, so they describe the same saved location.
        Log.e("XXX", "currentData true    " + currentData);
        if (currentData == null) {
            //error, get data before
            currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), false);
            Log.e("XXX", "currentData false    " + currentData);
        }
        //forecast
        Forecast forecast = WeatherUtil.getForecastCache(context, CacheWeather.getMyLocationSumLatLon(context), true);
        Log.e("XXX", "getForecastCache true    " + forecast);
        if (forecast == null) {
            //error, get data before
            forecast = WeatherUtil.getForecastCache(context, CacheWeather.getMyLocationSumLatLon(context), false);
            Log.e("XXX", "getForecastCache false    " + forecast);
        }

        try {
            // The permission check runs after the cache reads. When permission is missing, nulling
            // currentData sends control to the else branch, where the same check picks the
            // no-location image and a tap target that asks for permission.
            if (!WeatherUtil.isPermissionLocation(context)) {
                currentData = null;
                CacheWeather.clear(context);
            }

            if (currentData != null && forecast != null) {
                Intent intent = new Intent(context.getApplicationContext(), SplashActivity.class);
                intent.putExtra("ClickWidget", "weather_42");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                // Using appWidgetId as the request code gives each instance its own PendingIntent
                // rather than one shared and updated by every instance.
                PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (pendingIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.widget_weather_all, pendingIntent);
                }

                // Shows the content and hides the no-data view, which the else branch may have
                // shown on an earlier draw.
                remoteViews.setViewVisibility(R.id.widget_weather_tvNoData, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_weather_content, View.VISIBLE);

                // The location name starts as the name in current data. It is replaced by an
                // address looked up from the saved latitude and longitude when that lookup returns
                // non-empty text. Any exception in the lookup keeps the first name.
                String myLocationName = currentData.getName();
                try {
                    final String[] latLon = CacheWeather.getMyLocation(context);
                    String myLocationTmp = WeatherUtil.getAddressString(context, latLon[0], latLon[1]);
                    if (!TextUtils.isEmpty(myLocationTmp)) {
                        myLocationName = myLocationTmp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                remoteViews.setTextViewText(R.id.widget_weather_tvLocation, myLocationName);
                // Temperatures are shown as stored, with a degree sign appended; no rounding or
                // unit conversion happens here.
                remoteViews.setTextViewText(R.id.widget_weather_tvTemp, currentData.getMain().getTemp() + "°");
                // Only the first weather entry is used, and its getIcon value is passed straight
                // through as a drawable resource id.
                remoteViews.setImageViewResource(R.id.widget_weather_ivStatus, currentData.getWeather().get(0).getIcon());

                try {
                    // Capitalises only the first character, so "light rain" becomes "Light rain".
                    // An empty description makes substring(0, 1) throw; that is caught here so the
                    // rest of the widget still renders, without status text.
                    remoteViews.setTextViewText(R.id.widget_weather_tvStatus, currentData.getWeather().get(0).getDescription().substring(0, 1).toUpperCase() + currentData.getWeather().get(0).getDescription().substring(1));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("WeatherWidget42 0", e.toString());
                }

                // For example, a max of 31 and a min of 24 give "H:31° L:24°".
                remoteViews.setTextViewText(R.id.widget_weather_tvMaxMin, "H:" + currentData.getMain().getTemp_max() + "°" + " L:" + currentData.getMain().getTemp_min() + "°");

                forecast.init();
                final ArrayList<Hourly> hours = forecast.getHourlies();
                // The six hourly slots are filled from the first six entries of getHourlies, in
                // order. Any slot without an entry gets empty text and image resource -1.
                if (hours.size() > 0) {
                    final Hourly hour = hours.get(0);
                    // The forecast time zone is scaled by 1000 to build a fixed-offset zone, so
                    // 25200 becomes 25,200,000 ms, which is UTC+7. dt is scaled by 1000L into
                    // milliseconds, which keeps that product in long arithmetic.
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hour.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour0_ivStatus, hour.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTemp, hour.getMain().getTemp() + "°");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour0_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour0_tvTemp, "");
                }

                if (hours.size() > 1) {
                    final Hourly hour = hours.get(1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hour.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour1_ivStatus, hour.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTemp, hour.getMain().getTemp() + "°");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour1_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour1_tvTemp, "");
                }

                if (hours.size() > 2) {
                    final Hourly hour = hours.get(2);
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hour.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour2_ivStatus, hour.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTemp, hour.getMain().getTemp() + "°");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour2_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour2_tvTemp, "");
                }

                if (hours.size() > 3) {
                    final Hourly hour = hours.get(3);
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hour.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour3_ivStatus, hour.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTemp, hour.getMain().getTemp() + "°");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour3_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour3_tvTemp, "");
                }

                if (hours.size() > 4) {
                    final Hourly hour = hours.get(4);
                    remoteViews.setTextViewText(R.id.widget_weather_hour4_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hour.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour4_ivStatus, hour.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour4_tvTemp, hour.getMain().getTemp() + "°");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour4_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour4_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour4_tvTemp, "");
                }

                // Slot 5 is the last one, so any hourly entries beyond index 5 are not shown.
                if (hours.size() > 5) {
                    final Hourly hour = hours.get(5);
                    remoteViews.setTextViewText(R.id.widget_weather_hour5_tvTime, Utils.getTime(new SimpleTimeZone(forecast.getTimeZone() * 1000, "GMT"), hour.getDt() * 1000L, "kk"));
                    remoteViews.setImageViewResource(R.id.widget_weather_hour5_ivStatus, hour.getWeather().get(0).getIcon());
                    remoteViews.setTextViewText(R.id.widget_weather_hour5_tvTemp, hour.getMain().getTemp() + "°");
                } else {
                    remoteViews.setTextViewText(R.id.widget_weather_hour5_tvTime, "");
                    remoteViews.setImageViewResource(R.id.widget_weather_hour5_ivStatus, -1);
                    remoteViews.setTextViewText(R.id.widget_weather_hour5_tvTemp, "");
                }

                // The content is pushed now so it appears without waiting for the config colours;
                // the thread below may push again.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                // The colour pass runs on its own thread because it can sleep. It reads the config
                // cache up to 20 times, 500 ms apart, and stops at the first read that is longer
                // than 10 characters and starts with "{".
                new Thread() {
                    @Override
                    public void run() {
                        boolean isDataBad = false;
                        String configStr = null;
                        ConfigWidget configWidget = null;
                        for (int i = 0; i < 20; i++) { //xấp xỉ 10s
                            configStr = Utils.getCacheFile(context, Utils.md5("config.xml"));
                            if (configStr != null && configStr.length() > 10 && configStr.startsWith("{")) {
                                break;
                            }

                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                        }

                        // needReload starts true and becomes false only when the config parses and
                        // isDataGoodOK holds. A bad cache, a Gson exception or a failed check all
                        // call loadConfigServer, whose callback runs drawWidget again for the same
                        // id and settings.
                        boolean needReload = true;
                        if (configStr == null || configStr.length() < 10 || !configStr.startsWith("{")) {
                            isDataBad = true;
                        }

                        if (!isDataBad) {
                            try {
                                configWidget = new Gson().fromJson(configStr, ConfigWidget.class);
                                needReload = !configWidget.isDataGoodOK();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (needReload) {
                            Utils.loadConfigServer(context, new ResultListener() {
                                @Override
                                public void onResult() {
                                    drawWidget(context, appWidgetId, themeWidget);
                                }
                            });
                        } else if (configWidget != null && configWidget.isDataGoodOK()) synchronized (remoteViews) {
                            remoteViews.setTextColor(R.id.widget_weather_tvLocation, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvStatus, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvMaxMin, Color.parseColor(configWidget.getColor_text_weather()));

                            //hour
                            remoteViews.setTextColor(R.id.widget_weather_hour0_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour0_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour1_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour1_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour2_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour2_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour3_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour3_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour4_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour4_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            remoteViews.setTextColor(R.id.widget_weather_hour5_tvTime, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_hour5_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));

                            // This push sends the coloured text together with whatever the earlier
                            // draw and the background callback had already set on this
                            // RemoteViews.
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    }
                }.start();
            } else {
                // This branch is reached either without location permission or with permission but
                // missing current or forecast data.
                if (!WeatherUtil.isPermissionLocation(context)) {
                    remoteViews.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_location);

                    Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                    intent.putExtra("RequestPermissionLocation", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // Request code 0 means every instance shares this one permission-request
                    // PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (pendingIntent != null) {
                        remoteViews.setOnClickPendingIntent(R.id.widget_weather_tvNoData, pendingIntent);
                    }
                } else {
                    // With permission but no data, only the image is changed; no tap action is set
                    // here.
                    remoteViews.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_data);
                }

                // Hides the content so that values from an earlier successful draw are not left on
                // screen.
                remoteViews.setViewVisibility(R.id.widget_weather_tvNoData, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_weather_content, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WeatherWidget42", e.toString());
        }
    }

    /**
     * The base class already routes ACTION_APPWIDGET_UPDATE to onUpdate. This handler also redraws
     * every instance of the provider, not only the ids carried by the broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                redrawWidgets(context);
            }
        }
    }

    /**
     * Enable and disable only pass through to the base class; nothing is set up or torn down here.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * For each deleted id, the list is read again, the first entry with that id is removed, and
     * the list is saved. The break right after remove stops the for-each before it advances over
     * the list it just changed. Only one entry per id is removed, which relies on onUpdate keeping
     * ids unique.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            List<ThemeWidget> themeWidgetList = SharedPrefs.getInstance().getListWidgetWeather();
            for (ThemeWidget widget : themeWidgetList) {
                if (widget.getAppWidgetId() == appWidgetId) {
                    themeWidgetList.remove(widget);
                    SharedPrefs.getInstance().setListWidgetWeather(themeWidgetList);
                    break;
                }
            }
        }
    }
}
