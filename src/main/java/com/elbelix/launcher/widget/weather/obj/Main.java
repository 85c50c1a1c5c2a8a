/*
 * Gson reads the temperatures as floats and the getters round them to the nearest int, for example
 * 21.5 to 22 and -2.5 to -2.
 */
package com.elbelix.launcher.widget.weather.obj;

public class Main {
    private float temp = 0;
    private float temp_min = 0;
    private float temp_max = 0;

    public int getTemp() {
        return Math.round(temp);
    }

    public int getTemp_min() {
        return Math.round(temp_min);
    }

    public int getTemp_max() {
        return Math.round(temp_max);
    }
}
