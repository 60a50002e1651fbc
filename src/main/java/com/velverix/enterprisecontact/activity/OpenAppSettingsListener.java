package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;

import com.velverix.enterprisecontact.util.BitmapUtil;

/**
 * Dialog button for MIUI V5: it closes the dialog and opens this app's system settings page.
 */
final class OpenAppSettingsListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  OpenAppSettingsListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    BitmapUtil.openAppDetails(this.activity, this.activity.getPackageName());
  }
}
