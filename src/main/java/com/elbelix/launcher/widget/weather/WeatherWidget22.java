/*
 * Draws a home-screen weather widget for each placed instance and keeps a list of per-instance
 * theme records in shared preferences. onUpdate attaches the pending theme, or a default one, to
 * each updated widget id, then makes sure the remote config is cached before calling
 * redrawWidgets. redrawWidgets matches each live widget id to its stored record and hands it to
 * drawWidget. drawWidget builds one RemoteViews, pushes it at once, and then pushes it again from
 * an image-load callback and from a background thread that applies the configured text colour.
 * Those later pushes share the RemoteViews under a lock.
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
import android.net.Uri;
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
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.List;

public class WeatherWidget22 extends AppWidgetProvider {

    /**
     * The system creates this receiver by reflection, so a public no-argument constructor must
     * stay.
     */
    public WeatherWidget22() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Any exception in one id's bookkeeping, such as a null stored list, is caught and printed
        // so the loop moves on to the next id.
        for (int appWidgetId : appWidgetIds) try {
            ThemeWidget addWidgetThemeWidget = SharedPrefs.getInstance().getAddWidgetWeather();
            List<ThemeWidget> listWidgetThemeWidget = SharedPrefs.getInstance().getListWidgetWeather();
            // When a theme is waiting to be attached, older records for the same id are removed
            // first, so the id ends up with exactly one record after the add below.
            if (addWidgetThemeWidget != null && listWidgetThemeWidget != null && listWidgetThemeWidget.size() > 0) {
                for (int i = 0; i < listWidgetThemeWidget.size(); i++) {
                    if (listWidgetThemeWidget.get(i).getAppWidgetId() == appWidgetId) {
                        listWidgetThemeWidget.remove(i);
                        // Stepping the index back after a removal re-checks the element that
                        // shifted into slot i, so adjacent duplicates are all removed.
                        i--;
                    }
                }
            }
            // With no pending theme, an id that already has a record keeps it, and an unknown id
            // gets a default weather_0, 2x2 record whose code is CODE_APP with "0" appended.
            if (addWidgetThemeWidget == null) {
                boolean isExist = false;
                for (int i = 0; i < listWidgetThemeWidget.size(); i++) {
                    if (listWidgetThemeWidget.get(i).getAppWidgetId() == appWidgetId) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    addWidgetThemeWidget = new ThemeWidget();
                    addWidgetThemeWidget.setType("weather_0");
                    addWidgetThemeWidget.setCode(MainActivity.CODE_APP + "0");
                    addWidgetThemeWidget.setSize("2x2");
                }
            }
            if (addWidgetThemeWidget != null) {
                addWidgetThemeWidget.setAppWidgetId(appWidgetId);
                listWidgetThemeWidget.add(addWidgetThemeWidget);
                SharedPrefs.getInstance().setListWidgetWeather(listWidgetThemeWidget);
                // The pending theme is cleared after it is saved, so it is attached to only one
                // widget id.
                SharedPrefs.getInstance().setAddWidgetWeather(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String nameConfig = "config.xml";
        String cacheConfig = Utils.getCacheFile(context, Utils.md5(nameConfig));
        // The cached config counts as usable only if it is non-empty and starts with "{", like a
        // JSON object; otherwise it is fetched from the server and widgets are redrawn in the
        // callback.
        if (TextUtils.isEmpty(cacheConfig) || !cacheConfig.startsWith("{")) {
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
     * Redraws every instance of this provider, including ones that were not in the update
     * broadcast.
     */
    public static void redrawWidgets(Context context) {
        WeatherUtil.loadMyLocation(context.getApplicationContext(), null, null);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName thisAppWidgetComponentName = new ComponentName(context, WeatherWidget22.class);
        int[] appIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
        // The network receiver is registered only when at least one instance exists.
        if (!(appIds == null || appIds.length <= 0)) {
            NetworkChangeReceiver.registerNetworkReceiver(context.getApplicationContext());
            List<ThemeWidget> listWidgetThemeWidget = SharedPrefs.getInstance().getListWidgetWeather();
            for (int appID : appIds) {
                ThemeWidget themeWidget = null;
                for (int i = 0; i < listWidgetThemeWidget.size(); i++) {
                    if (listWidgetThemeWidget.get(i).getAppWidgetId() == appID) {
                        themeWidget = listWidgetThemeWidget.get(i);
                        break;
                    }
                }
                // Widget ids with no stored theme record are skipped and keep whatever they last
                // showed.
                if (themeWidget != null) {
                    drawWidget(context, appID, themeWidget);
                }
            }
        }
    }

    /**
     * Builds a broadcast back to this provider; because intent equality includes the action,
     * different actions give different PendingIntents even with request code 0.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, WeatherWidget22.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Order matters: the views are built and pushed synchronously, then the background image and
     * text colours arrive later and are pushed again on the same RemoteViews object.
     */
    private static void drawWidget(final Context context, final int appWidgetId, final ThemeWidget themeWidget) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_normal_22);

        // The background PNG loads asynchronously from the app assets, so it can be applied before
        // or after the weather fields are filled in. The lock below keeps it from interleaving
        // with the colour thread.
        Glide.with(context).asBitmap().load(Uri.parse("file:///android_asset/" + "weather/widget_weather_bg_22.png")).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                synchronized (remoteViews) {
                    remoteViews.setImageViewBitmap(R.id.widget_weather_bg, resource);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

        try {

            // The cache is looked up for the stored location with the flag set to true first, and
            // is read again with false only if that returns null.
            CurrentData currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), true);
            Log.e("XXX", "currentData true    " + currentData);
            if (currentData == null) {
                currentData = WeatherUtil.getCurrentDataCache(context, CacheWeather.getMyLocationSumLatLon(context), false);
                Log.e("XXX", "currentData false    " + currentData);
            }

            boolean isPermission = WeatherUtil.isPermissionLocation(context);
            // Without location permission, any cached reading is discarded and the weather cache
            // is cleared, so the no-location image is shown instead of old data.
            if (!isPermission) {
                currentData = null;
                CacheWeather.clear(context);
            }

            if (currentData == null) {
                if (!WeatherUtil.isPermissionLocation(context)) {
                    remoteViews.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_location);
                    // Set onClick
                    Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                    intent.putExtra("RequestPermissionLocation", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // This intent uses request code 0 for every instance. With
                    // FLAG_UPDATE_CURRENT, all no-permission widgets share one PendingIntent that
                    // carries the same extra.
                    PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (pending != null) {
                        remoteViews.setOnClickPendingIntent(R.id.widget_weather_tvNoData, pending);
                    }
                } else {
                    remoteViews.setImageViewResource(R.id.widget_weather_tvNoData, R.drawable.bg_widget_no_data);
                }
                remoteViews.setViewVisibility(R.id.widget_weather_tvNoData, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_weather_content, View.GONE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                // Returning here means the colour thread never runs for the no-data state.
                return;
            } else {
                Intent intent = new Intent(context.getApplicationContext(), SplashActivity.class);
                intent.putExtra("ClickWidget", "weather_22");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                // The widget id is used as the request code so each instance gets its own
                // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of that one only.
                PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (pending != null) {
                    remoteViews.setOnClickPendingIntent(R.id.widget_weather_all, pending);
                }
                remoteViews.setViewVisibility(R.id.widget_weather_tvNoData, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_weather_content, View.VISIBLE);

                // The name from the weather data is the fallback label. An address looked up from
                // the stored coordinates replaces it when it is non-empty, and lookup failures are
                // caught so drawing continues.
                String address = currentData.getName();
                try {
                    String[] latLon = CacheWeather.getMyLocation(context);
                    String address2 = WeatherUtil.getAddressString(context, latLon[0], latLon[1]);
                    if (!TextUtils.isEmpty(address2)) {
                        address = address2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                remoteViews.setTextViewText(R.id.widget_weather_tvLocation, address);
                // The temperature is shown as the number followed by a degree sign, for example 21
                // becomes "21°".
                remoteViews.setTextViewText(R.id.widget_weather_tvTemp, "" + currentData.getMain().getTemp() + (char) 0x00B0);
                remoteViews.setImageViewResource(R.id.widget_weather_ivStatus, currentData.getWeather().get(0).getIcon());
                try {
                    // The first letter of the description is capitalised, so "light rain" becomes
                    // "Light rain". An empty description throws here, is caught, and leaves the
                    // status text unchanged.
                    remoteViews.setTextViewText(R.id.widget_weather_tvStatus, currentData.getWeather().get(0).getDescription().substring(0, 1).toUpperCase() + currentData.getWeather().get(0).getDescription().substring(1));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("XXX WeWidget22", e.toString());
                }
                // Shown as, for example, "H:25° L:18°", built from the max and min values of the
                // main block.
                remoteViews.setTextViewText(R.id.widget_weather_tvMaxMin, "H:" + currentData.getMain().getTemp_max() + (char) 0x00B0 + " L:" + currentData.getMain().getTemp_min() + (char) 0x00B0);

                // This first push shows the weather text right away in the default colours, before
                // the config check below finishes.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                new Thread() {
                    public void run() {
                        // check config server
                        String config = null;
                        boolean isNoValue = false;
                        boolean isErrorValue = false;
                        // Polls the cached config up to 20 times, 500 ms apart, so it waits about
                        // 10 seconds at most for another caller to finish writing it.
                        for (int j = 0; j < 20; j++) {
                            config = Utils.getCacheFile(context, Utils.md5("config.xml"));
                            if (config == null || config.length() <= 10 || !config.startsWith("{")) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {

                                }
                                continue;
                            } else {
                                break;
                            }
                        }
                        // After polling, a config that is missing, very short or not starting with
                        // "{" is treated as absent.
                        if (config == null || config.length() < 10 || !config.startsWith("{")) {
                            isNoValue = true;
                        }

                        ConfigWidget configWidget = null;
                        try {
                            if (!isNoValue) {
                                configWidget = new Gson().fromJson(config, ConfigWidget.class);
                                // Parsed config that fails isDataGoodOK, or that throws while
                                // parsing, is marked as erroneous rather than absent; both cases
                                // lead to a server reload.
                                if (!configWidget.isDataGoodOK()) {
                                    isErrorValue = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isErrorValue = true;
                        }

                        if (isNoValue || isErrorValue) {
                            // After the server reload, the widget is drawn again from scratch. The
                            // new drawWidget call runs its own polling thread, which applies the
                            // colours if the config is now valid.
                            Utils.loadConfigServer(context, new ResultListener() {
                                @Override
                                public void onResult() {
                                    drawWidget(context, appWidgetId, themeWidget);
                                }
                            });
                        } else if (configWidget != null && configWidget.isDataGoodOK()) synchronized (remoteViews) {
                            // Color.parseColor throws on an unrecognised colour string. That
                            // exception is not caught in this thread, so no colour update is
                            // pushed.
                            remoteViews.setTextColor(R.id.widget_weather_tvLocation, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvTemp, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvStatus, Color.parseColor(configWidget.getColor_text_weather()));
                            remoteViews.setTextColor(R.id.widget_weather_tvMaxMin, Color.parseColor(configWidget.getColor_text_weather()));
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XXX WeWidget22", e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            // AppWidgetProvider only forwards update broadcasts that carry widget ids to onUpdate.
            // Calling redrawWidgets here also redraws for bare update broadcasts, so an update
            // with ids causes both paths to run.
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                redrawWidgets(context);
            }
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
        for (int appWidgetId : appWidgetIds) {
            List<ThemeWidget> listWidgetThemeWidget = SharedPrefs.getInstance().getListWidgetWeather();
            // At most one record is removed per id. The break right after the removal avoids
            // continuing to iterate the list it just changed.
            for (ThemeWidget widget : listWidgetThemeWidget) {
                if (widget.getAppWidgetId() == appWidgetId) {
                    listWidgetThemeWidget.remove(widget);
                    SharedPrefs.getInstance().setListWidgetWeather(listWidgetThemeWidget);
                    break;
                }
            }
        }
    }
}
