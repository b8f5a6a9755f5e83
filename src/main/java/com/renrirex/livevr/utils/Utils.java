/*
 * Formats a millisecond count as HH:mm:ss with fractional seconds dropped and hours not wrapped.
 * For example, 3,725,000 ms is 3725 s, which gives "01:02:05".
 */
package com.renrirex.livevr.utils;

import java.util.Locale;

public class Utils {

    /**
     * 毫秒转为 HH:mm:ss
     */
    public static String getShowTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
