/*
 * Writes debug logs only when debug is true, which nothing here changes, so as written both
 * methods emit nothing; logWithContext still needs a non-null context.
 */
package com.velverix.enterprisecontact.util;

import android.content.Context;
import android.util.Log;

public final class LogUtil {
    private static boolean debug = false;

    public static void logWithContext(Context context, String message) {
        String tag = context.getClass().getSimpleName();
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void logWithTag(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
