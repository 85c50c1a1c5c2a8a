/*
 * Caches weather state in two private SharedPreferences files. cache_weather holds the user's
 * coordinates, location name and a click-log int; cache_weather_data holds raw current-weather and
 * forecast JSON. The cached JSON is keyed by the place key from getSumLatLon. The coordinates
 * saved by saveMyLocation therefore lead, through getMyLocationSumLatLon, to the matching
 * getCurrentData and getForecast entries. clear empties only the data file, so the saved location
 * survives it.
 */
package com.elbelix.launcher.widget.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CacheWeather {
    private static final String PREF_WEATHER = "cache_weather";
    private static final String PREF_WEATHER_DATA = "cache_weather_data";
    private static final String KEY_MY_LATITUDE = "my_latitude";
    private static final String KEY_MY_LONGITUDE = "my_longitude";
    private static final String KEY_MY_LOCATION_NAME = "my_location_name";
    private static final String KEY_LOG_CLICK_WIDGET_WEATHER = "log_click_widget_weather";
    private static final String KEY_CURRENT_DATA = "current_data_";
    private static final String KEY_FORECAST = "forecast_";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_WEATHER, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefData(Context context) {
        return context.getSharedPreferences(PREF_WEATHER_DATA, Context.MODE_PRIVATE);
    }

    public static void saveMyLocation(Context context, double latitude, double longitude) {
        // Coordinates are stored as the text of String.valueOf, which getSumLatLon later parses
        // back with Double.parseDouble.
        getPref(context).edit()
                .putString(KEY_MY_LATITUDE, String.valueOf(latitude))
                .putString(KEY_MY_LONGITUDE, String.valueOf(longitude))
                .apply();
    }

    // {latitude, longitude}, or null when no location is known yet
    public static String[] getMyLocation(Context context) {
        SharedPreferences pref = getPref(context);
        String lat = pref.getString(KEY_MY_LATITUDE, null);
        String lon = pref.getString(KEY_MY_LONGITUDE, null);
        // Both values must be non-empty; if either is missing, no location is reported.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return null;
        }
        return new String[]{lat, lon};
    }

    /**
     * The place key of the saved location, or null when none is saved.
     */
    public static String getMyLocationSumLatLon(Context context) {
        String[] my = getMyLocation(context);
        if (my == null) {
            return null;
        }
        return getSumLatLon(my[0], my[1]);
    }

    // key of a place: latitude + longitude rounded to 3 decimals
    public static String getSumLatLon(String lat, String lon) {
        // Example: lat 10.8231 and lon 106.6297 sum to 117.4528. Times 1000 that is 117452.8,
        // which rounds to 117453 and becomes 117.453. Coordinates with the same sum share a key:
        // 10,20 and 20,10 both give 30.0. Non-numeric text throws NumberFormatException.
        double sum = (Double.parseDouble(lat) + Double.parseDouble(lon)) * 1000;
        return String.valueOf(Math.round(sum) / 1000.0);
    }

    public static void saveMyLocationName(Context context, String name) {
        getPref(context).edit().putString(KEY_MY_LOCATION_NAME, name).apply();
    }

    public static void saveCurrentData(Context context, String json, String lat_lon) {
        // The key is current_data_ followed by the place key, for example current_data_117.453. A
        // later save for the same place overwrites it.
        getPrefData(context).edit().putString(KEY_CURRENT_DATA + lat_lon, json).apply();
    }

    public static String getCurrentData(Context context, String lat_lon) {
        return getPrefData(context).getString(KEY_CURRENT_DATA + lat_lon, null);
    }

    public static void saveForecast(Context context, String json, String lat_lon) {
        getPrefData(context).edit().putString(KEY_FORECAST + lat_lon, json).apply();
    }

    public static String getForecast(Context context, String lat_lon) {
        return getPrefData(context).getString(KEY_FORECAST + lat_lon, null);
    }

    public static void setLogClickWidgetWeather(Context context, int value) {
        getPref(context).edit().putInt(KEY_LOG_CLICK_WIDGET_WEATHER, value).apply();
    }

    /**
     * Returns the stored int, or 0 when it was never set.
     */
    public static int isLogClickWidgetWeather(Context context) {
        return getPref(context).getInt(KEY_LOG_CLICK_WIDGET_WEATHER, 0);
    }

    // forgets the cached current weather and forecasts of every place
    public static void clear(Context context) {
        getPrefData(context).edit().clear().apply();
    }
}
