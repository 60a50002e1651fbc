/*
 * Reacts to the call-tip switch in SettingActivity by saving the opposite of its checked state
 * under "close_call_tip". Turning the switch on also starts GlobalService.
 */
package com.velverix.enterprisecontact.activity;

import android.content.Intent;
import android.widget.CompoundButton;

import com.velverix.enterprisecontact.service.GlobalService;
import com.velverix.enterprisecontact.util.PreferenceUtil;

final class CallTipSwitchListener implements CompoundButton.OnCheckedChangeListener
{

	final SettingActivity activity;

	CallTipSwitchListener(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The preference records that the tip is closed, so it is false while the switch is on.
		// SettingActivity reads it back the same way to set the switch's initial state.
		if (isChecked)
		{
			PreferenceUtil.putBoolean("close_call_tip", false, activity);
			activity.startService(new Intent(activity, GlobalService.class));
		} else
		{
			PreferenceUtil.putBoolean("close_call_tip", true, activity);
		}
	}
}
