package com.velverix.enterprisecontact.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程上的 Handler：what 为 1000 的消息，运行 msg.obj 里的 Runnable。
 */
public final class UiHandler extends Handler {

    public UiHandler() {
        // The handler is bound to the main looper, so runnables run on the UI thread whichever
        // thread creates it.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
