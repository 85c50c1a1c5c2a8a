/*
 * Robolectric tests of MainActivity's own behaviour: the three pager pages and their titles, fresh
 * page singletons after recreation, the back key closing an open overlay before the screen
 * finishes, and each wallpaper target button. Every test goes through Phone.app first, so static
 * page instances left by earlier tests cannot leak in.
 */
package com.elbelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elbelix.launcher.ui.HomeFragment;
import com.elbelix.launcher.ui.WallpaperFragment;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() throws Exception {
        Phone.app();
        // Returns an activity already taken through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pagerHasHomeWidgetsAndWallpaperPages() throws Exception {
        MainActivity activity = start();
        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.cv)).getAdapter();

        assertEquals(3, adapter.getCount());
        assertEquals("Home", adapter.getPageTitle(0));
        assertEquals("Widgets", adapter.getPageTitle(1));
        assertEquals("Wallpaper", adapter.getPageTitle(2));
        assertNotNull(activity.findViewById(R.id.tabs));
    }

    @Test
    public void recreatedScreenGetsPagesOfItsOwn() throws Exception {
        Phone.app();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.cv);
        // Visiting page 2 and then page 0, idling the looper each time, makes the pager create the
        // fragments so their singletons exist before recreation.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment wallpaper = WallpaperFragment.getInstance();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = HomeFragment.getInstance();

        // Recreate destroys and rebuilds the activity. The checks below require new page
        // singletons bound to the new activity, not the instances captured above.
        screen.recreate();
        ((ViewPager) screen.get().findViewById(R.id.cv)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(home, HomeFragment.getInstance());
        assertNotSame(wallpaper, WallpaperFragment.getInstance());
        assertSame(screen.get(), WallpaperFragment.getInstance().getActivity());
    }

    @Test
    public void closeButtonAndBackCloseAnOpenOverlayBeforeLeaving() throws Exception {
        MainActivity activity = start();
        View info = activity.findViewById(R.id.popup_info_choose_launcher);
        View openInfo = HomeFragment.getInstance().getView().findViewById(R.id.infoChooseLauncherOther);

        openInfo.performClick();
        // The overlay's own close button must hide it, just as back does below.
        activity.findViewById(R.id.popup_info_choose_launcher_btn_close).performClick();
        assertEquals(View.GONE, info.getVisibility());

        openInfo.performClick();
        // The first back press hides the reopened info popup and must not finish the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(activity.isFinishing());

        // With no overlay open, back falls through to the default handling and finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallpaperChooserSetsHomeLockOrBoth() throws Exception {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.cv)).setCurrentItem(2);
        // Idling the looper lets the pager build the wallpaper page before its button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View apply = WallpaperFragment.getInstance().getView().findViewById(R.id.btApply);
        View chooser = activity.findViewById(R.id.wallpaper_choose_type);
        // The shadow keeps the bitmap set for each flag, so home and lock can be read separately.
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(activity));

        apply.performClick();
        assertEquals(View.VISIBLE, chooser.getVisibility());
        activity.findViewById(R.id.wallpaper_choose_type_close).performClick();
        assertEquals(View.GONE, chooser.getVisibility());

        apply.performClick();
        activity.findViewById(R.id.wallpaper_choose_type_home).performClick();
        Bitmap home = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(home);
        // Home sets only FLAG_SYSTEM, so lock stays empty.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals(View.GONE, chooser.getVisibility());

        apply.performClick();
        activity.findViewById(R.id.wallpaper_choose_type_lock).performClick();
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
        // Setting lock alone leaves the earlier home bitmap object in place.
        assertSame(home, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));

        apply.performClick();
        activity.findViewById(R.id.wallpaper_choose_type_all).performClick();
        // Each call decodes a fresh bitmap, so setting both replaces the home object and puts that
        // same new object on lock.
        assertNotSame(home, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertSame(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM), wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals(View.GONE, chooser.getVisibility());
    }
}
