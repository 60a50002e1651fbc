/*
 * Handles the positive button of the "V6" permission prompt: it dismisses the dialog, opens the
 * floating-window settings page through BitmapUtil, then shows a long toast telling the user which
 * entry to find and allow.
 */
package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.velverix.enterprisecontact.util.BitmapUtil;

final class OpenOverlaySettingsListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  OpenOverlaySettingsListener(MainActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    BitmapUtil.openFloatWindowSettings(this.activity);
    Toast.makeText(this.activity, "下滑至“显示悬浮窗”，点击选择“允许”", Toast.LENGTH_LONG).show();
  }
}
