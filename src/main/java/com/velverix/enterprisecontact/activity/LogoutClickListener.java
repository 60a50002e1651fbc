/*
 * Handles taps on the settings logout button by showing a confirmation dialog. Its positive button
 * goes to LogoutConfirmListener and its negative button to LogoutCancelListener.
 */
package com.velverix.enterprisecontact.activity;

import android.app.AlertDialog;
import android.view.View;

final class LogoutClickListener implements View.OnClickListener
{

	final SettingActivity activity;

	LogoutClickListener(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	@Override
	public final void onClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("\u786E\u5B9A\u6CE8\u9500\u767B\u5F55\u5417\uFF1F");
		// Both handlers receive this listener so they can reach the owning SettingActivity through
		// its activity field.
		builder.setPositiveButton("\u786E\u5B9A", new LogoutConfirmListener(this)).setNegativeButton(
				"\u53D6\u6D88", new LogoutCancelListener(this));
		builder.show();
	}
}
