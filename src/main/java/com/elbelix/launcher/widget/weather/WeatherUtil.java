/*
 * Fetches current weather and forecasts for the device's own position, caches them through
 * CacheWeather, and asks the home-screen weather widgets to redraw. A cache read through
 * getCurrentDataCache or getForecastCache that finds nothing fresh returns null and starts
 * checkLoadWeatherMyLocation or checkLoadForecastMyLocation. Those ask loadMyLocation for a
 * position and then call loadWeatherMyLocation or loadForecastMyLocation, which read the saved
 * position and call currentData or forecast. Those two query the weather service through Volley,
 * store the parsed result, and a successful load finally calls updateWidgetWeather. Static time
 * stamps shared by all these paths throttle server loads, and a large enough change in position
 * resets them.
 */
package com.elbelix.launcher.widget.weather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.elbelix.launcher.MySingleton;
import com.elbelix.launcher.util.ResultListener;
import com.elbelix.launcher.widget.weather.obj.CurrentData;
import com.elbelix.launcher.widget.weather.obj.Daily;
import com.elbelix.launcher.widget.weather.obj.Forecast;
import com.elbelix.launcher.widget.weather.obj.Hourly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherUtil {
    /**
     * Wall-clock millis of the last started or finished current-weather load. A value of 0 means
     * the next loadWeatherMyLocation call is not throttled; it is set to 0 on failure, when no
     * saved position is found, and when the device position moves.
     */
    private static long timeLoadWeatherServer = 0;
    /**
     * Same role as timeLoadWeatherServer, for forecast loads gated by loadForecastMyLocation.
     */
    private static long timeLoadForecastServer = 0;
    /**
     * Request templates: xxxLATxxx and yyyLONyyy are replaced by the coordinate strings, and the
     * language code is appended directly after the trailing lang= parameter, optionally followed
     * by a units parameter.
     */
    private static final String URL_CURRENT_DATA = "https://sdk.weather-api.example/android/apps/images/x_themes/weather/current.php?lat=xxxLATxxx&lon=yyyLONyyy&lang=";
    private static final String URL_FORECAST_DAILY = "https://sdk.weather-api.example/android/apps/images/x_themes/weather/forecast_daily.php?lat=xxxLATxxx&lon=yyyLONyyy&lang=";
    private static final String URL_FORECAST_HOURLY = "https://sdk.weather-api.example/android/apps/images/x_themes/weather/forecast_hourly.php?lat=xxxLATxxx&lon=yyyLONyyy&lang=";
    /**
     * In-memory place-name cache keyed by CacheWeather.getSumLatLon(lat, lon), filled only by
     * getAddressString and kept only for the life of the process.
     */
    private static HashMap<String, String> listName = new HashMap<>();

    /**
     * Returns a readable place name for a coordinate pair given as decimal strings, or null when
     * none is found. A name already in listName is returned without calling Geocoder; otherwise a
     * single geocoder result is read, its sub-admin area is preferred over its admin area, and a
     * non-empty choice is stored for the next call. Any exception, such as unparsable coordinates
     * or a geocoder error, is logged and gives null.
     */
    public static String getAddressString(Context context, String lat, String lon) {
        String local = null;
        try {
            String sum = CacheWeather.getSumLatLon(lat, lon);

            // The lookup needs a non-empty key; listName is re-created further down if it has been
            // set to null.
            if (!TextUtils.isEmpty(sum) && listName != null) {
                String name = listName.get(sum);
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(lat),
                    Double.parseDouble(lon), 1); // at most one result

            if (addresses != null) {
                Address address = addresses.get(0);
                // The joined address lines feed only the log line below, not the returned name.
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(address.getAddressLine(i)).append("\n");
                }
                String city = address.getSubAdminArea();
                String state = address.getAdminArea();

                // Example: an empty sub-admin area with an admin area "X" returns "X"; if both are
                // empty, local stays empty and nothing is cached.
                local = (!TextUtils.isEmpty(city)) ? city : state;
                if (!TextUtils.isEmpty(local)) {
                    if (listName == null) {
                        listName = new HashMap<>();
                    }
                    listName.put(sum, local);
                }
                Log.w("XXX address", strReturnedAddress.toString());
            } else {
                Log.w("XXX address", "No Address returned!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.w("XXX address", "Canont get Address!");
        }

        return local;
    }

    /**
     * True only when both coarse and fine location are granted, which is stricter than
     * loadMyLocation, which proceeds with either one.
     */
    public static boolean isPermissionLocation(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests current conditions and reports through listener.onResult or listener.onFailure.
     * Missing coordinates fail at once with a null exception and send no request. typeUnit 0 adds
     * metric units, 1 imperial, and any other value leaves the units parameter off. On a 200 code
     * the location object gets the returned name and "name country" as its address.
     */
    private static void currentData(Context context, LocationWeather location, WeatherListener listener, int typeUnit) {
        if (location == null || TextUtils.isEmpty(location.getLatitude()) || TextUtils.isEmpty(location.getLongitude())) {
            if (listener != null) {
                listener.onFailure("NULL Location", null);
            }
        } else {
            TasksRun.call(() -> {
                try {
                    String urlLocal = URL_CURRENT_DATA.replace("xxxLATxxx", location.getLatitude())
                            .replace("yyyLONyyy", location.getLongitude());

                    // getLanguage() gives the bare language code of the device locale, which fills
                    // the empty lang= value in the template.
                    urlLocal += Locale.getDefault().getLanguage();
                    switch (typeUnit) {
                        case 0:
                            urlLocal += "&units=metric";
                            break;
                        case 1:
                            urlLocal += "&units=imperial";
                            break;
                    }

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                            urlLocal, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The service reports its status in the body's cod field as well
                                // as over HTTP; a non-200 cod becomes an onFailure carrying the
                                // body's message.
                                int cod = response.getInt("cod");
                                if (cod == 200) {
                                    CurrentData currentData = new Gson().fromJson(response.toString(), CurrentData.class);
                                    if (currentData != null) {
                                        location.setName(currentData.getName());
                                        location.setAddress(currentData.getName() + " " + currentData.getSys().getCountry());
                                        // dt is replaced with the local fetch time in seconds;
                                        // getCurrentDataCache measures freshness against this
                                        // value, not against the server's timestamp.
                                        currentData.setDt(System.currentTimeMillis() / 1000);
                                        // The cache is written before onResult, so code run from
                                        // the listener, such as updateWidgetWeather, already finds
                                        // the new entry under the same key.
                                        saveCurrentData(context, currentData, CacheWeather.getSumLatLon(location.getLatitude(), location.getLongitude()));
                                        if (listener != null) {
                                            listener.onResult(currentData);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onFailure("current data null", new Exception("null"));
                                        }
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailure("current api: " + response.getString("message"), new Exception("null"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFailure("current", e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP errors from Volley end in onFailure with a generic
                            // exception; the VolleyError itself is not passed on.
                            Log.i("XXX  ERROR", "onErrorResponse  currentData");
                            if (listener != null) {
                                listener.onFailure("current khong isSuccessful", new Exception("null"));
                            }
                        }
                    });
                    // The request is handed to the shared queue from MySingleton; its listeners
                    // fire when the reply or error arrives.
                    MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure("current", e);
                    }
                }
            });
        }
    }

    /**
     * Builds one Forecast from two chained requests: the hourly endpoint first, and only after a
     * 200 hourly reply the daily endpoint, both filling the same Forecast object. The end of the
     * chain, whether a daily reply, a daily network error, a non-200 hourly reply or an hourly
     * network error, goes through forecastEndRun, which fails unless both lists received entries.
     * Parse exceptions go straight to onFailure. Coordinates and units are handled as in
     * currentData.
     */
    private static void forecast(Context context, LocationWeather location, WeatherListener listener, int typeUnit) {
        if (location == null || TextUtils.isEmpty(location.getLatitude()) || TextUtils.isEmpty(location.getLongitude())) {
            if (listener != null) {
                listener.onFailure("location null", null);
            }
        } else {
            TasksRun.call(() -> {
                try {
                    // Shared by both nested callbacks; it is complete only after the daily reply
                    // has been added.
                    Forecast forecast = new Forecast();
                    String urlLocal = URL_FORECAST_HOURLY.replace("xxxLATxxx", location.getLatitude())
                            .replace("yyyLONyyy", location.getLongitude());

                    urlLocal += Locale.getDefault().getLanguage();
                    switch (typeUnit) {
                        case 0:
                            urlLocal += "&units=metric";
                            break;
                        case 1:
                            urlLocal += "&units=imperial";
                            break;
                    }

                    final String finalUrlForecastHourly = urlLocal;

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                            finalUrlForecastHourly, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int cod = response.getInt("cod");
                                if (cod == 200) {
                                    JSONObject city = response.getJSONObject("city");
                                    // Both replies set the timezone; when the daily reply arrives
                                    // its value overwrites the hourly one.
                                    forecast.setTimeZone(city.getInt("timezone"));

                                    JSONArray list = response.getJSONArray("list");
                                    for (int i = 0; i < list.length(); i++) {
                                        // Each list element is parsed on its own as an Hourly, so
                                        // the list order of the reply is kept.
                                        Hourly hourly = new Gson().fromJson(list.getString(i), Hourly.class);
                                        forecast.getHourlies().add(hourly);
                                    }

                                    // The daily URL is built inside the hourly callback, so the
                                    // daily request is sent only after a successful hourly reply.
                                    String urlLocal = URL_FORECAST_DAILY.replace("xxxLATxxx", location.getLatitude())
                                            .replace("yyyLONyyy", location.getLongitude());

                                    urlLocal += Locale.getDefault().getLanguage();
                                    switch (typeUnit) {
                                        case 0:
                                            urlLocal += "&units=metric";
                                            break;
                                        case 1:
                                            urlLocal += "&units=imperial";
                                            break;
                                    }

                                    final String finalUrlForecastDaily = urlLocal;
                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                                            finalUrlForecastDaily, null, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                int cod = response.getInt("cod");
                                                if (cod == 200) {
                                                    JSONObject city = response.getJSONObject("city");
                                                    forecast.setTimeZone(city.getInt("timezone"));

                                                    JSONArray list = response.getJSONArray("list");
                                                    for (int i = 0; i < list.length(); i++) {
                                                        Daily daily = new Gson().fromJson(list.getString(i), Daily.class);
                                                        forecast.getDailies().add(daily);
                                                    }
                                                }

                                                // Also reached when the daily cod is not 200; the
                                                // dailies then stay empty and forecastEndRun reports
                                                // failure.
                                                forecastEndRun(context, forecast, location, listener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (listener != null) {
                                                    listener.onFailure("forecast", e);
                                                }
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.i("XXX  ERROR", "onErrorResponse  " + finalUrlForecastDaily);
                                            // A failed daily request still ends the chain through
                                            // forecastEndRun, which fails because no daily entries
                                            // were added.
                                            forecastEndRun(context, forecast, location, listener);
                                        }
                                    });

                                    MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
                                } else {
                                    // A non-200 hourly reply leaves both lists empty, so this path
                                    // always ends in onFailure.
                                    forecastEndRun(context, forecast, location, listener);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFailure("forecast", e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("XXX  ERROR", "onErrorResponse  " + finalUrlForecastHourly);
                            // An hourly network error also leaves both lists empty and ends in
                            // onFailure through forecastEndRun.
                            forecastEndRun(context, forecast, location, listener);
                        }
                    });

                    MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure("forecast", e);
                    }
                }
            });
        }
    }

    /**
     * Finishes a forecast load: both lists must be non-empty, otherwise listener.onFailure runs
     * and nothing is cached. On success dt is set to the current time in seconds and the forecast
     * is saved under the location's key; only after that does init() run and the listener get the
     * result, so the saved string comes from toString() before init().
     */
    private static void forecastEndRun(Context context, Forecast fc, LocationWeather location, WeatherListener listener) {
        if (fc.getDailies().size() == 0 || fc.getHourlies().size() == 0) {
            if (listener != null) {
                listener.onFailure("forecast không có dữ liệu", new Exception("null"));
            }
            return;
        }

        fc.setDt(System.currentTimeMillis() / 1000);
        saveForecast(context, fc, CacheWeather.getSumLatLon(location.getLatitude(), location.getLongitude()));
        fc.init();
        if (listener != null) {
            listener.onResult(fc);
        }
    }



    /**
     * Stores currentData.toString() under lat_lon; getCurrentDataCache later parses the string
     * CacheWeather returns for that key with Gson as CurrentData.
     */
    private static void saveCurrentData(Context context, CurrentData currentData, String lat_lon) {
        if (currentData != null) {
            CacheWeather.saveCurrentData(context, currentData.toString(), lat_lon);
        }
    }

    /**
     * Returns cached current data for lat_lon, or null after starting a background refresh. The
     * cached string must be longer than 10 characters to be parsed. With checkTime the entry is
     * returned only if it is 0 to 900 seconds old, so a dt in the future counts as stale; without
     * checkTime any parsed entry is returned and no refresh starts. Example: dt saved 1000 seconds
     * ago gives time 1000, which is above 900, so null is returned and checkLoadWeatherMyLocation
     * runs.
     */
    public static CurrentData getCurrentDataCache(Context context, String lat_lon, boolean checkTime) {
        try {
            String cache = CacheWeather.getCurrentData(context, lat_lon);
            if (cache != null && cache.length() > 10) {
                CurrentData currentData = new Gson().fromJson(cache, CurrentData.class);
                long time = System.currentTimeMillis() / 1000 - currentData.getDt();

                if (currentData != null) {
                    if (checkTime) {
                        if (time >= 0 &&  time <= 900) {
                            return currentData;
                        }
                    } else {
                        return currentData;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on a missing, short, stale or unparsable entry; the caller gets null now, and a
        // successful refresh ends in updateWidgetWeather.
        checkLoadWeatherMyLocation(context);
        return null;
    }


    private static void saveForecast(Context context, Forecast forecast, String lat_lon) {
        if (forecast != null) {
            CacheWeather.saveForecast(context, forecast.toString(), lat_lon);
        }
    }

    /**
     * Same contract as getCurrentDataCache with a 7200-second window, and an entry is accepted
     * only when both its daily and hourly lists are non-empty. Example: a forecast saved 3600
     * seconds ago is returned with checkTime; one saved 8000 seconds ago gives null and starts
     * checkLoadForecastMyLocation.
     */
    public static Forecast getForecastCache(Context context, String lat_lon, boolean checkTime) {
        try {
            String cache = CacheWeather.getForecast(context, lat_lon);

            if (cache != null && cache.length() > 10) {
                Forecast fc = new Gson().fromJson(cache, Forecast.class);
                long time = System.currentTimeMillis() / 1000 - fc.getDt();

                if (fc != null && fc.getDailies().size() > 0 && fc.getHourlies().size() > 0) {
                    if (checkTime) {
                        if (time >=0 &&  time <= 7200) {
                            return fc;
                        }
                    } else {
                        return fc;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkLoadForecastMyLocation(context);
        return null;
    }

    /**
     * Counts loadMyLocation calls that went on to request location; once it exceeds 2, later calls
     * skip all location work. Nothing in this class lowers it.
     */
    private static int numberListenerLocation = 0;

    /**
     * With either location permission, reads the last known position and saves it, then checks
     * location settings and registers for high-accuracy updates whose positions are saved and
     * reported through listener. listenerErr runs whenever the last known or an updated position
     * is null. A successful last-known read saves the position but does not call listener; only
     * updates do. Without any permission an error is logged and neither listener runs.
     */
    @SuppressLint("MissingPermission")
    public static void loadMyLocation(Context context, ResultListener listener, ResultListener listenerErr) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The first three calls pass, moving the counter 0→1, 1→2 and 2→3; the fourth sees 3 >
            // 2 and only calls listener, so this class makes at most three update registrations.
            if (numberListenerLocation > 2) {
                try {
                    if (listener != null) {
                        listener.onResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else {
                numberListenerLocation++;
            }

            FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The last known position is saved at once, so loadWeatherMyLocation and
                    // loadForecastMyLocation can often read it before any update arrives.
                    if (location != null) {
                        CacheWeather.saveMyLocation(context, location.getLatitude(), location.getLongitude());
                        Log.i("XXX last my local", location.getLatitude() + "     " + location.getLongitude());
                    } else {
                        Log.i("XXX last my local", "NULL");
                        try {
                            if (listenerErr != null) {
                                listenerErr.onResult();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Log.i("XXX last my local", "Exception   " + e.toString());
                }
            });


            SettingsClient settingsClient = LocationServices.getSettingsClient(context);
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(600000); // ten minute interval
            // Updates may still arrive as often as every 5 seconds when another source supplies
            // them.
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);

            // Updates are requested only if the device settings satisfy the request; on failure
            // the exception is just logged and no listener runs.
            settingsClient.checkLocationSettings(builder.build())
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
                            // Permission is checked again inside this asynchronous callback before
                            // requesting updates.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                // The callback is never removed in this class, so listener runs on
                                // every later update; the time stamps in the load methods keep
                                // these repeats from refetching inside their windows.
                                // Looper.myLooper() ties delivery to the thread that called
                                // loadMyLocation.
                                fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        super.onLocationResult(locationResult);
                                        Location location = locationResult.getLastLocation();
                                        if (location != null) {
                                            String[] my = CacheWeather.getMyLocation(context);
                                            if (my == null || my.length != 2) {
                                                // No saved position yet, so both throttles are
                                                // cleared and the next loads go to the server.
                                                timeLoadWeatherServer = 0;
                                                timeLoadForecastServer = 0;
                                            } else {
                                                // Movement is detected by comparing the lat+lon sums
                                                // rounded to three decimals. Example: saved 10.0000,
                                                // 20.0000 gives 30000; a new 10.0004, 20.0000 gives
                                                // 30000.4, rounds to 30000 and keeps the throttles;
                                                // 10.0006 gives 30000.6, rounds to 30001, and both
                                                // time stamps are cleared.
                                                double sum1 = (Double.parseDouble(my[0]) + Double.parseDouble(my[1])) * 1000;
                                                double sum2 = (location.getLatitude() + location.getLongitude()) * 1000;
                                                if (Math.round(sum1) / 1000.0 != Math.round(sum2) / 1000.0) {
                                                    timeLoadWeatherServer = 0;
                                                    timeLoadForecastServer = 0;
                                                }
                                            }

                                            // Saved after the comparison, so the comparison above
                                            // always sees the previous position.
                                            CacheWeather.saveMyLocation(context, location.getLatitude(), location.getLongitude());
                                            Log.i("XXX update my local", location.getLatitude() + "     " + location.getLongitude());
                                            try {
                                                if (listener != null) {
                                                    listener.onResult();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Log.i("XXX update my local", "NULL");
                                            try {
                                                if (listenerErr != null) {
                                                    listenerErr.onResult();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, Looper.myLooper());
                            } else {
                                Log.e("XXX", "loadMyLocation  2   DON'T   REQUEST_PERMISSION_LOCATION");
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                            Log.i("XXX update my location", "Exception  " + e.toString());
                        }
                    });
        } else {
            Log.e("XXX", "loadMyLocation  1   DON'T   REQUEST_PERMISSION_LOCATION");
        }
    }

    /**
     * Callback pair for a location search: either a list of matches or a failure message.
     */
    public interface LocationSearchListener {

        void onResult(ArrayList<LocationSearchObj> resultList);

        void onFailure(String content);
    }


    /**
     * Every method has an empty default, so a subclass overrides only what it needs: currentData
     * calls the CurrentData onResult, forecast calls the Forecast one, and both call onFailure.
     * onFailure can receive a null exception when the location has no coordinates.
     */
    public abstract static class WeatherListener {
        public void onResult(CurrentData currentData) {
        }

        public void onResult(Forecast forecast) {
        }

        public void onFailure(String content, Exception e) {
        }
    }

    /**
     * Starts a location refresh and then a current-weather load, with a timed fallback. A position
     * update renames the fallback thread to STOP-Weather and loads at once; a null position starts
     * the fallback thread instead. If loadMyLocation has reached its call limit, listener runs at
     * once and the load starts directly; without location permission neither listener runs and no
     * load starts.
     */
    private static void checkLoadWeatherMyLocation(Context context) {
        // Fallback: if no location arrives, load after a delay unless renamed to STOP
        Thread threadRun = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                // getName() returns this thread's own name, read after the sleep so that a rename
                // by the update listener during the wait is seen.
                String name = getName();
                if (name != null && name.equals("RUN-Weather")) {
                    loadWeatherMyLocation(context);
                }
            }
        };
        threadRun.setName("RUN-Weather");
        loadMyLocation(context, new ResultListener() {
            @Override
            public void onResult() {
                threadRun.setName("STOP-Weather");
                loadWeatherMyLocation(context);
            }
        }, new ResultListener() {
            @Override
            public void onResult() {
                // Only the null-position path starts the fallback thread; an update arriving later
                // renames it and stops its load.
                threadRun.start();
            }
        });
    }

    /**
     * Starts a current-weather load for the saved device position unless one started or finished
     * within the last 840000 ms, which is 14 minutes. The time stamp is set before the thread
     * starts, so overlapping calls are dropped. Success sets it to the finish time, while failure
     * or a missing saved position sets it to 0 so the next call retries. Always requests metric
     * units.
     */
    private static void loadWeatherMyLocation(Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - timeLoadWeatherServer > 840000) {
            timeLoadWeatherServer = currentTime;
            Thread runWeather = new Thread() {
                @Override
                public void run() {
                    String[] my = null;
                    // Up to three reads of the saved position, sleeping 5 seconds after each miss,
                    // so about 15 seconds pass before giving up.
                    for (int i = 0; i < 3; i++) {
                        my = CacheWeather.getMyLocation(context);
                        if (my != null) {
                            break;
                        }
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {

                        }
                    }

                    if (my == null) {
                        timeLoadWeatherServer = 0;
                        return;
                    }
                    LocationWeather locationWeather = new LocationWeather("1", null, my[0], my[1], null);
                    WeatherUtil.currentData(context, locationWeather, new WeatherUtil.WeatherListener() {
                        @Override
                        public void onResult(CurrentData currentData) {
                            // The returned place name is stored as the device location's name
                            // before the widgets redraw.
                            CacheWeather.saveMyLocationName(context, currentData.getName());
                            timeLoadWeatherServer = System.currentTimeMillis();
                            Log.d("XXX", "Result Weather DONE   updateWidgetWeather");
                            updateWidgetWeather(context);
                        }

                        @Override
                        public void onFailure(String content, Exception e) {
                            timeLoadWeatherServer = 0;
                            e.printStackTrace();
                            Log.e("XXX Failure", "loadWeatherMyLocation   currentData   " + content + "    " + e.toString());
                        }
                    }, 0);
                }
            };
            runWeather.start();
        }
    }

    /**
     * Same flow as checkLoadWeatherMyLocation for forecasts, with the thread names RUN-Forecast
     * and STOP-Forecast and loadForecastMyLocation as the load.
     */
    private static void checkLoadForecastMyLocation(Context context) {
        // Fallback: if no location arrives, load after a delay unless renamed to STOP
        Thread threadRun = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                String name = getName();
                if (name != null && name.equals("RUN-Forecast")) {
                    loadForecastMyLocation(context);
                }
            }
        };
        threadRun.setName("RUN-Forecast");
        loadMyLocation(context, new ResultListener() {
            @Override
            public void onResult() {
                threadRun.setName("STOP-Forecast");
                loadForecastMyLocation(context);
            }
        }, new ResultListener() {
            @Override
            public void onResult() {
                threadRun.start();
            }
        });
    }

    /**
     * Forecast counterpart of loadWeatherMyLocation with a 5400000 ms throttle, which is 90
     * minutes, and the same rules for setting and clearing the time stamp.
     */
    private static void loadForecastMyLocation(Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - timeLoadForecastServer > 5400000) {
            timeLoadForecastServer = currentTime;
            Thread runWeather = new Thread() {
                @Override
                public void run() {
                    String[] my = null;
                    // Each attempt waits 2 seconds before reading and 3 more after a miss, so
                    // three misses also take about 15 seconds.
                    for (int i = 0; i < 3; i++) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {

                        }
                        my = CacheWeather.getMyLocation(context);
                        if (my != null) {
                            break;
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {

                        }
                    }

                    if (my == null) {
                        timeLoadForecastServer = 0;
                        return;
                    }
                    LocationWeather locationWeather = new LocationWeather("1", null, my[0], my[1], null);
                    WeatherUtil.forecast(context, locationWeather, new WeatherUtil.WeatherListener() {
                        @Override
                        public void onResult(Forecast forecast) {
                            // The throttle restarts from the finish time, so the next forecast
                            // load is allowed 90 minutes after this success.
                            timeLoadForecastServer = System.currentTimeMillis();
                            Log.d("XXX", "Result Weather DONE   updateWidgetWeather Forecast");
                            updateWidgetWeather(context);
                        }

                        @Override
                        public void onFailure(String content, Exception e) {
                            timeLoadForecastServer = 0;
                            e.printStackTrace();
                            Log.e("XXX Failure", "loadForecastMyLocation   forecast   " + content + "    " + e.toString());
                        }
                    }, 0);
                }
            };
            runWeather.start();
        }
    }

    /**
     * Requests position updates through loadMyLocation with no listeners, so updates only refresh
     * the saved position and the call limit still applies, and then redraws all four weather
     * widget types. Location services get the application context, while the widgets get the given
     * context.
     */
    public static void updateWidgetWeather(Context context) {
        loadMyLocation(context.getApplicationContext(), null, null);
        WeatherWidget22.redrawWidgets(context);
        WeatherWidget42.redrawWidgets(context);
        WeatherWidget44.redrawWidgets(context);
        WeatherClockWidget42.redrawWidgets(context);
    }
}
