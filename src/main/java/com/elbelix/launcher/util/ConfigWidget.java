/*
 * Holds the option and colour strings of the widget configuration. They are filled either by the
 * constructor or by Gson, as MonthWidget does from the cached config JSON. isDataGoodOK tells
 * whether the two colours the widgets rely on are present. toString turns the object back into
 * JSON.
 */
package com.elbelix.launcher.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class ConfigWidget {
    /**
     * Field names double as the JSON keys Gson reads, so renaming one breaks parsing of existing
     * config.
     */
    private String enable_lich;
    private String color_backgroud_row_week;
    private String color_text_in_rowweek;
    private String color_text_dayinmonth;
    private String color_text_dayoutmonth;
    private String color_text_big_date;
    private String color_text_weather;

    public ConfigWidget(String enable_lich, String color_backgroud_row_week, String color_text_in_rowweek, String color_text_dayinmonth,
                        String color_text_dayoutmonth, String color_text_big_date, String color_text_weather) {
        this.enable_lich = enable_lich;
        this.color_backgroud_row_week = color_backgroud_row_week;
        this.color_text_in_rowweek = color_text_in_rowweek;
        this.color_text_dayinmonth = color_text_dayinmonth;
        this.color_text_dayoutmonth = color_text_dayoutmonth;
        this.color_text_big_date = color_text_big_date;
        this.color_text_weather = color_text_weather;
    }

    public String getEnable_lich() {
        return enable_lich;
    }

    public String getColor_text_dayinmonth() {
        return color_text_dayinmonth;
    }

    public String getColor_text_weather() {
        return color_text_weather;
    }

    // The widgets parse these two colours
    public boolean isDataGoodOK() {
        // TextUtils.isEmpty treats null and an empty string alike. A config without either key
        // therefore fails, for example one that sets color_text_weather but not
        // color_text_dayinmonth.
        return !TextUtils.isEmpty(color_text_dayinmonth) && !TextUtils.isEmpty(color_text_weather);
    }

    @Override
    public String toString() {
        // Gson writes each field under its own name and leaves null fields out.
        return new Gson().toJson(this);
    }
}
