package com.velverix.enterprisecontact.activity;

import android.content.Intent;

import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.db.FeedBackDao;
import com.velverix.enterprisecontact.util.AppManager;
import com.velverix.enterprisecontact.util.PreferenceUtil;

/**
 * Logout: wipes local tables, feedback and all preferences, then returns to login and closes every
 * activity.
 */
final class SettingActivity$1$1$1 implements Runnable
{

	final SettingActivity$1$1 outer;

	SettingActivity$1$1$1(SettingActivity$1$1 confirmListener)
	{
		outer = confirmListener;
	}

	@Override
	public final void run()
	{
		(new EnterpriseDao(outer.outer.activity)).clearAllTables();
		(new FeedBackDao(outer.outer.activity)).clearFeedBacks();
		PreferenceUtil.clearAll(outer.outer.activity);
		// Runs on the UI thread after the clearing, so the progress update shows only once the
		// work is done.
		outer.outer.activity.progressHelper.setProgress(outer.outer.activity.logoutButton, 100);
		Intent intent = new Intent(outer.outer.activity, LoginActivity.class);
		outer.outer.activity.startActivity(intent);
		AppManager.getInstance();
		// Called after startActivity so the login screen is already started when every other
		// activity is closed.
		AppManager.finishAllActivities();
	}
}
