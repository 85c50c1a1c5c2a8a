/*
 * A Gson model of a current-weather response: place name, time dt, country under sys, temperatures
 * under main and a list of weather entries. The nested objects start out non-null, so the getters
 * return objects even when the JSON lacks those keys. toString gives the object back as JSON.
 */
package com.elbelix.launcher.widget.weather.obj;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CurrentData {
    private String name;
    private long dt = 0;
    private Sys sys = new Sys();
    private Main main = new Main();
    private ArrayList<Weather> weather = new ArrayList<>();

    public String getName() {
        return name;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public Sys getSys() {
        return sys;
    }

    public Main getMain() {
        return main;
    }

    public ArrayList<Weather> getWeather() {
        return weather;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
