/*
 * Checks a cold start with no saved theme data and no backend. The manifest's launch intent must
 * name SplashActivity, and that splash must start MainActivity within fifteen seconds.
 */
package com.elbelix.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashThatReachesMainWithoutBackendOrSavedData() throws Exception {
        Context context = Phone.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Phone.start(launch);
        Intent next = Phone.nextStarted(splash, 15);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
