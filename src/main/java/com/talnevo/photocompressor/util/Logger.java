/*
 * Forwards debug and error messages to Android's log only while the debugEnabled flag, false by
 * default, is set.
 */
package com.talnevo.photocompressor.util;

import android.util.Log;

public class Logger {
    protected static boolean debugEnabled;

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
    }
}
