/*
 * Draws a month-calendar home-screen widget from the cached widget config. onUpdate and
 * redrawWidgets both call drawWidget for each widget id. drawWidget loads the config, fills a
 * RemoteViews of widget_calendar through CalendarClockWidget42 and pushes the result to the host.
 * onReceive passes the action of every broadcast to CalendarClockWidget42.changeMonth and then
 * redraws all instances.
 */
package com.elbelix.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.elbelix.launcher.util.ConfigWidget;
import com.elbelix.launcher.util.Utils;
import com.melvitia.dogwowcutegraytheme.one.R;

public class MonthWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            drawWidget(context, appWidgetId);
        }
    }

    public static void redrawWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every instance of this provider placed on any home screen, not only the ids of one
        // update.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonthWidget.class));
        for (int appWidgetId : appWidgetIds) {
            drawWidget(context, appWidgetId);
        }
    }

    // The month grid of CalendarClockWidget42, without the clock
    private static void drawWidget(Context context, int appWidgetId) {
        String strCacheConfig = Utils.getCacheFile(context, Utils.md5("config.xml"));
        // A missing cache, or one that does not start with '{', counts as not loaded.
        // loadConfigServer is called with a null listener and the cache is read once more.
        if (strCacheConfig == null || !strCacheConfig.startsWith("{")) {
            Utils.loadConfigServer(context, null);
            strCacheConfig = Utils.getCacheFile(context, Utils.md5("config.xml"));
        }
        ConfigWidget configWidget = new Gson().fromJson(strCacheConfig, ConfigWidget.class);
        // Without the day-in-month and weather colours nothing is pushed, so the widget keeps the
        // views it last showed.
        if (!configWidget.isDataGoodOK()) {
            return;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_calendar);
        CalendarClockWidget42.drawWidget(context, appWidgetId, rv, configWidget, MonthWidget.class);
        // The views are sent to the host only after CalendarClockWidget42 has filled them, and
        // they replace what the widget showed.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive already routes update broadcasts to onUpdate, so those draw the widgets
        // there and again below.
        super.onReceive(context, intent);
        // Every action, not only month changes, reaches changeMonth. Redrawing all instances makes
        // a month change show on each of them.
        CalendarClockWidget42.changeMonth(context, intent.getAction());
        redrawWidgets(context);
    }
}
