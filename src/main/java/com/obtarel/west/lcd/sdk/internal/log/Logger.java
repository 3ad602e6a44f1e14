/*
 * Thin wrapper over android.util.Log at debug, warn and error levels, passing tag, message and
 * throwable through unchanged.
 */
package com.obtarel.west.lcd.sdk.internal.log;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
