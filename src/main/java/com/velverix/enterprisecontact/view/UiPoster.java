/*
 * Delays a Runnable by 16 ms, about one frame, by sending it as a Message tagged 1000 to a static
 * UiHandler.
 */
package com.velverix.enterprisecontact.view;

import android.os.Handler;
import android.os.Message;

/**
 * 通过{@link Message}延迟提交任务。
 */
public final class UiPoster {

    private static final Handler uiHandler = new UiHandler();

    public static void postToUi(Runnable runnable) {
        Message message = new Message();
        message.what = 1000;
        message.obj = runnable;
        uiHandler.sendMessageDelayed(message, 16L);
    }
}
