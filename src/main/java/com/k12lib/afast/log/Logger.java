/*
 * Writes msg to the Android log at debug level under the tag "k12".
 */
package com.k12lib.afast.log;

import android.util.Log;

/** Debug log. */
public class Logger {
    public static void d(String msg) {
        Log.d("k12", msg);
    }
}
