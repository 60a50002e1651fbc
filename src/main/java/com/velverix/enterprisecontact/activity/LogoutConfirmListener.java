/*
 * Positive-button handler of the logout dialog. It closes the dialog, puts the logout button into
 * its progress state, then runs LogoutWipeTask.
 */
package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;

final class LogoutConfirmListener implements android.content.DialogInterface.OnClickListener
{

	final LogoutClickListener logoutListener;

	LogoutConfirmListener(LogoutClickListener logoutListener)
	{
		this.logoutListener = logoutListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		logoutListener.activity.progressHelper.start(logoutListener.activity.logoutButton);
		// Dialog callbacks arrive on the main thread, and runOnUiThread then runs the task at
		// once. The wipe therefore happens on the main thread before this method returns.
		logoutListener.activity.runOnUiThread(new LogoutWipeTask(this));
	}
}
