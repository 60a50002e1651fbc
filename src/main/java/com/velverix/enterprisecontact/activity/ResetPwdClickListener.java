/*
 * Opens ResetPwdActivity from the reset-password row of SettingActivity. The settings screen stays
 * beneath it on the back stack.
 */
package com.velverix.enterprisecontact.activity;

import android.content.Intent;
import android.view.View;

final class ResetPwdClickListener implements View.OnClickListener
{

	final SettingActivity activity;

	ResetPwdClickListener(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(activity, ResetPwdActivity.class);
		activity.startActivity(intent);
	}
}
