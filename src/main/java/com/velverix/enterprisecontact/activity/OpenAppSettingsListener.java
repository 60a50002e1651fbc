/*
 * Handles the positive button of the "V5" permission prompt: it dismisses the dialog and opens
 * this package's app details screen through BitmapUtil.openAppDetails.
 */
package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;

import com.velverix.enterprisecontact.util.BitmapUtil;

final class OpenAppSettingsListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  OpenAppSettingsListener(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    BitmapUtil.openAppDetails(this.activity, this.activity.getPackageName());
  }
}
