package com.velverix.enterprisecontact.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈：记录打开的Activity，用于一次关闭全部界面或退出应用。
 */
public final class AppManager {

    /**
     * Every activity in the process shares this stack, so each access locks on it and adds,
     * removes and the snapshot below never interleave.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public static void addActivity(Activity activity) {
        synchronized (activityStack) {
            // Null and an activity already listed are ignored, so a repeated add keeps one entry
            // at its first position.
            if (activity != null && !activityStack.contains(activity)) {
                activityStack.push(activity);
            }
        }
    }

    /**
     * 从栈中移除Activity（不关闭它）
     */
    public static void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /**
     * 关闭栈中所有Activity
     */
    public static void finishAllActivities() {
        ArrayList<Activity> activities;
        synchronized (activityStack) {
            // The stack is copied and cleared under the lock, and the activities are finished
            // outside it, so removeActivity calls made as they are destroyed find nothing left to
            // remove.
            activities = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        // 从栈顶开始关闭
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：关闭所有界面后结束本进程。
     * 用 killProcess 而不是 System.exit，后者会结束承载应用的虚拟机。
     */
    public void AppExit(Context context) {
        try {
            finishAllActivities();
        } finally {
            // This is in finally so the process still ends if finishing an activity throws.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
