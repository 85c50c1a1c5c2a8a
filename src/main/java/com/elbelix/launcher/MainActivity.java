/*
 * Hosts the theme's main screen. It holds a pager filled by MainApdater, a banner set up through
 * AdsMaxApplovinTheme, and overlay views for choosing a wallpaper target or a launcher. The back
 * key closes these overlays one at a time before the activity leaves. Static helpers keep the
 * theme data as a JSON file in private storage, and allow popup ads only after five minutes have
 * passed since the last one recorded in shared preferences. Location permission is requested on
 * demand or when the starting intent asks for it. Once granted, the registered ResultListener runs
 * and the weather widget is updated.
 */
package com.elbelix.launcher;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.elbelix.launcher.ui.MainApdater;
import com.elbelix.launcher.util.ResultListener;
import com.elbelix.launcher.util.SharedPreferencesGlobalUtil;
import com.elbelix.launcher.widget.weather.WeatherUtil;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class MainActivity extends BaseActivity {

    public static final String CODE_APP = "209";

    /**
     * Name of the file in the app's private storage. writeToFile replaces it and
     * readDataServerOffline reads it back, both as UTF-8.
     */
    private static final String FILE_DATA_SERVER = "data_server.json";
    private static final String KEY_TIME_SHOW_POPUP_ADS = "TimeShowPopupAds";
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long TIME_BETWEEN_POPUP_ADS = 5 * 60 * 1000L;
    /**
     * Matched in onRequestPermissionsResult so results of any other permission request are
     * ignored.
     */
    private static final int REQUEST_CODE_LOCATION = 1001;

    /**
     * Only one listener is kept, and a later setter call replaces the earlier one. While it is
     * null, a grant only updates the weather widget.
     */
    private ResultListener listenerPermissionLocationOk = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.cv);
        viewPager.setAdapter(new MainApdater(this, getSupportFragmentManager()));

        AdsMaxApplovinTheme.initBannerLibAds(this);

        findViewById(R.id.wallpaper_choose_type_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper(WallpaperManager.FLAG_SYSTEM);
            }
        });
        findViewById(R.id.wallpaper_choose_type_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper(WallpaperManager.FLAG_LOCK);
            }
        });
        findViewById(R.id.wallpaper_choose_type_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags together set the same bitmap as home and lock wallpaper in one call.
                setWallpaper(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            }
        });
        findViewById(R.id.wallpaper_choose_type_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the chooser without changing any wallpaper.
                findViewById(R.id.wallpaper_choose_type).setVisibility(View.GONE);
            }
        });

        // A missing extra defaults to false, so only an intent that explicitly sets
        // RequestPermissionLocation to true asks for location at start.
        if (getIntent().getBooleanExtra("RequestPermissionLocation", false)) {
            userRequestPermissionLocation();
        }
    }

    /**
     * Decodes the bundled drawable on every call and hands it to WallpaperManager. From Android N
     * the which flags choose home, lock or both, a null crop uses the whole bitmap, and true
     * allows backup. Before N there is a single wallpaper and which is ignored. Any exception
     * shows the wallpaper_not_set toast. The chooser is hidden afterwards whether or not setting
     * succeeded.
     */
    private void setWallpaper(int which) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper_home_209);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wallpaperManager.setBitmap(bitmap, null, true, which);
            } else {
                wallpaperManager.setBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.wallpaper_not_set, Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.wallpaper_choose_type).setVisibility(View.GONE);
    }

    /**
     * Hides both launcher popups at once. The View parameter gives it the signature a layout
     * onClick attribute requires.
     */
    public void closePopupChooseLauncher(View view) {
        findViewById(R.id.popup_choose_launcher).setVisibility(View.GONE);
        findViewById(R.id.popup_info_choose_launcher).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Order matters: each back press hides only the first visible overlay in this list. When
        // none is visible, the default back handling runs and finishes the activity.
        int[] popups = {R.id.popup_choose_launcher, R.id.popup_info_choose_launcher, R.id.wallpaper_choose_type};
        for (int id : popups) {
            View popup = findViewById(id);
            if (popup.getVisibility() == View.VISIBLE) {
                popup.setVisibility(View.GONE);
                return;
            }
        }
        super.onBackPressed();
    }

    public int getImageDrawable(String drawableName) {
        // Resolves a drawable by its resource name in this package. It returns 0 when no drawable
        // has that name.
        return getResources().getIdentifier(drawableName, "drawable", getApplicationContext().getPackageName());
    }

    //region DATA SERVER
    public static void writeToFile(String data, Context context) {
        // MODE_PRIVATE truncates the file, so each call replaces the previous data. Errors are
        // only printed, and the caller is not told.
        try (OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(FILE_DATA_SERVER, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            writer.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without their line breaks, which JSON parsing tolerates. A missing file, a
     * read error or invalid JSON all produce an empty JSONObject, so callers always get an object.
     */
    public static JSONObject readDataServerOffline(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_DATA_SERVER), StandardCharsets.UTF_8));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
            return new JSONObject(data.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
    //endregion DATA SERVER

    //region POPUP ADS
    public static boolean isDieuKienShowPopupAds(Context context) {
        long timeShowPopupAds = SharedPreferencesGlobalUtil.getLongValue(context, KEY_TIME_SHOW_POPUP_ADS);
        // True only when strictly more than 300000 ms have passed since showPopupAdsDone stored
        // its time. For example, a stored 1000000 and a current 1300001 gives 300001, which is
        // true. A current 1300000 gives exactly 300000, which is false.
        return System.currentTimeMillis() - timeShowPopupAds > TIME_BETWEEN_POPUP_ADS;
    }

    public static void showPopupAdsDone(Context context) {
        // Stores the current time as the last popup time, which restarts the five-minute wait
        // checked by isDieuKienShowPopupAds.
        SharedPreferencesGlobalUtil.setLongValue(context, KEY_TIME_SHOW_POPUP_ADS, System.currentTimeMillis());
    }
    //endregion POPUP ADS

    //region PERMISSION LOCATION
    public void setListenerPermissionLocationOk(ResultListener listener) {
        listenerPermissionLocationOk = listener;
    }

    public void userRequestPermissionLocation() {
        // When permission is already granted, the system dialog is skipped and the granted path
        // runs at once.
        if (WeatherUtil.isPermissionLocation(this)) {
            permissionLocationOk();
        } else {
            // Asks for fine and coarse location together. The answer arrives in
            // onRequestPermissionsResult under REQUEST_CODE_LOCATION.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as the platform gives when the request is cancelled, runs
        // nothing.
        if (requestCode != REQUEST_CODE_LOCATION || grantResults.length == 0) {
            return;
        }
        // Every requested permission must be granted. If only coarse location is allowed, neither
        // the listener nor the widget update runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionLocationOk();
    }

    private void permissionLocationOk() {
        if (listenerPermissionLocationOk != null) {
            listenerPermissionLocationOk.onResult();
        }
        // Runs even without a listener, so the weather widget picks up the new permission.
        WeatherUtil.updateWidgetWeather(getApplicationContext());
    }
    //endregion PERMISSION LOCATION
}
