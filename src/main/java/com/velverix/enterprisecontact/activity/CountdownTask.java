/*
 * Timer tick that lowers the reset activity's countdown by one second and posts message 1023 so
 * the handler redraws it on the UI thread.
 */
package com.velverix.enterprisecontact.activity;

import java.util.TimerTask;

/**
 * 倒计时的任务线程
 */
final class CountdownTask extends TimerTask {

    final ResetPwdActivity activity;

    CountdownTask(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.countdownSeconds--;
        this.activity.handler.sendEmptyMessage(1023);
    }
}
