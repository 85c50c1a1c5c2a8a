package com.elbelix.launcher.widget.weather.obj;

/**
 * Daily min and max temperatures, kept as floats and returned rounded to int.
 */
public class Temp {
    private float min = 0;
    private float max = 0;

    public int getMin() {
        return Math.round(min);
    }

    public int getMax() {
        return Math.round(max);
    }
}
