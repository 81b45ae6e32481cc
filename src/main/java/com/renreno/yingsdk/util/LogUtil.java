/*
 * Wraps android.util.Log debug and error output behind one static switch that starts on and can be
 * turned off at runtime.
 */
package com.renreno.yingsdk.util;

import android.util.Log;

/**
 * 日志开关，showLogEnabled 为 false 时不打印
 */
public class LogUtil {

    public static boolean showLogEnabled = true;

    public static void d(String tag, String msg) {
        if (showLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (showLogEnabled) {
            Log.e(tag, msg);
        }
    }
}
