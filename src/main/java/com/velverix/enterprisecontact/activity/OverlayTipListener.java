/*
 * Handles the cancel button of the "V5" prompt: it dismisses the dialog and shows a long toast
 * naming the path inside the app's own settings where the floating-window permission can be set.
 */
package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;
import android.widget.Toast;

final class OverlayTipListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  OverlayTipListener(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    Toast.makeText(this.activity, "您可以通过“政企通讯录”的【设置-权限设置-显示悬浮窗】进行快速设置。", Toast.LENGTH_LONG).show();
  }
}
