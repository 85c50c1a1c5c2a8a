/*
 * Keeps home-screen analog clock widgets drawn from per-widget themes stored in SharedPrefs.
 * onUpdate attaches the pending theme to a new widget and draws it, onReceive redraws every
 * instance after each broadcast, and onDeleted drops the entries of removed widgets. drawWidget
 * builds a RemoteViews that opens SplashActivity on tap, picks the stored theme for the id and
 * builds asset paths for a dial and three hand images. On Android 12 and up the images go to the
 * view's own clock setters. Below that, ClockKimDongHo composes them into one still bitmap, and
 * the static mapTimeUpdate throttles redraws of each id.
 */
package com.elbelix.launcher.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elbelix.launcher.MainActivity;
import com.elbelix.launcher.SplashActivity;
import com.elbelix.launcher.util.SharedPrefs;
import com.elbelix.launcher.util.ThemeWidget;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.HashMap;
import java.util.List;

public class ClockAnalogWidget22 extends AppWidgetProvider {

    /**
     * Holds the last draw time in milliseconds per widget id and is used only below Android 12 to
     * drop redraws that come within 500 ms of the last. It is created on first use and shared by
     * every instance in the process. Its entries are never removed.
     */
    private static HashMap<Integer, Long> mapTimeUpdate;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Register the pending widget theme for the newly added widget
        try {
            // Only the first id receives the pending theme. Any exception in this block, such as
            // from an empty id array, is printed, and drawing still goes ahead below.
            int appWidgetId = appWidgetIds[0];
            ThemeWidget themeWidget = SharedPrefs.getInstance().getAddWidgetClockAnalog();
            if (TextUtils.isEmpty(themeWidget.getType())) {
                themeWidget.setType("clock_analog_0");
            }
            themeWidget.setCode(MainActivity.CODE_APP + "0");
            themeWidget.setAppWidgetId(appWidgetId);
            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetClockAnalog();
            // Every call appends a new entry, so the list can hold several entries for one id.
            // drawWidget uses the first match and onDeleted removes all of them.
            list.add(themeWidget);
            SharedPrefs.getInstance().setListWidgetClockAnalog(list);
            // Setting null clears the pending slot once its theme has been stored in the list.
            SharedPrefs.getInstance().setAddWidgetClockAnalog(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int appWidgetId: appWidgetIds){
            drawWidget(context, appWidgetId);
        }
    }

