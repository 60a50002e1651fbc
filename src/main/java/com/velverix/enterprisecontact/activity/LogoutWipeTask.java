/*
 * Performs the logout on whatever thread runs it. It wipes the enterprise tables, stored feedback
 * and all preferences, marks the logout button's progress complete, opens LoginActivity and
 * finishes the activities tracked by AppManager.
 */
package com.velverix.enterprisecontact.activity;

import android.content.Intent;

import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.db.FeedBackDao;
import com.velverix.enterprisecontact.util.AppManager;
import com.velverix.enterprisecontact.util.PreferenceUtil;

final class LogoutWipeTask implements Runnable
{

	final LogoutConfirmListener confirmListener;

	LogoutWipeTask(LogoutConfirmListener confirmListener)
	{
		this.confirmListener = confirmListener;
	}

	@Override
	public final void run()
	{
		new EnterpriseDao(confirmListener.logoutListener.activity).clearAllTables();
		new FeedBackDao(confirmListener.logoutListener.activity).clearFeedBacks();
		// Clearing every preference also drops pre_search_content, staff_count and close_call_tip,
		// so the search history, staff total hint and call-tip choice are lost.
		PreferenceUtil.clearAll(confirmListener.logoutListener.activity);
		confirmListener.logoutListener.activity.progressHelper.setProgress(confirmListener.logoutListener.activity.logoutButton, 100);
		Intent intent = new Intent(confirmListener.logoutListener.activity, LoginActivity.class);
		// LoginActivity is started before AppManager finishes the tracked activities, which
		// include the settings screen that started it.
		confirmListener.logoutListener.activity.startActivity(intent);
		AppManager.finishAllActivities();
	}
}
