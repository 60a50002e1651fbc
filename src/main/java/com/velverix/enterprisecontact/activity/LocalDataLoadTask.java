/*
 * Runs the local database query for the activity's currentDepartment and replaces staffList with
 * the staff and departments it returns. It then sends 1016 so the list is redrawn, or 1017 if
 * anything in the query threw.
 */
package com.velverix.enterprisecontact.activity;

import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.util.LogUtil;

import java.util.ArrayList;

final class LocalDataLoadTask implements Runnable
{
    final ContactActivity activity;

    LocalDataLoadTask(ContactActivity contactActivity)
    {
        super();
        activity = contactActivity;
    }

    @Override
    public final void run()
    {
        try
        {
            LogUtil.logWithTag("MainActivity", "\u5F00\u59CB\u67E5\u8BE2\u901A\u8BAF\u5F55");
            ArrayList<DeptAndStaff> list = (new StaffDao(activity)).getStaffAndDeptsByDepartment(activity.currentDepartment);
            // The list is cleared only after the query returns, so a failed query leaves the
            // previous contents in place.
            activity.staffList.clear();
            activity.staffList.addAll(list);
            activity.handler.sendEmptyMessage(1016);
        }
        catch (Exception exception)
        {
            LogUtil.logWithContext(activity, (new StringBuilder("AsyncGetLocalData e = ")).append(exception.toString()).toString());
            activity.handler.sendEmptyMessage(1017);
        }
    }
}
