/*
 * Reads and writes string, int and boolean values in one private shared-preferences file named
 * cm_preferences. Each write opens an editor and commits synchronously, so the value is on disk
 * when the call returns. Reads return "", 0 or false for a key that was never set.
 */
package com.velverix.enterprisecontact.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {

    private static final String PREFERENCES = "cm_preferences";

    public static String getString(String column, Context context) {
        // The empty-string default is what FeedbackDao takes to mean no time has been stored yet.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(column, "");
    }

    public static void clearAll(Context context) {
        // Removes every key in the file, including the baseline time FeedbackDao keeps under
        // pre_show_feedback_time.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void putInt(String name, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static void putString(String name, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void putBoolean(String name, boolean value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean getBoolean(String column, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(column, false);
    }

    public static int getInt(String column, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(column, 0);
    }
}
