/*
 * Runs a home-screen app widget that shows a month calendar next to an analog clock. Each placed
 * widget is tied by its appWidgetId to a ThemeWidget record stored in SharedPrefs; onUpdate
 * appends that record from a pending add slot and onDeleted removes it. Rendering goes from
 * initWidget to a background thread that waits for the cached config JSON, rebuilding it from
 * assets when it is missing or invalid, and then to drawWidget, which fills the RemoteViews with
 * the calendar grid and then draws the clock. The shown month lives in the default shared
 * preferences and is shared by every instance; the previous, next and title buttons send
 * broadcasts that onReceive uses to shift or reset it before redrawing all widgets.
 */
package com.elbelix.launcher.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.elbelix.launcher.MainActivity;
import com.elbelix.launcher.SplashActivity;
import com.elbelix.launcher.util.ConfigWidget;
import com.elbelix.launcher.util.ResultListener;
import com.elbelix.launcher.util.SharedPrefs;
import com.elbelix.launcher.util.ThemeWidget;
import com.elbelix.launcher.util.Utils;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarClockWidget42 extends AppWidgetProvider {
    /**
     * Per-widget time of the last accepted initWidget call below Android 12, used to drop calls
     * that come within 500 ms of it; being static, it lasts only as long as the process does.
     */
    private static HashMap<Integer, Long> mapTimeUpdate;
    /**
     * Per-widget counter, later a timestamp, that decides below Android 12 whether initWidget
     * redraws everything or only the clock; the check in initWidget traces the values.
     */
    private static HashMap<Integer, Long> mapTimeCreate;
    /**
     * changeMonth matches a broadcast's action against these three strings.
     */
    private static final String ACTION_PREVIOUS_MONTH = "com.example.android.monthcalendarwidget.action.PREVIOUS_MONTH";
    private static final String ACTION_NEXT_MONTH = "com.example.android.monthcalendarwidget.action.NEXT_MONTH";
    private static final String ACTION_RESET_MONTH = "com.example.android.monthcalendarwidget.action.RESET_MONTH";

    /**
     * Keys holding the shown month (Calendar.MONTH, 0-based) and year; when they are absent,
     * readers fall back to the current month and year.
     */
    private static final String PREF_MONTH = "month";
    private static final String PREF_YEAR = "year";

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        try {
            // Only the first id receives the pending theme record: it is taken from the add slot,
            // given a default type, a code and this id, appended to the stored list, and then the
            // slot is cleared. Any exception here is printed, and the redraw below still runs.
            int appWidgetId = appWidgetIds[0];
            ThemeWidget themeWidget = SharedPrefs.getInstance().getAddWidgetCalendarAnalog();
            // The type is later used as the asset folder name for the clock images in
            // drawClockAnalog.
            if (TextUtils.isEmpty(themeWidget.getType())) {
                themeWidget.setType("calendar_analog_0");
            }
            themeWidget.setCode(MainActivity.CODE_APP + "0");
            themeWidget.setAppWidgetId(appWidgetId);
            List<ThemeWidget> themeWidgets = SharedPrefs.getInstance().getListWidgetCalendarAnalog();
            themeWidgets.add(themeWidget);
            SharedPrefs.getInstance().setListWidgetCalendarAnalog(themeWidgets);
            SharedPrefs.getInstance().setAddWidgetCalendarAnalog(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String CONFIG_FILE = "config.xml";

        // Cached text that begins with "{" counts as present, so each widget is drawn at once;
        // otherwise the cache is first built from assets and the widgets are drawn from the
        // listener.
        String strCacheConfig = Utils.getCacheFile(context, Utils.md5(CONFIG_FILE));
        if (!TextUtils.isEmpty(strCacheConfig) && strCacheConfig.startsWith("{")) {
            for (int appWidgetId : appWidgetIds) {
                initWidget(context, appWidgetId);
            }
        } else {
            Utils.loadConfigServer(context, new ResultListener() {
                @Override
                public void onResult() {
                    for (int appWidgetId : appWidgetIds) {
                        initWidget(context, appWidgetId);
                    }
                }
            });
        }
    }

    /**
     * Redraws all widgets by setting the text of widget views to the date
     * according to the currently saved month and year.
     *
     * @param context the context
     */
    public static void redrawWidgets(Context context) {
        // Every id of this provider is redrawn, since all instances share the month preferences.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent =
                new ComponentName(context, CalendarClockWidget42.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        for (int widgetId : widgetIds) {
            initWidget(context, widgetId);
        }
    }

    /**
     * Dispatch incoming broadcasts to their proper handler methods.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Every broadcast passes through here, including the framework's update and delete ones
        // that super dispatches; changeMonth ignores any action other than the three month
        // actions, but all widgets are redrawn regardless.
        changeMonth(context, intent.getAction());
        redrawWidgets(context);
    }

    /**
     * Moves the saved month and year for the previous, next and reset month actions.
     */
    static void changeMonth(Context context, String action) {
        if (ACTION_PREVIOUS_MONTH.equals(action)) {
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            Calendar today = Calendar.getInstance();
            int month = sharedPrefs.getInt(PREF_MONTH, today.get(Calendar.MONTH));
            int year = sharedPrefs.getInt(PREF_YEAR, today.get(Calendar.YEAR));
            // The day is set to 1 before the month changes so that it cannot spill over: with the
            // 31st kept, setting February would roll forward into March.
            today.set(Calendar.DAY_OF_MONTH, 1);
            today.set(Calendar.MONTH, month);
            today.set(Calendar.YEAR, year);
            // Calendar carries the change into the year, so adding -1 to month 0 gives month 11 of
            // the previous year.
            today.add(Calendar.MONTH, -1);
            sharedPrefs.edit()
                    .putInt(PREF_MONTH, today.get(Calendar.MONTH))
                    .putInt(PREF_YEAR, today.get(Calendar.YEAR))
                    .apply();
        } else if (ACTION_NEXT_MONTH.equals(action)) {
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            Calendar today = Calendar.getInstance();
            int month = sharedPrefs.getInt(PREF_MONTH, today.get(Calendar.MONTH));
            int year = sharedPrefs.getInt(PREF_YEAR, today.get(Calendar.YEAR));
            today.set(Calendar.DAY_OF_MONTH, 1);
            today.set(Calendar.MONTH, month);
            today.set(Calendar.YEAR, year);
            today.add(Calendar.MONTH, 1);
            sharedPrefs.edit()
                    .putInt(PREF_MONTH, today.get(Calendar.MONTH))
                    .putInt(PREF_YEAR, today.get(Calendar.YEAR))
                    .apply();
        } else if (ACTION_RESET_MONTH.equals(action)) {
            // Removing both keys makes every reader fall back to the current month and year.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove(PREF_MONTH)
                    .remove(PREF_YEAR)
                    .apply();
        }
    }

    /**
     * Redraws the widget when its options change.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize can change whether titles are shortened, so the widget is rebuilt.
        initWidget(context, appWidgetId);
    }

    /**
     * Looks up this widget's ThemeWidget first; an id with no stored record is not drawn at all.
     */
    private static void initWidget(final Context context, final int appWidgetId) {
        ThemeWidget themeWidget = null;
        List<ThemeWidget> themeWidgets = SharedPrefs.getInstance().getListWidgetCalendarAnalog();
        for (int i = 0; i < themeWidgets.size(); i++) {
            if (themeWidgets.get(i).getAppWidgetId() == appWidgetId) {
                themeWidget = themeWidgets.get(i);
                break;
            }
        }
        final ThemeWidget finalThemeWidget = themeWidget;
        if (finalThemeWidget == null) {
            return;
        }
        // Below Android 12 the method throttles itself per widget, and any call within 500 ms of
        // the last accepted one returns at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            long timeNow = System.currentTimeMillis();
            if (mapTimeUpdate == null) {
                mapTimeUpdate = new HashMap<>();
            }
            long timeUpdate = mapTimeUpdate.containsKey(appWidgetId) ? mapTimeUpdate.get(appWidgetId) : 0L;
            if (timeNow - timeUpdate <= 500) return;
            mapTimeUpdate.put(appWidgetId, timeNow);
            if (mapTimeCreate == null) {
                mapTimeCreate = new HashMap<>();
            }
            long timeCreate = mapTimeCreate.containsKey(appWidgetId) ? mapTimeCreate.get(appWidgetId) : 0L;
            if (!mapTimeCreate.containsKey(appWidgetId)) {
                mapTimeCreate.put(appWidgetId, 0L);
            }
            // Trace: the first call finds 0 and stores 1, and later calls store 2, 3 and so on up
            // to 30, each doing a full redraw; the 31st stores the current time. After that, calls
            // within 600000 ms, ten minutes, of that time redraw only the clock, and the next call
            // after that window does a full redraw and stores a new time.
            if (timeNow - timeCreate > 600000) {
                mapTimeCreate.put(appWidgetId, timeCreate < 30 ? timeCreate + 1 : timeNow);
            } else {
                // Clock-only path: drawClockAnalog gets a fresh RemoteViews, and the calendar and
                // click handler are skipped.
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_clock_42);
                drawClockAnalog(context, rv, appWidgetId, finalThemeWidget.getCode(), finalThemeWidget.getType());
                return;
            }
        }

        // Construct the RemoteViews object
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_clock_42);

        // Set click widget
        Intent launchIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
        launchIntent.putExtra("ClickWidget", "CalendarClock_42");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        // Using appWidgetId as the request code keeps each widget's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT for one widget does not replace another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), appWidgetId, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) rv.setOnClickPendingIntent(R.id.root, pendingIntent);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Cache reading and Gson parsing run off the calling thread; rv is shared with this thread
        // and, through drawWidget, with a Glide callback, which is why updates lock on rv.
        new Thread() {
            public void run() {
                final String CONFIG_FILE = "config.xml";

                boolean needLoadConfigServer = false;

                // get data from file cache
                String strCacheConfig = null;
                // Waits up to 20 tries of 500 ms, ten seconds in total, for usable cached text,
                // for example while another call is still writing it.
                for (int i = 0; i < 20; i++) {
                    strCacheConfig = Utils.getCacheFile(context, Utils.md5(CONFIG_FILE));
                    if (strCacheConfig == null || strCacheConfig.length() <= 10 || !strCacheConfig.startsWith("{")) {
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                        }
                    } else {
                        break;
                    }
                }

                // check cache config
                ConfigWidget configWidget = null;
                // After the wait, missing, short or non-JSON text, a Gson failure, or data that
                // fails isDataGoodOK all lead to rebuilding the cache from assets.
                if (strCacheConfig == null || strCacheConfig.length() < 10 || !strCacheConfig.startsWith("{")) {
                    needLoadConfigServer = true;
                } else {
                    try {
                        configWidget = new Gson().fromJson(strCacheConfig, ConfigWidget.class);
                        needLoadConfigServer = !configWidget.isDataGoodOK();
                    } catch (Exception e) {
                        e.printStackTrace();
                        needLoadConfigServer = true;
                    }
                }

                if (needLoadConfigServer) {
                    // The listener calls initWidget again for this widget so that it reads the
                    // rebuilt cache; the RemoteViews built in this pass is dropped.
                    Utils.loadConfigServer(context, new ResultListener() {
                        @Override
                        public void onResult() {
                            initWidget(context, appWidgetId);
                        }
                    });
                    return;
                }

                // set style
                if (configWidget != null && configWidget.isDataGoodOK()) synchronized (rv) {
                    // drawWidget runs only when enable_lich is set, but the widget is pushed in
                    // either case, so it still gets the launch click handler.
                    if (configWidget.getEnable_lich() != null) {
                        drawWidget(context, appWidgetId, rv, configWidget, CalendarClockWidget42.class);
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, rv);
                }
            }
        }.start();
    }

    /**
     * Fills rv with the background image, month title, weekday header, six week rows and month
     * buttons, then draws this widget's clock; receiver is the class the button broadcasts are
     * sent to.
     */
    static void drawWidget(Context context, int appWidgetId, RemoteViews rv, ConfigWidget configWidget, Class<?> receiver) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Set widget background
        Glide.with(context).asBitmap().load("file:///android_asset/weather/widget_weather_bg_42.png")
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The background loads asynchronously and pushes the widget again when it
                        // arrives, so this update can land before or after the one made in
                        // initWidget.
                        synchronized (rv) {
                            rv.setImageViewBitmap(R.id.widget_42,
                                    bitmap);
                            // Instruct the widget manager to update the widget
                            appWidgetManager.updateAppWidget(appWidgetId, rv);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });

        Resources res = context.getResources();
        boolean shouldShortenTitles = false;
        int minWidth = 0;
        // Get min width and then see if we should use short month titles.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options != null) {
            // For the primary dimensions, we only care about the minimum value and
            // shortening header titles is only specific to the calendar view.
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minWidthForFullMonth = res.getInteger(
                    R.integer.max_width_short_month_label_dp);
            // A minimum width at or below the resource threshold switches the title from "MMMM
            // yyyy" to "MMM yy".
            shouldShortenTitles = minWidth <= minWidthForFullMonth;
        }


        // Get the month and year for this widget
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        Calendar calendar = Calendar.getInstance();
        // Today's day-of-year and year are read before the calendar moves to the shown month and
        // later mark the current-day cell.
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int thisYear = calendar.get(Calendar.YEAR);
        int month = prefs.getInt(PREF_MONTH, calendar.get(Calendar.MONTH));
        int year = prefs.getInt(PREF_YEAR, calendar.get(Calendar.YEAR));
        // The day is set to 1 first so that setting the month cannot spill into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        // Set the title of the calendar, e.g. "July 2014".
        String titleFormat = shouldShortenTitles ? "MMM yy" : "MMMM yyyy";
        String titleStr = DateFormat.format(titleFormat, calendar).toString();
        titleStr = capitalizeString(titleStr);
        rv.setTextViewText(R.id.month_label, titleStr);
        rv.setTextColor(R.id.month_label, Color.parseColor(configWidget.getColor_text_dayinmonth()));

        // Set the first day to be this month's first day.
        // Rewind the calendar to the beginning of the week.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Rewinds to the Sunday on or before the 1st: DAY_OF_WEEK runs from 1 for Sunday to 7, so
        // a month starting on Wednesday (4) steps back 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek);

        // Build the header row using the same method as other rows. This
        // ensures that the padding for the body and header rows match.
        rv.removeAllViews(R.id.calendar);
        // The header row is built with the same container and cell pattern as the week rows below.
        RemoteViews headerView = new RemoteViews(context.getPackageName(), R.layout.row_header);
        // The array is indexed by the Calendar day constants, with index 0 unused, which matches
        // the SUNDAY to SATURDAY loop.
        String[] daysTitle = DateFormatSymbols.getInstance().getShortWeekdays();

        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            RemoteViews cellView = new RemoteViews(context.getPackageName(), R.layout.cell_header);
            cellView.setTextViewText(android.R.id.text1, daysTitle[i]);
            headerView.addView(R.id.row_container, cellView);
        }
        rv.addView(R.id.calendar, headerView);

        // Build each of the week rows.
        for (int week = 0; week < 6; week++) {
            // Six rows of seven cells give 42 cells, enough for a 31-day month that starts on
            // Saturday (6 leading days plus 31 makes 37).
            RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.row_week);
            for (int weekDay = Calendar.SUNDAY; weekDay <= Calendar.SATURDAY; weekDay++) {
                boolean monthDay = calendar.get(Calendar.MONTH) == month;
                boolean inThisYear = calendar.get(Calendar.YEAR) == thisYear;
                // The current-day cell needs the shown month, the real year and the same
                // day-of-year, so the same date in another year is not marked.
                boolean currentDay = inThisYear && monthDay && calendar.get(Calendar.DAY_OF_YEAR) == today;
                boolean firstDay = calendar.get(Calendar.DAY_OF_MONTH) == 1;

                // Build the cell view
                int cellLayout = R.layout.cell_day;
                // Cells from the neighbouring months keep the plain cell_day layout.
                if (currentDay) {
                    cellLayout = R.layout.cell_today;
                } else if (monthDay) {
                    cellLayout = R.layout.cell_day_this_month;
                }
                RemoteViews cellView = new RemoteViews(context.getPackageName(), cellLayout);

                // Fill in text in the cell.
                cellView.setTextViewText(android.R.id.text1, Integer.toString(
                        calendar.get(Calendar.DAY_OF_MONTH)));
                cellView.setTextViewText(android.R.id.text2, Integer.toString(
                        calendar.get(Calendar.DAY_OF_MONTH)));

                if (firstDay) {
                    // Show the month name on the first day of the month.
                    cellView.setTextViewText(R.id.month_label,
                            DateFormat.format("MMM", calendar));
                }

                rowView.addView(R.id.row_container, cellView);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            rv.addView(R.id.calendar, rowView);
        }

        // Below Android 12 the button intents are one-shot; from Android 12 on, a PendingIntent
        // must state its mutability, so these are created mutable.
        int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        // All three buttons use request code 0 but differ by action, so they stay separate
        // PendingIntents.
        rv.setOnClickPendingIntent(R.id.prev_month_button,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(context, receiver)
                                .setAction(ACTION_PREVIOUS_MONTH),
                        flag));
        rv.setOnClickPendingIntent(R.id.next_month_button,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(context, receiver)
                                .setAction(ACTION_NEXT_MONTH),
                        flag));
        rv.setOnClickPendingIntent(R.id.month_label,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(context, receiver)
                                .setAction(ACTION_RESET_MONTH),
                        flag));


        // Make sure the button bar is visible
        rv.setViewVisibility(R.id.month_bar, View.VISIBLE);

        // The theme record is looked up again because only the id is passed in; without a record
        // the calendar is drawn but the clock is not.
        List<ThemeWidget> themeWidgets = SharedPrefs.getInstance().getListWidgetCalendarAnalog();
        ThemeWidget finalThemeWidget = null;
        for (int i = 0; i < themeWidgets.size(); i++) {
            if (themeWidgets.get(i).getAppWidgetId() == appWidgetId) {
                finalThemeWidget = themeWidgets.get(i);
                break;
            }
        }
        if (finalThemeWidget == null) {
            return;
        }
        drawClockAnalog(context, rv, appWidgetId, finalThemeWidget.getCode(), finalThemeWidget.getType());
    }

    private static void drawClockAnalog(Context context, RemoteViews rv, int appWidgetId, String code, String type) {
        // Get from assets
        String bgUrl = "file:///android_asset/" + type + "/clock_bg.png";
        String kimgioUrl = "file:///android_asset/" + type + "/widget_kim_gio.png";
        String kimphutUrl = "file:///android_asset/" + type + "/widget_kim_phut.png";
        String kimgiayUrl = "file:///android_asset/" + type + "/widget_kim_giay.png";

        // Build the clock
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ClockAnalogWidget22.setClockAnalogOnWidget_SDK_31(context, rv, appWidgetId,
                    bgUrl,
                    kimgioUrl, kimphutUrl, kimgiayUrl);
        } else {
            ClockAnalogWidget22.setClockAnalogOnWidget_SDK_30(context, rv, appWidgetId,
                    bgUrl,
                    kimgioUrl, kimphutUrl, kimgiayUrl);
        }
    }

    /**
     * Capitalizes the first character of the String.
     */
    private static String capitalizeString(String str) {
        // Null or empty input is returned unchanged; toUpperCase uses the default locale.
        if (str == null || str.isEmpty()) {
            return str;
        }
        String firstLetter = str.substring(0, 1).toUpperCase();
        String remainder = str.substring(1);
        return firstLetter + remainder;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removes every record with the deleted id and steps i back after each removal so the
        // element shifted into slot i is checked as well; the list is saved once for each deleted
        // id.
        for (int appWidgetId : appWidgetIds) {
            List<ThemeWidget> themeWidgets = SharedPrefs.getInstance().getListWidgetCalendarAnalog();
            for (int i = 0; i < themeWidgets.size(); i++) {
                if (themeWidgets.get(i).getAppWidgetId() == appWidgetId) {
                    themeWidgets.remove(i);
                    i--;
                }
            }
            SharedPrefs.getInstance().setListWidgetCalendarAnalog(themeWidgets);
        }
    }
}