    /**
     * Redraws every placed instance of this provider. Below Android 12 each id is still subject to
     * the 500 ms gap in drawWidget.
     */
    public static void redrawWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockAnalogWidget22.class));
        for (int appWidgetId: appWidgetIds){
            drawWidget(context, appWidgetId);
        }
    }

    private static void drawWidget(Context context, int appWidgetId){
        // Below Android 12 a widget that was never drawn counts as drawn 1000 ms ago, so it
        // passes. One drawn at 10000 and asked again at 10300 gives 300 ≤ 500 and is skipped. The
        // time is stored only when the draw goes ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (mapTimeUpdate == null){
                mapTimeUpdate = new HashMap<>();
            }
            long now = System.currentTimeMillis();
            long lastRedraw;
            // Time of the last redraw of this widget (or long enough ago if never drawn)
            if (mapTimeUpdate.containsKey(appWidgetId)){
                lastRedraw = mapTimeUpdate.get(appWidgetId);
            } else {
                lastRedraw = now - 1000;
            }
            long sinceLastRedraw = now - lastRedraw;

            // Skip redraws that come within 500 ms of the previous one
            if (sinceLastRedraw <= 500){
                return;
            }
            mapTimeUpdate.put(appWidgetId, now);
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_clock_analog_22);
        Intent intentSplash = new Intent(context.getApplicationContext(), SplashActivity.class);
        intentSplash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent to
        // SplashActivity. Android 12 and up require each PendingIntent to state FLAG_IMMUTABLE or
        // FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                intentSplash, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null){
            rv.setOnClickPendingIntent(R.id.widget_content_all, pendingIntent);
        }

        // Lấy chủ đề
        ThemeWidget themeWidget = null;
        // The first entry whose id matches wins.
        List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetClockAnalog();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAppWidgetId() == appWidgetId) {
                themeWidget = list.get(i);
                break;
            }
        }
        // With no stored theme the method returns before any updateAppWidget call, so the widget
        // is left as it was, without the tap action.
        if (themeWidget == null) {
            return;
        }
        String clock_bg   = "file:///android_asset/" + themeWidget.getType() + "/clock_bg.png";
        String clock_gio  = "file:///android_asset/" + themeWidget.getType() + "/widget_kim_gio.png";
        String clock_phut = "file:///android_asset/" + themeWidget.getType() + "/widget_kim_phut.png";
        String clock_giay = "file:///android_asset/" + themeWidget.getType() + "/widget_kim_giay.png";

        // Load đồng hồ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setClockAnalogOnWidget_SDK_31(context, rv, appWidgetId, clock_bg, clock_gio, clock_phut, clock_giay);
        } else {
            setClockAnalogOnWidget_SDK_30(context, rv, appWidgetId, clock_bg, clock_gio, clock_phut, clock_giay);
        }
    }

    // Load the dial and hand images one after another, then apply them to the widget
    public static void setClockAnalogOnWidget_SDK_31(Context context, RemoteViews rv, int appWidgetId, String url_bg, String url_gio, String url_phut, String url_giay) {
        // Pushing the layout first gives the widget its tap action before any image has loaded. No
        // failure callback is overridden, so if one load fails the later ones never start and no
        // images are applied.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
        // The nested callbacks share this array because a captured local must be effectively
        // final. A slot is filled when its load succeeds.
        Bitmap[] bit_map = new Bitmap[4]; // bg-gio-phut-giay
        Glide.with(context).asBitmap().load(url_bg).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bit_map[0] = resource;
                Glide.with(context).asBitmap().load(url_gio).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            bit_map[1] = resource;
                            Glide.with(context).asBitmap().load(url_phut).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    try {
                                        bit_map[2] = resource;
                                        Glide.with(context).asBitmap().load(url_giay).into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                try {
                                                    bit_map[3] = resource;

                                                    synchronized (rv) {
                                                        // setIcon calls the named method with an Icon on the
                                                        // target view, so that view must offer setDial,
                                                        // setHourHand, setMinuteHand and setSecondHand, as
                                                        // AnalogClock does from Android 12. The view then
                                                        // moves the hands itself.
                                                        rv.setIcon(R.id.widget_clock_analog_22,"setDial",Icon.createWithBitmap(bit_map[0]));
                                                        rv.setIcon(R.id.widget_clock_analog_22,"setHourHand",Icon.createWithBitmap(bit_map[1]));
                                                        rv.setIcon(R.id.widget_clock_analog_22,"setMinuteHand",Icon.createWithBitmap(bit_map[2]));
                                                        rv.setIcon(R.id.widget_clock_analog_22,"setSecondHand",Icon.createWithBitmap(bit_map[3]));

                                                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                                        // This second push replaces the widget with a
                                                        // RemoteViews that carries both the tap action and
                                                        // the four images.
                                                        appWidgetManager.updateAppWidget(appWidgetId, rv);
                                                    }

                                                } catch (Exception e) { e.printStackTrace(); }
                                            }

                                            @Override

                                            public void onLoadCleared(Drawable placeholder) {}
                                        });
                                    } catch (Exception e) { e.printStackTrace(); }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {}
                            });
                        } catch (Exception e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {}
                });
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {}
        });
    }

    /**
     * Below Android 12 the images are composed into one still bitmap showing the time at which the
     * last image arrived, so the shown time changes only when the widget is drawn again.
     */
    public static void setClockAnalogOnWidget_SDK_30(Context context, RemoteViews rv, int appWidgetId, String url_bg, String url_gio, String url_phut, String url_giay) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
        Bitmap[] bit_map = new Bitmap[4]; // bg-gio-phut-giay
        Glide.with(context).asBitmap().load(url_bg).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bit_map[0] = resource;
                Glide.with(context).asBitmap().load(url_gio).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        bit_map[1] = resource;
                        Glide.with(context).asBitmap().load(url_phut).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                bit_map[2] = resource;
                                Glide.with(context).asBitmap().load(url_giay).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        bit_map[3] = resource;

                                        // init must run after the four setters, because it draws
                                        // whichever drawables are set at that moment. The result
                                        // is a 400 by 400 bitmap.
                                        ClockKimDongHo kimDongHo = new ClockKimDongHo(context);
                                        kimDongHo.setBitmap_BG(context, bit_map[0]);
                                        kimDongHo.setBitmap_Gio(context, bit_map[1]);
                                        kimDongHo.setBitmap_Phut(context, bit_map[2]);
                                        kimDongHo.setBitmap_Giay(context, bit_map[3]);

                                        kimDongHo.init();
                                        Bitmap bitmap = kimDongHo.getBitmap();

                                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                        synchronized (rv) {
                                            // The bitmap goes into a separate image view,
                                            // widget_clock_analog_22_image, and not into the clock
                                            // view used on Android 12.
                                            rv.setImageViewBitmap(R.id.widget_clock_analog_22_image, bitmap);
                                            appWidgetManager.updateAppWidget(appWidgetId, rv);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {}
                                });
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {}
                        });
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {}
                });
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {}
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks, and the redraw below then follows every broadcast this provider
        // receives. For an update, onUpdate has just drawn, so below Android 12 the 500 ms gap
        // drops the repeat.
        super.onReceive(context, intent);
        redrawWidgets(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // For each deleted id the list is read, stripped and saved again. Stepping i back after a
        // removal rechecks the item shifted into that slot: ids [5, 5, 7] with 5 deleted become
        // [5, 7] at i 0, then [7].
        for (int appWidgetId: appWidgetIds){
            List<ThemeWidget> list = SharedPrefs.getInstance().getListWidgetClockAnalog();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAppWidgetId() == appWidgetId) {
                    list.remove(i);
                    i--;
                }
            }
            SharedPrefs.getInstance().setListWidgetClockAnalog(list);
        }
    }
}
