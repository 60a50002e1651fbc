/*
 * Runs when a different phone logs in. It clears the tables handled by
 * EnterpriseDao.clearAllTables, deletes stored feedback through FeedBackDao, and wipes all
 * preferences through PreferenceUtil. Each call uses the activity held by SmsLoginHandler.
 */
package com.velverix.enterprisecontact.activity;

import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.db.FeedBackDao;
import com.velverix.enterprisecontact.util.PreferenceUtil;

final class LogoutCleanupTask implements Runnable
{
    final SmsLoginHandler handler;

    LogoutCleanupTask(SmsLoginHandler smsLoginHandler)
    {
        super();
        handler = smsLoginHandler;
    }

    @Override
    public final void run()
    {
        new EnterpriseDao(handler.activity);
        EnterpriseDao.clearAllTables();
        (new FeedBackDao(handler.activity)).clearFeedBacks();
        PreferenceUtil.clearAll(handler.activity);
    }
}
