/*
 * Robolectric tests of the wallpaper page's more wallpapers button, driven by saved theme data
 * whose wallpaper entry names an app package and its store page. Without that app installed, the
 * button opens a dialog showing the entry's title and description. The dialog's download button
 * opens the store and closes the dialog. When a launchable activity is registered for the package,
 * the button starts that activity instead.
 */
package com.elbelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elbelix.launcher.ui.WallpaperFragment;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFragmentTest {

    private static final String WALLPAPERS = "com.example.wallpapers";
    private static final String STORE = "https://play.google.com/store/apps/details?id=" + WALLPAPERS;
    /**
     * Single quotes become double quotes so the text is valid JSON.
     */
    private static final String DATA = ("{'require_launcher': {'wallpaper': {'url_store': '" + STORE + "', 'title': 'HD Wallpapers',"
            + " 'description': 'A wallpaper a day', 'packagename': '" + WALLPAPERS + "', 'icon': '', 'thumbai': '',"
            + " 'button_name': 'More wallpapers'}}}").replace('\'', '"');

    /**
     * Kept so each test can read the activities that this activity starts.
     */
    private MainActivity main;

    /**
     * Resets the app and saves DATA before the activity is created, so the page reads it on setup.
     * It then moves to page 2 and idles the looper so the wallpaper fragment exists before its
     * button is looked up.
     */
    private View moreWallpapers() throws Exception {
        Context context = Phone.app();
        MainActivity.writeToFile(DATA, context);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.cv)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return WallpaperFragment.getInstance().getView().findViewById(R.id.btMoreWallpaper);
    }

    @Test
    public void moreWallpapersWithoutTheAppOffersItsDownload() throws Exception {
        moreWallpapers().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HD Wallpapers", ((TextView) dialog.findViewById(R.id.wall_popup_txt_title)).getText().toString());
        assertEquals("A wallpaper a day", ((TextView) dialog.findViewById(R.id.wall_popup_txt_description)).getText().toString());

        dialog.findViewById(R.id.wall_popup_btn_download).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(STORE, started.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreWallpapersWithTheAppInstalledStartsIt() throws Exception {
        View more = moreWallpapers();
        ComponentName app = new ComponentName(WALLPAPERS, WALLPAPERS + ".Main");
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // An activity with MAIN and LAUNCHER makes the package resolvable as a launchable app.
        packages.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(app, launcher);

        more.performClick();
        // The started intent must target the registered component, not the store page.
        assertEquals(app, shadowOf(main).getNextStartedActivity().getComponent());
    }
}
