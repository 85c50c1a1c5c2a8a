package com.elbelix.launcher.widget.weather.obj;

/**
 * A Gson model holding a country string, null when the JSON lacks it.
 */
public class Sys {
    private String country;

    public String getCountry() {
        return country;
    }
}
