/*
 * Renders an analog clock for the current time, shifted by optional hour and minute offsets, into
 * a 400 by 400 ARGB bitmap. The dial is drawn first, then three hand drawables, each spanning the
 * whole square and turned about its centre. Images passed to the setters are wrapped as
 * BitmapDrawables. init must run after the setters and before getBitmap, which returns null until
 * then.
 */
package com.elbelix.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.Calendar;

public class ClockKimDongHo {
    private Context context;
    private Canvas canvas;
    private Bitmap bitmap;
    private int sizeClock;
    private Calendar calendar;

    private int timeAdd_Gio = 0;
    private int timeAdd_Phut = 0;

    private Drawable background;
    private Drawable kim_gio;
    private Drawable kim_phut;
    private Drawable kim_giay;


    public ClockKimDongHo(Context context){
        this.context = context;
    }

    /**
     * The offsets are added to the current time. init runs here at once, so this instance draws
     * with packaged drawables unless the setters are called and init is run again.
     */
    public ClockKimDongHo(Context context, int timeAdd_Gio, int timeAdd_Phut){
        this.context = context;
        this.timeAdd_Gio = timeAdd_Gio;
        this.timeAdd_Phut = timeAdd_Phut;

        init();
    }

    // Setters
    public void setBitmap_BG(Context context, Bitmap bitmap){
        background = new BitmapDrawable(context.getResources(), bitmap);
    }
    public void setBitmap_Gio(Context context, Bitmap bitmap){
        kim_gio = new BitmapDrawable(context.getResources(), bitmap);
    }
    public void setBitmap_Phut(Context context, Bitmap bitmap){
        kim_phut = new BitmapDrawable(context.getResources(), bitmap);
    }
    public void setBitmap_Giay(Context context, Bitmap bitmap){
        kim_giay = new BitmapDrawable(context.getResources(), bitmap);
    }

    // Draws the clock face and hands for the current time into the bitmap
    public void init() {
        sizeClock = 400;
        bitmap = Bitmap.createBitmap(sizeClock, sizeClock, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Only background is tested. When it is unset, all four drawables are replaced with
        // packaged ones, so hands set without a dial are overwritten.
        if (background == null) {
            background = context.getResources().getDrawable(R.drawable.widget_clock_bg, null);
            kim_gio    = context.getResources().getDrawable(R.drawable.widget_kim_gio, null);
            kim_phut   = context.getResources().getDrawable(R.drawable.widget_kim_phut, null);
            kim_giay   = context.getResources().getDrawable(R.drawable.widget_kim_giay, null);
        }

        background.setBounds(0, 0, sizeClock, sizeClock);
        background.draw(canvas);

        // Tinh kim dongho
        updateTime();
        // Calendar.HOUR runs from 0 to 11, so 12 o'clock gives 0.
        float gio = calendar.get(Calendar.HOUR);
        float phut = calendar.get(Calendar.MINUTE);
        float giay = calendar.get(Calendar.SECOND);

        // At 3:30:45, gio 3 and phut 30 give 90 + 15 = 105 degrees, with phutAngle 180 and
        // giayAngle 270. The minute term moves this hand half a degree per minute.
        float gioAngle = (360f / 12f) * gio + (30f / 60f) * phut;
        float phutAngle = (360f / 60f) * phut;
        float giayAngle = (360f / 60f) * giay;

        // Kim Gio
        canvas.rotate(gioAngle, sizeClock/2f, sizeClock/2f);
        // Each hand image gets the whole square as bounds, so it turns about the dial centre, and
        // an unrotated image shows its hand at zero degrees.
        kim_gio.setBounds(0, 0, sizeClock, sizeClock);
        kim_gio.draw(canvas);

        // Kim Phut
        canvas.rotate((phutAngle - gioAngle), sizeClock/2f, sizeClock/2f);
        // Canvas rotations add up, so turning by phutAngle − gioAngle leaves the minute hand at
        // phutAngle in total. The second hand works the same way.
        kim_phut.setBounds(0, 0, sizeClock, sizeClock);
        kim_phut.draw(canvas);

        // Kim Giay
        canvas.rotate((giayAngle - phutAngle), sizeClock/2f, sizeClock/2f);
        kim_giay.setBounds(0, 0, sizeClock, sizeClock);
        kim_giay.draw(canvas);
    }

    private void updateTime() { // update & set current time
        if (calendar == null){
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adding the offsets can roll the date over, but only the hour, minute and second fields
        // are read.
        calendar.add(Calendar.HOUR, timeAdd_Gio);
        calendar.add(Calendar.MINUTE, timeAdd_Phut);
    }

    public Bitmap getBitmap(){
        return bitmap;
    }
}
