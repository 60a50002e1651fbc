/*
 * Timer tick for the SMS code countdown. It lowers countdownSeconds by one and sends 1023, which
 * SmsLoginHandler uses to show the value and to stop the timer once it drops below zero.
 */
package com.velverix.enterprisecontact.activity;

import java.util.TimerTask;

final class SmsCountdownTask extends TimerTask
{
    final SmsLoginActivity activity;

    SmsCountdownTask(SmsLoginActivity smsLoginActivity)
    {
        super();
        activity = smsLoginActivity;
    }

    @Override
    public final void run()
    {
        activity.countdownSeconds = activity.countdownSeconds - 1;
        activity.handler.sendEmptyMessage(1023);
    }
}
