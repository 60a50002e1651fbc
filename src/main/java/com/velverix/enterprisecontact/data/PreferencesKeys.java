/*
 * Groups three public static, non-final String values, so any class may reassign them.
 */
package com.velverix.enterprisecontact.data;

public class PreferencesKeys
{
    public static String PRIMARY_KEY = "6dedc9478f91";
    public static String SECONDARY_KEY = "28d38eb4894f49b7a93f854571845c59";
    public static String PREFS_NAME ="phone_bundle";
}
