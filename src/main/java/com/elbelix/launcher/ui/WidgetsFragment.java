/*
 * Shows a grid of widget previews and, when one is tapped, asks the home screen to pin the
 * matching app widget. onCreateView loads each preview drawable by name through Glide. It then
 * hides the tiles' overlay labels through checkUnlock and gives every tile a click handler that
 * drops taps made within a second of the last accepted one. Clock and calendar tiles call
 * actionTheme directly. Weather tiles first hand MainActivity a listener and request location
 * permission, and that listener calls actionTheme. actionTheme stores a ThemeWidget in SharedPrefs
 * for seven of the nine type strings and, on Android 8.0 and later where the launcher allows it,
 * calls requestPinAppWidget with a broadcast callback.
 */
package com.elbelix.launcher.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.elbelix.launcher.MainActivity;
import com.elbelix.launcher.service.Restarter;
import com.elbelix.launcher.util.ResultListener;
import com.elbelix.launcher.util.SharedPrefs;
import com.elbelix.launcher.util.ThemeWidget;
import com.elbelix.launcher.widget.CalendarClockWidget42;
import com.elbelix.launcher.widget.ClockAnalogWidget22;
import com.elbelix.launcher.widget.ClockWidget22;
import com.elbelix.launcher.widget.MonthWidget;
import com.elbelix.launcher.widget.weather.WeatherClockWidget42;
import com.elbelix.launcher.widget.weather.WeatherWidget22;
import com.elbelix.launcher.widget.weather.WeatherWidget42;
import com.elbelix.launcher.widget.weather.WeatherWidget44;
import com.melvitia.dogwowcutegraytheme.one.R;

/**
 * Reached through getInstance, whose static field is created lazily and reassigned in onResume, so
 * it can end up pointing at a fragment other than the one getInstance first built.
 */
public class WidgetsFragment extends Fragment {

    // Shared instance, replaced by the fragment that is currently resumed
    private static WidgetsFragment instance = null;

