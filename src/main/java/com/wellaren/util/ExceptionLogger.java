/*
 * Logs an exception's message and stack trace at error level, tag ExceptionLogger.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {

    public static void log(Exception ex) {
        Log.e("ExceptionLogger", ex.getMessage(), ex);
    }
}
