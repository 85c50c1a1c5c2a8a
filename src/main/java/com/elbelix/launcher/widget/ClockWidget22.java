/*
 * Widget provider that pushes the bare widget_clock22 layout to each instance when updated or when
 * redrawWidgets is called, setting no content of its own. buildUpdate can render a time string
 * into a bitmap, and received broadcasts are logged.
 */
package com.elbelix.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.RemoteViews;

import com.melvitia.dogwowcutegraytheme.one.R;

public class ClockWidget22 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId: appWidgetIds){
            drawWidget(context, appWidgetId);
        }
    }

    public static void redrawWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWidget22.class));
        for (int appWidgetId: appWidgetIds){
            drawWidget(context, appWidgetId);
        }
    }

    private static void drawWidget(Context context, int appWidgetId){

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_clock22);

        // The RemoteViews carries no actions, so the widget shows only what the layout itself
        // defines and has no tap action from this code.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Renders time in white at 65 px, using the asset font font_regular.ttf, onto a transparent
     * 300 by 150 bitmap. With Align.CENTER the text is centred on x 80, left of the bitmap's
     * middle at 150, with its baseline at y 60. The typeface is loaded from assets on every call.
     */
    public Bitmap buildUpdate(Context context, String time) {
        Bitmap myBitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();

        Typeface font = Typeface.createFromAsset(context.getAssets(), "font_regular.ttf");

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(font);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(65f);
        paint.setTextAlign(Paint.Align.CENTER);
        myCanvas.drawText(time, 80f, 60f, paint);
        return myBitmap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Widgets are drawn only through super's dispatch to onUpdate; this method itself just
        // logs the action.
        super.onReceive(context, intent);
        Log.i("XXX    onReceive", "  onReceive:      " + intent.getAction());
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
    }
}
