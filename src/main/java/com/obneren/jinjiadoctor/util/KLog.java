/*
 * Writes to logcat: i and e use one fixed tag and accept any object through String.valueOf, while
 * a uses the caller's tag with Log.wtf.
 */
package com.obneren.jinjiadoctor.util;

import android.util.Log;

/**
 * 日志工具，统一使用一个TAG输出
 */
public class KLog {

    private static final String TAG = "jjd";

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void a(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
