package com.velverix.enterprisecontact.activity;

import java.util.TimerTask;

final class SmsCountdownTask extends TimerTask
{
    final SmsLoginActivity activity;

    SmsCountdownTask(SmsLoginActivity smsloginactivity)
    {
        super();
        activity = smsloginactivity;
    }

    @Override
    public final void run()
    {
        activity.countdownSeconds = activity.countdownSeconds - 1;
        activity.handler.sendEmptyMessage(1023);
    }
}
