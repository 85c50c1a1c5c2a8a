/*
 * Robolectric tests of SplashActivity. Whatever ad network the saved theme data names, the splash
 * must still hand over to MainActivity within fifteen seconds. A widget tap must be logged only
 * when the saved log click setting allows it. themeData builds the saved JSON from a network name
 * and a log_click_weather value, which is written before the splash starts.
 */
package com.elbelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.elbelix.launcher.widget.weather.CacheWeather;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Each test is a fresh app process: the ad statics that earlier tests set start unset again. */
    @Before
    public void freshProcess() {
        // These flags are statics, so without this reset a value set by one test would carry into
        // the next and change its result.
        AdsMaxApplovinTheme.isDebugRun = false;
        AdsMaxApplovinTheme.isInitAdmob = false;
        AdsMaxApplovinTheme.isInitApplovinDone = false;
        AdsMaxApplovinTheme.adsPopupEvent = null;
    }

    @Test
    public void savedMaxDataReachesMainWithCollapsedBannerAndKeepsLogClick() throws Exception {
        Context context = Phone.app();
        // The saved data names "max" for both ad slots and sets log_click_weather to 1.
        MainActivity.writeToFile(themeData("max", 1), context);

        Intent next = Phone.nextStarted(Phone.start(new Intent(context, SplashActivity.class)), 15);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The value 1 from the saved data must be in CacheWeather once the splash has handed over.
        assertEquals(1, CacheWeather.isLogClickWidgetWeather(context));
        Activity main = Phone.start(next);
        // A height of 0 means the banner container starts collapsed.
        assertEquals(0, main.findViewById(R.id.rootAdBannerApplovin).getLayoutParams().height);
    }

    @Test
    public void savedAdmobDataAsksConsentThenReachesMain() throws Exception {
        Context context = Phone.app();
        MainActivity.writeToFile(themeData("admob", 0), context);

        Intent next = Phone.nextStarted(Phone.start(new Intent(context, SplashActivity.class)), 15);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // only the consent's onDone(true) sets AdMob up during the splash
        assertTrue(AdsMaxApplovinTheme.isInitAdmob);
    }

    @Test
    public void popupThatIsNotReadyToShowLetsTheSplashGoOnToMain() throws Exception {
        Context context = Phone.app();
        MainActivity.writeToFile(themeData("is", 0), context);
        SplashActivity splash = (SplashActivity) Phone.start(new Intent(context, SplashActivity.class));
        // Waits up to five seconds, in 50 rounds of 100 ms, for the splash to set adsPopupEvent,
        // so the show calls below run after it is in place.
        for (int i = 0; i < 50 && AdsMaxApplovinTheme.adsPopupEvent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        // each network is told to show its popup while none has one ready
        AdsMaxApplovinTheme.AdsIronSource.showAdPopup();
        AdsMaxApplovinTheme.isInitAdmob = true;
        AdsMaxApplovinTheme.AdsAdmob.showAdPopup(splash);
        AdsMaxApplovinTheme.isInitApplovinDone = true;
        AdsMaxApplovinTheme.AdsMaxApplovinPopup max = new AdsMaxApplovinTheme.AdsMaxApplovinPopup();
        max.createInterstitialAd(splash, "popup");
        max.showAdPopup();

        // Even though no network showed a popup, the splash must still go on to MainActivity.
        assertEquals(MainActivity.class.getName(), Phone.nextStarted(splash, 15).getComponent().getClassName());
    }

    @Test
    public void widgetTapIsLoggedOnlyWhenSavedLogClickAllows() throws Exception {
        Context context = Phone.app();
        List<String> queued = new ArrayList<>();
        // Volley's request event listener records each queued request to log_theme_son.php, so the
        // test counts log attempts without reading responses.
        MySingleton.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("log_theme_son.php")) {
                queued.add(request.getUrl());
            }
        });
        Intent tap = new Intent(context, SplashActivity.class).putExtra("ClickWidget", "weather_42");

        Phone.start(tap);
        // Log click has not been enabled yet, so the tap must not queue a request.
        assertEquals(0, queued.size());

        // With log click enabled, the same tap must queue exactly one request.
        CacheWeather.setLogClickWidgetWeather(context, 1);
        Phone.start(tap);
        assertEquals(1, queued.size());
        // The ClickWidget value must end the URL as the traking_name parameter.
        assertTrue(queued.get(0).endsWith("&traking_name=weather_42"));
    }

    private static String themeData(String network, int logClickWeather) {
        // Both ad slots get the same network, and logClickWeather is written as a JSON number.
        return "{\"require_launcher\":{\"config_ads\":{\"ads_network_popup_splash\":\"" + network
                + "\",\"ads_network_banner\":\"" + network + "\"},\"reports\":{\"log_click_weather\":" + logClickWeather + "}}}";
    }
}
