/*
 * Measures and empties the app's internal cache folder and, only while external storage is
 * mounted, its external cache folder. Both operations walk the folder trees recursively:
 * getFolderSize adds up file lengths, and deleteContents removes children before their parents
 * while keeping the cache folders themselves. getFormatSize turns a byte count into short text
 * with one decimal.
 */
package com.mobile.webzhuan.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache folders (internal, and external when mounted).
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        File externalCacheDir = getExternalCacheDir(context);
        if (externalCacheDir != null) {
            cacheSize += getFolderSize(externalCacheDir);
        }
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        File externalCacheDir = getExternalCacheDir(context);
        if (externalCacheDir != null) {
            deleteContents(externalCacheDir);
        }
    }

    private static File getExternalCacheDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return null;
    }

    private static void deleteContents(File dir) {
        // A null or unlistable folder has nothing to delete.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A folder is emptied first because delete fails on a folder that still has
                // children.
                deleteContents(child);
            }
            child.delete();
        }
    }

    public static long getFolderSize(File file) {
        long size = 0;
        File[] children = file == null ? null : file.listFiles();
        if (children == null) {
            // A plain file reports its own length; null or an unlistable folder reports 0.
            return file != null && file.isFile() ? file.length() : 0;
        }
        for (File child : children) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /**
     * Readable size, e.g. "0.0Byte", "12.5KB", "3.2MB", "1.1GB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Below 1024 bytes the double prints as it is, so 512 gives 512.0Byte.
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // Example: 1536000 bytes is 1500 KB, then 1.4648 MB, which rounds to 1.5MB.
            return round(megaByte) + "MB";
        }
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        // Going through Double.toString rounds the printed decimal, so a value that prints ending
        // in 5 rounds up even when its binary value lies just below it.
        return new BigDecimal(Double.toString(value)).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }
}
