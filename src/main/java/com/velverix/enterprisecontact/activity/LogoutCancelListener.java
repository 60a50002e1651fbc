/*
 * Negative-button handler for the logout confirmation dialog built by LogoutClickListener. It only
 * dismisses the dialog and leaves all stored data in place.
 */
package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;

final class LogoutCancelListener implements android.content.DialogInterface.OnClickListener
{

	final LogoutClickListener logoutListener;

	LogoutCancelListener(LogoutClickListener logoutListener)
	{
		this.logoutListener = logoutListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
