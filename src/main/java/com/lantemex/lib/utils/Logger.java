/*
 * Writes warnings to the Android log under one fixed tag.
 */
package com.lantemex.lib.utils;

import android.util.Log;

/**
 * The library's log.
 */
public final class Logger {

    private static final String TAG = "lantemex";

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
