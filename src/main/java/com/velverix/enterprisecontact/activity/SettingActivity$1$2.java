package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;

/**
 * Cancel only closes the dialog.
 */
final class SettingActivity$1$2 implements android.content.DialogInterface.OnClickListener
{

	final SettingActivity$1 outer;

	SettingActivity$1$2(SettingActivity$1 logoutListener)
	{
		outer = logoutListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
