/*
 * Static wrappers around android.util.Log, all under one tag. log and error take any object and
 * pass String.valueOf of it, so null logs as "null"; the other four pass their text as given.
 */
package com.midatix.pr;

import android.util.Log;

/**
 * Static logging under the app's tag "myLog".
 */
public final class Logger {
    private static final String TAG = "myLog";

    public static void log(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }
}
