/*
 * Sums the size of, or deletes, every file ending in .apk (in any letter case) directly inside the
 * public Downloads folder; subfolders are not searched. getApkFiles returns an empty array when
 * the folder is missing or unreadable, so both methods then do nothing. The total is formatted by
 * CacheUtil.getFormatSize.
 */
package com.mobile.webzhuan.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

/**
 * Size and removal of the APK files that downloads left in the public Downloads folder.
 */
public class ApkCacheUtil {

    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File apk : getApkFiles()) {
            size += apk.length();
        }
        return CacheUtil.getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File apk : getApkFiles()) {
            apk.delete();
        }
    }

    private static File[] getApkFiles() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] apks = dir == null ? null : dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().toLowerCase().endsWith(".apk");
            }
        });
        return apks == null ? new File[0] : apks;
    }
}
