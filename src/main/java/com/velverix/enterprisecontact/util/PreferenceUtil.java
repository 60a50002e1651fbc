package com.velverix.enterprisecontact.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtil {

    public static String getString2(String column, Context context) {
        final String preferences = "cm_preferences";
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getString(column, "");
    }

    public static void clearAll(Context context) {
        final String preferences = "cm_preferences";
        context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void putInt(String name, int value, Context context) {
        final String preferences = "cm_preferences";
        SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static void putString(String name, String value, Context context) {
        final String preferences = "cm_preferences";
        SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void putBoolean(String name, boolean value, Context context) {
        final String preferences = "cm_preferences";
        SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean getBoolean2(String column, Context context) {
        final String preferences = "cm_preferences";
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getBoolean(column, false);
    }

    public static int getInt2(String column, Context context) {
        final String preferences = "cm_preferences";
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getInt(column, 0);
    }
}
