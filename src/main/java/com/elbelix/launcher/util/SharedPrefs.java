/*
 * Stores widget state for three kinds of widget (analog clock, analog calendar and weather) as
 * Gson JSON in SharedPreferencesGlobalUtil. For each kind it keeps the pending widget to add and
 * the list of placed widgets. Every public getter and setter pairs with one key and goes through
 * the private get and put, which convert between objects and JSON. All storage uses
 * AppApplication.myApplication, so this class works only after the application's onCreate has set
 * that field.
 */
package com.elbelix.launcher.util;

import com.elbelix.launcher.AppApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefs {
    private static final String ADD_WIDGET_CLOCK_ANALOG = "add_widget_clock_analog";
    private static final String LIST_WIDGET_CLOCK_ANALOG = "list_widget_clock_analog";
    private static final String ADD_WIDGET_CALENDAR_ANALOG = "add_widget_calendar_analog";
    private static final String LIST_WIDGET_CALENDAR_ANALOG = "list_widget_calendar_analog";
    private static final String ADD_WIDGET_WEATHER = "add_widget_weather";
    private static final String LIST_WIDGET_WEATHER = "list_widget_weather";
    /**
     * Gson needs the full generic type to rebuild a List<ThemeWidget>; with a raw List the
     * elements would come back as maps.
     */
    private static final Type TYPE_LIST_WIDGET = new TypeToken<List<ThemeWidget>>() {}.getType();

    /**
     * Created on the first getInstance call.
     */
    private static SharedPrefs instance;
    private final Gson gson = new Gson();

    public static SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    public ThemeWidget getAddWidgetClockAnalog() {
        // A missing key gives a new empty ThemeWidget rather than null, unlike the weather getter.
        return get(ADD_WIDGET_CLOCK_ANALOG, ThemeWidget.class, new ThemeWidget());
    }

    public void setAddWidgetClockAnalog(ThemeWidget themeWidget) {
        put(ADD_WIDGET_CLOCK_ANALOG, themeWidget);
    }

    public List<ThemeWidget> getListWidgetClockAnalog() {
        // A missing key gives a fresh empty list, which can be filled and saved back with the
        // setter.
        return get(LIST_WIDGET_CLOCK_ANALOG, TYPE_LIST_WIDGET, new ArrayList<ThemeWidget>());
    }

    public void setListWidgetClockAnalog(List<ThemeWidget> list) {
        put(LIST_WIDGET_CLOCK_ANALOG, list);
    }

    public ThemeWidget getAddWidgetCalendarAnalog() {
        return get(ADD_WIDGET_CALENDAR_ANALOG, ThemeWidget.class, new ThemeWidget());
    }

    public void setAddWidgetCalendarAnalog(ThemeWidget themeWidget) {
        put(ADD_WIDGET_CALENDAR_ANALOG, themeWidget);
    }

    public List<ThemeWidget> getListWidgetCalendarAnalog() {
        return get(LIST_WIDGET_CALENDAR_ANALOG, TYPE_LIST_WIDGET, new ArrayList<ThemeWidget>());
    }

    public void setListWidgetCalendarAnalog(List<ThemeWidget> list) {
        put(LIST_WIDGET_CALENDAR_ANALOG, list);
    }

    // null when no weather widget is pending
    public ThemeWidget getAddWidgetWeather() {
        return get(ADD_WIDGET_WEATHER, ThemeWidget.class, null);
    }

    public void setAddWidgetWeather(ThemeWidget themeWidget) {
        put(ADD_WIDGET_WEATHER, themeWidget);
    }

    public List<ThemeWidget> getListWidgetWeather() {
        return get(LIST_WIDGET_WEATHER, TYPE_LIST_WIDGET, new ArrayList<ThemeWidget>());
    }

    public void setListWidgetWeather(List<ThemeWidget> list) {
        put(LIST_WIDGET_WEATHER, list);
    }

    /**
     * defaultValue is returned only when nothing is stored under key; otherwise the stored JSON is
     * parsed as type.
     */
    private <T> T get(String key, Type type, T defaultValue) {
        String json = SharedPreferencesGlobalUtil.getValue(AppApplication.myApplication, key);
        if (json == null) {
            return defaultValue;
        }
        return gson.fromJson(json, type);
    }

    // A null value removes the key
    private void put(String key, Object value) {
        SharedPreferencesGlobalUtil.setValue(AppApplication.myApplication, key, value == null ? null : gson.toJson(value));
    }
}
