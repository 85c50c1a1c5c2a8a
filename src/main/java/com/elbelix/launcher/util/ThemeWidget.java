/*
 * A plain record of one widget: code, type, size and app widget id. SharedPrefs stores it as JSON.
 */
package com.elbelix.launcher.util;

public class ThemeWidget {
    private String code;
    private String type;
    private String size;
    /**
     * Stays 0 when it was never set or the stored JSON lacks it.
     */
    private int appWidgetId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }
}
