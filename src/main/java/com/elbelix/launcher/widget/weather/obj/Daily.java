package com.elbelix.launcher.widget.weather.obj;

import java.util.ArrayList;

/**
 * One forecast day for Gson: time dt, min and max under temp, and its weather entries. These start
 * non-null when keys are missing.
 */
public class Daily {
    private long dt = 0;
    private Temp temp = new Temp();
    private ArrayList<Weather> weather = new ArrayList<>();

    public long getDt() {
        return dt;
    }

    public Temp getTemp() {
        return temp;
    }

    public ArrayList<Weather> getWeather() {
        return weather;
    }
}
