/*
 * Opens PermissionSetActivity when the permission row in SettingActivity is tapped. That row is
 * shown only when BitmapUtil.getPermission() returns a non-empty value.
 */
package com.velverix.enterprisecontact.activity;

import android.content.Intent;
import android.view.View;

final class PermissionSetClickListener implements View.OnClickListener
{

	final SettingActivity activity;

	PermissionSetClickListener(SettingActivity settingActivity)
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
