package com.velverix.enterprisecontact.view;

import android.os.Handler;
import android.os.Message;

/**
 * 通过{@link Message}延迟提交任务。
 */
public final class UiPoster {

    private static final Handler uiHandler = new UiHandler();

    public static void postToUi(Runnable runnable) {
        Message postFbuMessage = new Message();
        postFbuMessage.what = 1000;
        postFbuMessage.obj = runnable;
        // Each runnable is delayed by about one 16ms frame; UiHandler is expected to run msg.obj
        // for what 1000.
        uiHandler.sendMessageDelayed(postFbuMessage, 16L);
    }
}
