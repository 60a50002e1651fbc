/*
 * Settings screen holding the logout button, the reset-password and permission rows, and the
 * call-tip switch. Each control is wired to one listener class that receives this activity.
 * logoutButton and progressHelper are package-private because the logout dialog listeners and
 * LogoutWipeTask reach them through this activity to show progress while data is cleared. The
 * switch state and the permission row's visibility are set from stored values each time the screen
 * is created.
 */
package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.processbutton.ActionProcessButton;
import com.velverix.enterprisecontact.processbutton.ButtonProgressHelper;
import com.velverix.enterprisecontact.processbutton.ProgressMode;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.BitmapUtil;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.view.SwitchButton;

public class SettingActivity extends BasicActivity
{
	private LinearLayout resetPasswordItem;
	private LinearLayout permissionItem;
	private SwitchButton callTipSwitch;
	ActionProcessButton logoutButton;
	ButtonProgressHelper progressHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_setting);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("设置");
		actionBar.setDisplayHomeAsUpEnabled(true);
		logoutButton = (ActionProcessButton) this.findViewById(R.id.setting_logout_button);
		resetPasswordItem = (LinearLayout) this.findViewById(R.id.setting_reset_password);
		permissionItem = (LinearLayout) this.findViewById(R.id.setting_permission_set);
		callTipSwitch = (SwitchButton) this.findViewById(R.id.setting_call_tip_switch);
		logoutButton.setOnClickListener(new LogoutClickListener(this));
		resetPasswordItem.setOnClickListener(new ResetPwdClickListener(this));
		permissionItem.setOnClickListener(new PermissionSetClickListener(this));
		callTipSwitch.setOnCheckedChangeListener(new CallTipSwitchListener(this));

		// The switch shows the opposite of close_call_tip, so a stored true leaves it unchecked.
		if (PreferenceUtil.getBoolean("close_call_tip", SettingActivity.this))
			callTipSwitch.setChecked(false);
		else
			callTipSwitch.setChecked(true);
		// TextUtils.isEmpty treats null as empty, so a null or empty permission hides the row.
		if (!TextUtils.isEmpty(BitmapUtil.getPermission()))
			permissionItem.setVisibility(View.VISIBLE);
		else
			permissionItem.setVisibility(View.GONE);

		logoutButton.setEnabled(true);
		// progressHelper must exist before a logout is confirmed, since LogoutConfirmListener
		// starts it on logoutButton and LogoutWipeTask sets it to 100.
		progressHelper = new ButtonProgressHelper();
		logoutButton.setMode(ProgressMode.ENDLESS);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
