/*
 * Splash screen that fetches remote configuration, saves it and decides when to open MainActivity.
 * onCreate sends an optional widget-click log and requests the configuration. The response, or the
 * saved copy if the network fails, goes to xulyDataServerJSONSplash, which stores the ad settings
 * on AppApplication and picks one of three ad paths keyed by ads_network_popup_splash. On an ad
 * path, startMainActivity runs a background countdown while the popup ad loads. The countdown
 * thread, the ad callbacks and onResume all share i_count_time, and gotoMainActivity starts
 * MainActivity at most once per two seconds.
 */
package com.elbelix.launcher;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elbelix.launcher.util.Utils;
import com.elbelix.launcher.widget.weather.CacheWeather;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * True between onResume and onPause, while the splash is in the foreground.
     */
    public boolean isShowTop = false;
    /**
     * Counts the 500 ms ticks of startMainActivity's thread. The value 69 stops the countdown from
     * navigating, and any value of 20 or more lets onResume move on to MainActivity.
     */
    private int i_count_time = 0;
    /**
     * Time of the last call that actually started MainActivity. It starts at 0, so the first call
     * always passes the two-second check.
     */
    private long timegotoMainActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        Utils.loadConfigServer(this, null);

        try {
            // A launch that carries a non-empty ClickWidget extra is logged. The check uses the
            // logging flag saved from an earlier config response, because the new response has not
            // arrived yet.
            String valueClickWidget = getIntent().getStringExtra("ClickWidget");
            if (valueClickWidget != null && valueClickWidget.length() > 0) {
                logEventToServer(valueClickWidget);
            }
        } catch (Exception e) {
        }

        try {
            // getSupportActionBar returns null when the theme has no action bar, and the catch
            // covers that case.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        // Leaving the splash now waits for this request, because both of its callbacks lead to
        // xulyDataServerJSONSplash.
        requestAPISplash();
    }

    @Override
    protected void onResume() {
        isShowTop = true;
        // Returning after an ad was shown (69) or after the countdown ran out goes on to
        // MainActivity. While the countdown is still below 20, nothing happens here.
        if (i_count_time >= 20) {
            gotoMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isShowTop = false;
        super.onPause();
    }

    /**
     * Returns the installed versionCode of the package, or 0 if the package is not found.
     */
    private int getVersionCodeAppInstalled(String packageAppInstalled) {
        int versionCode = 0;
        final PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageAppInstalled, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    private void xulyDataServerJSONSplash(final JSONObject response) {
        try {
            // ghi toan bo data json vao file
            if (response.has("require_launcher")) {
                MainActivity.writeToFile(response.toString(), getApplicationContext());
            }
            // A missing key throws here and skips the rest of this block. The ad network fields on
            // AppApplication then keep their earlier values.
            final JSONObject require_launcher = response.getJSONObject("require_launcher");
            String ads_network_popup_splash = require_launcher.getJSONObject("config_ads").getString("ads_network_popup_splash");
            String ads_network_banner = require_launcher.getJSONObject("config_ads").getString("ads_network_banner");

            // luu tru ad network + log click weather
            ((AppApplication) getApplication()).ads_network_popup_splash = ads_network_popup_splash;
            ((AppApplication) getApplication()).ads_network_banner = ads_network_banner;
            JSONObject logReportJSON = require_launcher.getJSONObject("reports");
            int log_click_weather = logReportJSON.getInt("log_click_weather");
            CacheWeather.setLogClickWidgetWeather(getApplicationContext(), log_click_weather);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On each of the three keys, a popup ad is loaded while the countdown runs. The splash
        // instead goes straight to MainActivity when isDebugRun is set or
        // MainActivity.isDieuKienShowPopupAds returns false.
        try {
            if (((AppApplication) getApplication()).ads_network_popup_splash.equals("is")) {
                if (!AdsMaxApplovinTheme.isDebugRun && MainActivity.isDieuKienShowPopupAds(getApplicationContext())) {
                    AdsMaxApplovinTheme.AdsIronSource.setup(this);
                    AdsMaxApplovinTheme.loadPopupAds(this, new AdsMaxApplovinTheme.AdsPopupEvent() {
                        @Override
                        public void onAdShow() {
                            // khong cho gotoMainActivity
                            i_count_time = 69;
                        }
                        @Override
                        public void onAdHidden() {
                            // Closing the ad records it through showPopupAdsDone and then leaves
                            // the splash.
                            MainActivity.showPopupAdsDone(getApplicationContext());
                            gotoMainActivity();
                        }
                    });
                    // The countdown starts right after the load request, so if no ad shows within
                    // about ten seconds the splash moves on without it.
                    startMainActivity();
                }
                else {
                    gotoMainActivity();
                }
            }
            else if (((AppApplication) getApplication()).ads_network_popup_splash.equals("max")) {
                if (!AdsMaxApplovinTheme.isDebugRun && MainActivity.isDieuKienShowPopupAds(getApplicationContext())) {
                    AdsMaxApplovinTheme.setup(this);
                    AdsMaxApplovinTheme.loadPopupAds(this, new AdsMaxApplovinTheme.AdsPopupEvent() {
                        @Override
                        public void onAdShow() {
                            // khong cho gotoMainActivity
                            i_count_time = 69;
                        }
                        @Override
                        public void onAdHidden() {
                            MainActivity.showPopupAdsDone(getApplicationContext());
                            gotoMainActivity();
                        }
                    });
                    startMainActivity();
                }
                else {
                    gotoMainActivity();
                }
            }
            else if (((AppApplication) getApplication()).ads_network_popup_splash.equals("admob")) {
                // Unless isDebugRun is set, the admob key waits for the MessGDPR flow, and its
                // callback makes the same choice as the other keys.
                if (AdsMaxApplovinTheme.isDebugRun) {
                    gotoMainActivity();
                }
                else {
                    // onDone reports whether a popup may be shown. A refusal and onError both go
                    // straight to MainActivity.
                    MessGDPR.MessGDPRListener listener = new MessGDPR.MessGDPRListener() {
                        @Override
                        public void onDone(boolean canShowPopup) {
                            if (canShowPopup && !AdsMaxApplovinTheme.isDebugRun && MainActivity.isDieuKienShowPopupAds(getApplicationContext())) {
                                AdsMaxApplovinTheme.AdsAdmob.setup(SplashActivity.this);
                                AdsMaxApplovinTheme.loadPopupAds(SplashActivity.this, new AdsMaxApplovinTheme.AdsPopupEvent() {
                                    @Override
                                    public void onAdShow() {
                                        // khong cho gotoMainActivity
                                        i_count_time = 69;
                                    }
                                    @Override
                                    public void onAdHidden() {
                                        MainActivity.showPopupAdsDone(getApplicationContext());
                                        gotoMainActivity();
                                    }
                                });
                                startMainActivity();
                            }
                            else {
                                gotoMainActivity();
                            }
                        }

                        @Override
                        public void onError() {
                            gotoMainActivity();
                        }
                    };
                    // start flow
                    MessGDPR.getInstance().onCreate(this, listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logEventToServer(String type) {
        // The flag comes from the config field log_click_weather, and a value of 0 turns
        // widget-click logging off.
        if (CacheWeather.isLogClickWidgetWeather(this) == 0) {
            return;
        }
        // The query carries the app code, package name, installed version code and click type. The
        // reply is only logged.
        String url_request = "https://sdk.theme-backend.example/android/apps/log_theme_son.php?code="+ MainActivity.CODE_APP + "&packageName=" + getPackageName()+ "&version="+ getVersionCodeAppInstalled(getPackageName())+ "&traking_name="+type;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url_request,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("XXX  response", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("XXX  error", "onErrorResponse  VolleyError");
                    }
                }
        );
        // MySingleton's queue sends the request asynchronously, and the callbacks run later.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    private void requestAPISplash() {
        // Uses the same query fields as the click log, without the tracking name.
        String url_request = "https://sdk.theme-backend.example/android/apps/theme_son.php?code=" + MainActivity.CODE_APP + "&packageName=" + getPackageName() + "&version=" + getVersionCodeAppInstalled(getPackageName());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url_request,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("XXX  response", response.toString());
                        xulyDataServerJSONSplash(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("XXX  error", "onErrorResponse  VolleyError");
                        // fall back to the last saved server data
                        xulyDataServerJSONSplash(MainActivity.readDataServerOffline(AppApplication.myApplication));
                    }
                }
        );
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Setting 69 first stops a running countdown from navigating again. The two-second check drops
     * repeat calls: if onAdHidden fires at time t and the countdown fires at t+1500 ms,
     * MainActivity starts only once. CLEAR_TOP reuses an existing MainActivity in the task.
     */
    public void gotoMainActivity() {
        i_count_time = 69;
        if (System.currentTimeMillis() - timegotoMainActivity > 2000) {
            timegotoMainActivity = System.currentTimeMillis();
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            startActivity(intent);
            finish();
        }
    }

    /**
     * i_count_time goes from 0 to 20 with a 500 ms sleep before each check, so the 21st sleep ends
     * after about 10.5 s and calls gotoMainActivity. If another caller sets the count to 69, the
     * loop ends without navigating.
     */
    private void startMainActivity() {
        new Thread() {
            @Override
            public void run() {
                i_count_time = 0;
                while (i_count_time <= 20) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    if (i_count_time == 20) {
                        gotoMainActivity();
                    }
                    i_count_time++;
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the splash without opening MainActivity.
        finish();
    }
}
