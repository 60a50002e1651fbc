/*
 * Shows caller details as a floating system-alert window over other apps, in the style of a
 * caller-ID screen. The constructor inflates the call_tip_dialog layout and wraps it in a
 * DraggableWindowLayout so the user can drag it. show() fills the name, phone, department and
 * enterprise from the given StaffBriefInfo, looks up a contact photo for the phone number and adds
 * the window at the top of the screen. The isShowing flag, set only once addView succeeds, stops a
 * second show() from adding the same view again, and dismiss() or the close button removes it.
 */
package com.velverix.enterprisecontact.view;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.StaffBriefInfo;
import com.velverix.enterprisecontact.util.BitmapUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * 类似来电显示的弹屏。
 */
public final class CallTipDialog implements View.OnClickListener {

    private Context context = null;
    private WindowManager windowManager = null;
    private DraggableWindowLayout dialogLayout = null;
    private boolean isShowing = false;
    private View contentView = null;
    /**
     * May be null; show() then fills every field with an unknown placeholder and skips the photo
     * lookup.
     */
    private StaffBriefInfo staffInfo = null;

    @SuppressLint("InflateParams")
    public CallTipDialog(Context ctx, StaffBriefInfo staffInfo) {
        this.context = ctx;
        this.staffInfo = staffInfo;
        this.windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, then wrapped in the draggable container.
        contentView = inflater.inflate(R.layout.call_tip_dialog, null);
        this.dialogLayout = new DraggableWindowLayout(this.context);
        this.dialogLayout.addView(contentView);
    }

    public final void show() {
        // The analytics event is recorded on every call, even when the window is already showing
        // and nothing is added.
        MobclickAgent.onEvent(context, "call_dialog_tip");
        if (windowManager != null && !isShowing) {
            Button closeDialogButton = (Button) contentView.findViewById(R.id.close_dialog_button);
            closeDialogButton.setOnClickListener(this);
            ImageView dialogImageView = (ImageView) contentView.findViewById(R.id.dialog_image_view);
            TextView phoneTextView = (TextView) contentView.findViewById(R.id.dialog_phone_text_view);
            TextView nameTextView = (TextView) contentView.findViewById(R.id.dialog_name_text_view);
            TextView departmentTextView = (TextView) contentView.findViewById(R.id.dialog_department_text_view);
            TextView enterpriseTextView = (TextView) contentView.findViewById(R.id.dialog_enterprise_text_view);
            if (staffInfo != null) {
                nameTextView.setText("姓名：" + staffInfo.getName());
                phoneTextView.setText(staffInfo.getPhoneNum());
                String department = staffInfo.getDeptName();
                String enterprise = staffInfo.getEnterpriseName();
                enterpriseTextView.setText(TextUtils.isEmpty(enterprise) ? "企业：未知" : "企业：" + enterprise);
                departmentTextView.setText(TextUtils.isEmpty(department) ? "部门：未知" : ("部门：" + department));
                Cursor pCur = null;
                try {
                    // Queries the contacts phone filter for the staff number; the first matching
                    // row's contact_id leads to that contact's photo.
                    Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + staffInfo.getPhoneNum());
                    pCur = context.getContentResolver().query(uri, null, null, null, null);
                    if (pCur.getCount() > 0) {
                        pCur.moveToFirst();
                        Long contactId = pCur.getLong(pCur.getColumnIndex("contact_id"));
                        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                                contactUri);
                        // When nothing decodes, icon is null and the default person_icon is shown.
                        Bitmap icon = BitmapFactory.decodeStream(photo);
                        if (photo != null) {
                            photo.close();
                        }
                        if (icon != null) {
                            dialogImageView.setImageBitmap(BitmapUtil.toAvatarBitmap(icon));
                        } else {
                            dialogImageView.setImageResource(R.drawable.person_icon);
                        }
                    } else {
                        dialogImageView.setImageResource(R.drawable.person_icon);
                    }
                } catch (Exception e) {
                    // Any failure during the lookup falls back to the default icon, and the cursor
                    // is closed in finally whichever way the block exits.
                    dialogImageView.setImageResource(R.drawable.person_icon);
                    LogUtil.logWithTag("CallTipsDialog", "获取用户联系人头像 e " + e.toString());
                } finally {
                    if (pCur != null && !pCur.isClosed()) {
                        pCur.close();
                    }
                }
            } else {
                nameTextView.setText("姓名：" + "未知");
                phoneTextView.setText("未知号码");
                departmentTextView.setText("部门：未知");
                enterpriseTextView.setText("企业：未知");
            }

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ALERT puts the window above other applications' windows.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Keeps the screen on while shown; NOT_FOCUSABLE leaves key input with the window
            // behind, and NOT_TOUCH_MODAL lets touches outside this window reach the windows
            // behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The window is full width, only as tall as its content and pinned to the top; x and y
            // start at zero and are later changed by dragging.
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            try {
                // The params object is handed to the draggable layout before addView, so drags
                // update the same params the window was added with.
                dialogLayout.setWindowParams(layoutParams);
                windowManager.addView(dialogLayout, layoutParams);
                // Set only after addView succeeds; if adding fails, the error is logged and the
                // dialog stays marked as not showing, so show() can be tried again.
                isShowing = true;
                LogUtil.logWithTag("CallReceiver", "来电弹屏成功...");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logWithTag("CallReceiver", "来电弹屏崩溃 e = " + e.toString());
            }
        } else {
            LogUtil.logWithTag("CallReceiver", "====== 来电弹屏错误 =========");
        }
    }

    public final boolean isShowing() {
        return isShowing;
    }

    public final void dismiss() {
        if (windowManager != null) {
            // Removes the draggable container added in show() and clears the flag so the dialog
            // can be shown again.
            windowManager.removeView(dialogLayout);
            isShowing = false;
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // The close button, wired up in show(), does the same removal as dismiss().
            case R.id.close_dialog_button:
                if (windowManager != null) {
                    windowManager.removeView(dialogLayout);
                    isShowing = false;
                }
                return;
        }
    }
}
