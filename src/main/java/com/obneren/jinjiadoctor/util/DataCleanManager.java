/*
 * Measures and clears the app's internal cache directory, plus its external cache directory when
 * external storage is mounted. Both public methods walk the directory trees recursively, through
 * getFolderSize and deleteContents. getFormatSize turns the byte total into text, dividing by 1024
 * for each unit step.
 */
package com.obneren.jinjiadoctor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部缓存目录和外部缓存目录）的大小统计与清除
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * @return 缓存总大小，如 "0K"、"12.50KB"、"3.20MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (isExternalMounted()) {
            // getExternalCacheDir can return null, and getFolderSize counts null as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 删除两个缓存目录里的所有内容（目录本身保留）
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (isExternalMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            // A null or missing path counts as 0, so a cache directory that does not exist yet
            // leaves the total unchanged.
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when a directory cannot be read, and that case is counted as
        // empty.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A subdirectory is emptied first because File.delete only removes empty
                // directories.
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        // Below 1024 bytes the text is "0K"; 1536 bytes is 1.5 KB and is formatted as "1.50KB".
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.CHINA, "%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.CHINA, "%.2fMB", mb);
        }
        return String.format(Locale.CHINA, "%.2fGB", gb);
    }
}
