/*
 * Control runs from Phone.app to Phone.start with the manifest's launch intent, then to
 * Phone.nextStarted. If nothing starts within fifteen seconds, the first activity is the one
 * shown. GraphicsMode NATIVE makes drawing produce real pixels for the saved image.
 */
package com.elbelix.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): plays the phone's launcher inside Robolectric. It is not a test and
 * stays out of the normal test run: it opens the launcher activity that the manifest names, lets the
 * app run until the splash hands over, then prints the activity on screen with its texts and saves
 * its window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = Phone.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Phone.start(launch);
        System.out.println("Launcher opened " + activity.getClass().getName());

        Intent next = Phone.nextStarted(activity, 15);
        // A null result means the first activity never handed over, so the first activity is drawn
        // instead.
        if (next != null) {
            activity = Phone.start(next);
        }
        // Twenty rounds of idling plus a 100 ms sleep give the shown activity about two seconds
        // for its looper work and threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View window = activity.getWindow().getDecorView();
        // Exact specs force a 1080 by 1920 pixel window whatever the emulated screen is. Layout
        // must follow measure before draw.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        System.out.println("Showing " + activity.getClass().getName());
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Walks the view tree depth first. A view that is not VISIBLE is skipped together with all
        // its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Page titles come from the pager's adapter, not from child views, and are numbered from
        // 1.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            PagerAdapter pages = ((ViewPager) view).getAdapter();
            for (int i = 0; i < pages.getCount(); i++) {
                if (pages.getPageTitle(i) != null) {
                    System.out.println("  page " + (i + 1) + ": " + pages.getPageTitle(i));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
