package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;

/**
 * Logout confirmed: shows the button progress, then posts the wipe to run after it.
 */
final class SettingActivity$1$1 implements android.content.DialogInterface.OnClickListener
{

	final SettingActivity$1 outer;

	SettingActivity$1$1(SettingActivity$1 logoutListener)
	{
		outer = logoutListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		outer.activity.progressHelper.start(outer.activity.logoutButton);
		// runOnUiThread from the UI thread runs the task immediately, so this wipe still blocks
		// the UI.
		outer.activity.runOnUiThread(new SettingActivity$1$1$1(this));
	}
}
