package com.velverix.enterprisecontact.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the permission settings screen.
 */
final class SettingActivity$3 implements View.OnClickListener
{

	final SettingActivity activity;

	SettingActivity$3(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(activity, PermissionSetActivity.class);
		activity.startActivity(intent);
	}
}
