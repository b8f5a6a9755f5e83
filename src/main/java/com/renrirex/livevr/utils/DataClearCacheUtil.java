/*
 * Measures and empties the app's internal cache directory, plus the external one when external
 * storage is mounted. Sizes are summed recursively over plain files and formatted with units.
 */
package com.renrirex.livevr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用内部与外部缓存的大小与清除
 */
public class DataClearCacheUtil {

    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        // getExternalCacheDir may be null. getFolderSize counts a null as 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    // 删除目录下的所有文件，目录本身保留
    private static void deleteDir(File dir) {
        // Children are emptied before delete() is called on them, because a directory only deletes
        // when empty. Failed deletes are ignored.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
                child.delete();
            }
        }
    }

    private static long getFolderSize(File file) {
        // listFiles gives null for a plain file, so its length is returned. A null file counts as
        // 0. A directory adds only its children's sizes, not its own length.
        File[] children = file == null ? null : file.listFiles();
        if (children == null) {
            return file == null ? 0 : file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Small sizes print the raw double. For example, 512 gives "512.0Byte".
        if (size < 1024) {
            return size + "Byte";
        }
        int unit = 0;
        size = size / 1024;
        // Stops at TB. For example, 1,572,864 bytes becomes 1536 KB, then 1.5 MB, and prints
        // "1.50MB".
        while (size >= 1024 && unit < units.length - 1) {
            size = size / 1024;
            unit++;
        }
        // Two decimals, rounded half up. toPlainString avoids exponent notation.
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
