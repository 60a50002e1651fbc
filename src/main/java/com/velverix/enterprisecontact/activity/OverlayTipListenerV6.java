/*
 * Handles the cancel button of the "V6" prompt, with the same dismiss and the same long toast text
 * as OverlayTipListener.
 */
package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;
import android.widget.Toast;

final class OverlayTipListenerV6
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  OverlayTipListenerV6(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    Toast.makeText(this.activity, "您可以通过“政企通讯录”的【设置-权限设置-显示悬浮窗】进行快速设置。", Toast.LENGTH_LONG).show();
  }
}