    /**
     * Host activity, cast in onCreateView and null until then; getImageDrawable and every click
     * handler rely on onCreateView having run first.
     */
    private MainActivity activity;
    /**
     * Inflated layout that checkUnlock searches, so calling checkUnlock before onCreateView throws
     * NullPointerException.
     */
    private View rootView;
    /**
     * Time in milliseconds of the last accepted tap, shared by all nine tiles. Because it starts
     * at 0, the first tap always passes: currentTimeMillis minus 0 is far above 1000.
     */
    private long timeClickTouch = 0;
    /**
     * Returns the stored fragment, creating a new one only while the static field is still null.
     */
    public static WidgetsFragment getInstance() {
        if (instance == null) {
            instance = new WidgetsFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        this.activity = (MainActivity) getActivity();
        // With attachToRoot false, the container only supplies layout params, and the fragment
        // framework adds the returned view itself.
        this.rootView =  inflater.inflate(R.layout.main_widgets, container, false);

        // Each preview resource is resolved from its name at run time through getImageDrawable, so
        // a name with no matching drawable yields id 0.
        Glide.with(activity).load(getImageDrawable("widget_clock_analog_22_demo")).into((ImageView) rootView.findViewById(R.id.clock));
        Glide.with(activity).load(getImageDrawable("widget_calendar_analog_42_demo")).into((ImageView) rootView.findViewById(R.id.lich));

        Glide.with(activity).load(getImageDrawable("widget_clock_analog_22_demo_1")).into((ImageView) rootView.findViewById(R.id.clock2));
        Glide.with(activity).load(getImageDrawable("widget_clock_22")).into((ImageView) rootView.findViewById(R.id.clock3));
        Glide.with(activity).load(getImageDrawable("widget_lich_42")).into((ImageView) rootView.findViewById(R.id.lich1));

        Glide.with(activity).load(getImageDrawable("widget_weather_demo_22")).into((ImageView) rootView.findViewById(R.id.weather_22));
        Glide.with(activity).load(getImageDrawable("widget_weather_demo_42")).into((ImageView) rootView.findViewById(R.id.weather_42));
        Glide.with(activity).load(getImageDrawable("widget_weather_demo_44")).into((ImageView) rootView.findViewById(R.id.weather_44));
        Glide.with(activity).load(getImageDrawable("widget_weather_clock_demo_42")).into((ImageView) rootView.findViewById(R.id.weather_clock_42));

        // Runs once after rootView exists, so the labels are hidden before the grid is first
        // shown; its return value is ignored here.
        checkUnlock();

        rootView.findViewById(R.id.clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce shared across tiles: if a tap is accepted at 5000 ms, a tap on any tile
                // at 5600 is dropped (600 < 1000). A tap at 6100 is then accepted, because the
                // dropped tap did not move timeClickTouch (6100 - 5000 = 1100).
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                // checkUnlock as shown returns true on every call, so this goes straight to
                // actionTheme; the loaddata branch runs the same action through a listener.
                if(checkUnlock()){
                    actionTheme("clock_analog_0");
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            actionTheme("clock_analog_0");
                        }
                    });
                }
            }
        });
        rootView.findViewById(R.id.clock2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                if(checkUnlock()){
                    actionTheme("clock_analog_1");
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            actionTheme("clock_analog_1");
                        }
                    });
                }
            }
        });
        rootView.findViewById(R.id.clock3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                if(checkUnlock()){
                    actionTheme("clock_digital");
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            actionTheme("clock_digital");
                        }
                    });
                }
            }
        });

        rootView.findViewById(R.id.lich).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                if(checkUnlock()){
                    actionTheme("calendar_analog_0");
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            actionTheme("calendar_analog_0");
                        }
                    });
                }
            }
        });
        rootView.findViewById(R.id.lich1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                if(checkUnlock()){
                    actionTheme("calendar");
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            actionTheme("calendar");
                        }
                    });
                }
            }
        });

        rootView.findViewById(R.id.weather_22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                // Deferred action for this weather tile, run only once the location step reports
                // success through the activity.
                ResultListener resultListenerLocation = new ResultListener() {
                    @Override
                    public void onResult() {
                        actionTheme("weather_22");
                        // Clearing the activity's reference means a later call through the
                        // activity will not repeat this tile's action.
                        activity.setListenerPermissionLocationOk(null);
                    }
                };

                if(checkUnlock()) {
                    // The listener is registered before the permission request so it is already in
                    // place when the activity handles the result. Each weather tap replaces
                    // whatever listener was set before.
                    activity.setListenerPermissionLocationOk(resultListenerLocation);
                    activity.userRequestPermissionLocation();
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            activity.setListenerPermissionLocationOk(resultListenerLocation);
                            activity.userRequestPermissionLocation();
                        }
                    });
                }
            }
        });
        rootView.findViewById(R.id.weather_42).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                ResultListener resultListenerLocation = new ResultListener() {
                    @Override
                    public void onResult() {
                        actionTheme("weather_42");
                        activity.setListenerPermissionLocationOk(null);
                    }
                };

                if(checkUnlock()) {
                    activity.setListenerPermissionLocationOk(resultListenerLocation);
                    activity.userRequestPermissionLocation();
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            activity.setListenerPermissionLocationOk(resultListenerLocation);
                            activity.userRequestPermissionLocation();
                        }
                    });
                }
            }
        });
        rootView.findViewById(R.id.weather_44).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                ResultListener resultListenerLocation = new ResultListener() {
                    @Override
                    public void onResult() {
                        actionTheme("weather_44");
                        activity.setListenerPermissionLocationOk(null);
                    }
                };

                if(checkUnlock()) {
                    activity.setListenerPermissionLocationOk(resultListenerLocation);
                    activity.userRequestPermissionLocation();
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            activity.setListenerPermissionLocationOk(resultListenerLocation);
                            activity.userRequestPermissionLocation();
                        }
                    });
                }
            }
        });
        rootView.findViewById(R.id.weather_clock_42).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeClickTouchNew = System.currentTimeMillis();
                if (timeClickTouchNew - timeClickTouch < 1000L){
                    return;
                }
                timeClickTouch = timeClickTouchNew;
                ResultListener resultListenerLocation = new ResultListener() {
                    @Override
                    public void onResult() {
                        actionTheme("weather_clock_42");
                        activity.setListenerPermissionLocationOk(null);
                    }
                };

                if(checkUnlock()) {
                    activity.setListenerPermissionLocationOk(resultListenerLocation);
                    activity.userRequestPermissionLocation();
                }else{
                    loaddata(new ResultListener() {
                        @Override
                        public void onResult() {
                            activity.setListenerPermissionLocationOk(resultListenerLocation);
                            activity.userRequestPermissionLocation();
                        }
                    });
                }
            }
        });

        return rootView;
    }

    /**
     * Looks the name up among this app's drawable resources by string, using the application
     * package. It returns 0 when no drawable of that name exists.
     */
    private int getImageDrawable(String drawableName){
        return getResources().getIdentifier(drawableName, "drawable", activity.getApplicationContext().getPackageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points getInstance at the fragment now on screen, including one the framework recreated
        // after a configuration change.
        instance = this;
    }

    /**
     * Hides the parent container of each of the nine tile labels, so the whole label row
     * disappears rather than only its text. It must run after onCreateView, because it reads
     * rootView.
     */
    public boolean checkUnlock(){
        ((View) rootView.findViewById(R.id.tx1).getParent()).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.tx2).getParent()).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.tx3).getParent()).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.tx4).getParent()).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.tx6).getParent()).setVisibility(View.GONE);

        ((View) rootView.findViewById(R.id.txt_weather_22).getParent()).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.txt_weather_42).getParent()).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.txt_weather_44).getParent()).setVisibility(View.GONE);
        ((View) rootView.findViewById(R.id.txt_weather_clock_42).getParent()).setVisibility(View.GONE);


        // Returned unconditionally, and every click handler treats true as the path that calls
        // actionTheme directly.
        return true;
    }

    /**
     * Runs the listener at once, on the calling thread; a null listener is skipped.
     */
    private void loaddata(ResultListener resultListener){
        if(resultListener != null) resultListener.onResult();
    }

    //region ACTION THEMES
    public void actionTheme(String type){
        // Stays null for any type string not matched below, in which case no pin request is made
        // and no ThemeWidget is saved.
        ComponentName provider = null;
        // calendar and clock_digital only request a pin here; they are absent from the later type
        // list, so the ThemeWidget built below is not stored for them.
        if (type.equals("calendar") || type.equals("clock_digital")) {
            if(type.equals("calendar")) provider = new ComponentName(getActivity(), MonthWidget.class);
            else if(type.equals("clock_digital")) provider = new ComponentName(getActivity(), ClockWidget22.class);
            // requestPinAppWidget exists only from API 26, so on older devices these two types do
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppWidgetManager mAppWidgetManager = getActivity().getSystemService(AppWidgetManager.class);
                // Returns false when the current launcher does not support pinning, and then no
                // request is sent.
                if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                    Intent intent;
                    if(type.equals("calendar")) intent = new Intent(getActivity(), MonthWidget.class);
                    else intent = new Intent(getActivity(), ClockWidget22.class);
                    intent.setAction("android.appwidget.action.APPWIDGET");
                    // The request code 111 is shared with the later block, but PendingIntents
                    // targeting different widget classes stay distinct. FLAG_MUTABLE lets the
                    // system add the new widget's id extras when it fires this broadcast after
                    // pinning.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            getContext(),
                            111,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    // The null extras bundle means no preview options are passed. The system asks
                    // the user to confirm and sends pendingIntent only if the widget is actually
                    // pinned.
                    mAppWidgetManager.requestPinAppWidget(provider, null, pendingIntent);
                }
            }
        }
        ThemeWidget themeWidget = new ThemeWidget(); // tạm lưu trữ để chuẩn bị add lên màn hình widget (START)
        // The code string is MainActivity.CODE_APP with "0" appended; for example, a CODE_APP of
        // "x" gives "x0".
        themeWidget.setCode(MainActivity.CODE_APP + "0");
        themeWidget.setType(type);

        // Exactly seven types take this path; each one saves themeWidget and assigns a provider
        // before the pin request.
        if(type.equals("clock_analog_0") || type.equals("clock_analog_1") || type.equals("calendar_analog_0") || type.equals("weather_22") || type.equals("weather_42") || type.equals("weather_44") || type.equals("weather_clock_42")){
            if(type.equals("clock_analog_0") || type.equals("clock_analog_1")){
                // Both analog clock types share one SharedPrefs setter, so only the type field on
                // the saved ThemeWidget tells them apart.
                SharedPrefs.getInstance().setAddWidgetClockAnalog(themeWidget);
                provider = new ComponentName(getActivity(), ClockAnalogWidget22.class);
            }else if(type.equals("calendar_analog_0")){
                SharedPrefs.getInstance().setAddWidgetCalendarAnalog(themeWidget);
                provider = new ComponentName(getActivity(), CalendarClockWidget42.class);
            }else if(type.equals("weather_22")){
                // All four weather types share setAddWidgetWeather, and the stored type field is
                // the only thing that distinguishes them.
                SharedPrefs.getInstance().setAddWidgetWeather(themeWidget);
                provider = new ComponentName(getActivity(), WeatherWidget22.class);
            }else if(type.equals("weather_42")){
                SharedPrefs.getInstance().setAddWidgetWeather(themeWidget);
                provider = new ComponentName(getActivity(), WeatherWidget42.class);
            }else if(type.equals("weather_44")){
                SharedPrefs.getInstance().setAddWidgetWeather(themeWidget);
                provider = new ComponentName(getActivity(), WeatherWidget44.class);
            }else if(type.equals("weather_clock_42")){
                SharedPrefs.getInstance().setAddWidgetWeather(themeWidget);
                provider = new ComponentName(getActivity(), WeatherClockWidget42.class);
            }
            // Restarter.requestBattery is called only below Android 12 (API 31); from S on, this
            // step is skipped.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
                Restarter.requestBattery(getContext().getApplicationContext());
            }

            // Same API 26 and launcher-support gates as the block above, applied to the seven
            // saved types.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                AppWidgetManager mAppWidgetManager = getActivity().getSystemService(AppWidgetManager.class);

                if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                    Intent intent;
                    // Both branches target the provider class: analog clocks build the Intent by
                    // class, and the rest copy the ComponentName chosen above.
                    if(type.equals("clock_analog_0") || type.equals("clock_analog_1")) intent = new Intent(getActivity(), ClockAnalogWidget22.class);
                    else intent = new Intent().setComponent(provider);

                    intent.setAction("android.appwidget.action.APPWIDGET");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            getContext(),
                            111,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    // provider is non-null here, because every type allowed by the outer condition
                    // assigns one in the chain above.
                    mAppWidgetManager.requestPinAppWidget(provider, null, pendingIntent);
                }
            }
        }
    }
    //endregion ACTION THEMES
}
