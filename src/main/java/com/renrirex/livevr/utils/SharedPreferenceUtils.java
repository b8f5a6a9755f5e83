/*
 * Reads and writes string and boolean values in one private preferences file named "config".
 * Writes use commit, which blocks the caller until the file is written.
 */
package com.renrirex.livevr.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的配置
 */
public class SharedPreferenceUtils {

    private static final String NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * getBoolean throws ClassCastException if the key holds a string.
     */
    public static boolean getValue(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        // The boolean result of commit is not checked.
        getSp(context).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }
}
