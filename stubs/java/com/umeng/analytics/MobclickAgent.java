/*
 * Stand-in for com.umeng.analytics.MobclickAgent, the Umeng usage-analytics SDK. Nothing is
 * collected or sent here: the calls the app makes are accepted and do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
