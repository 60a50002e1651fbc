/*
 * Handles messages on its looper for ContactActivity. 1016 is the code LocalDataLoadTask sends
 * after refilling staffList, and here it redraws the department list. 1018 shows the selected
 * department, makes it the current one and posts refreshTask on the activity's handler.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class ContactHandler extends Handler
{
    final ContactActivity activity;

    ContactHandler(ContactActivity contactActivity)
    {
        super();
        activity = contactActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 1016:
                activity.adapter.notifyDataSetChanged();
                // Scrolls back to the first row so the reloaded list is seen from its top.
                activity.deptListView.setSelection(0);
                break;

            case 1018:
                activity.showDepartment(activity.selectedDepartment);
                activity.currentDepartment = activity.selectedDepartment;
                activity.handler.post(activity.refreshTask);
                break;
        }
        super.handleMessage(message);
    }
}
