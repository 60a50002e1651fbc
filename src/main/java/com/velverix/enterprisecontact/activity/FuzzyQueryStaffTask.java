/*
 * Runs a staff search for a key on a background thread and shows the results in the search
 * activity's list. StaffDao does the query. On the UI thread the list contents are replaced and
 * the adapter refreshed, then message 1019 is sent whether or not the search succeeded.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;

import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.util.LogUtil;

import java.util.ArrayList;

/**
 * 查询员工
 */
final class FuzzyQueryStaffTask extends AsyncTask<String, Void, ArrayList<DeptAndStaff>> {

    final SearchContactActivity activity;

    FuzzyQueryStaffTask(SearchContactActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final ArrayList<DeptAndStaff> doInBackground(String... params) {
        return queryStaff(params);
    }

    @Override
    protected final void onPostExecute(ArrayList<DeptAndStaff> result) {
        ArrayList<DeptAndStaff> staffs = result;
        // A null result from a failed query leaves the previous list as it was.
        if (null != staffs) {
            this.activity.staffList.clear();
            this.activity.staffList.addAll(staffs);
            this.activity.adapter.notifyDataSetChanged();
        }
        this.activity.handler.sendEmptyMessage(1019);
        super.onPostExecute(result);
    }

    private ArrayList<DeptAndStaff> queryStaff(String... params) {
        ArrayList<DeptAndStaff> staffs = null;
        try {
            // Only the first parameter is used. Calling execute with no arguments throws here, and
            // the exception is caught and gives null.
            String key = params[0];
            StaffDao dao = new StaffDao(this.activity);
            staffs = dao.searchStaff(key);
        } catch (Exception e) {
            LogUtil.logWithContext(this.activity, "AsyncFuzzyQueryStaff e = " + e.toString());
        }
        return staffs;
    }
}
