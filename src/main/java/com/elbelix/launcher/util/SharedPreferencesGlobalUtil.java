/*
 * Stores strings, and longs written as decimal text, in one private preferences file that every
 * caller shares; the TimeAutoRate pair records and reads a wall-clock timestamp through the same
 * long helpers.
 */
package com.elbelix.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesGlobalUtil {
    public static String getValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("preferences_global", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static void setValue(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("preferences_global", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null value deletes the key instead of storing it, so getValue then returns null for
        // that key.
        if (value != null) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        // commit writes synchronously on the calling thread before setValue returns.
        editor.commit();
    }

    public static long getLongValue(Context context, String key) {
        String value = getValue(context, key);

        // A missing or empty entry reads as 0, and so does unparsable text such as "abc", through
        // the catch below.
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static void setLongValue(Context context, String key, long value) {
        setValue(context, key, value + "");
    }

    public static long getTimeAutoRate(Context context) {
        return getLongValue(context, "TimeAutoRate");
    }

    public static void setTimeAutoRate(Context context) {
        setLongValue(context, "TimeAutoRate", System.currentTimeMillis());
    }
}
