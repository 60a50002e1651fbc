/*
 * Loads a list of common staff from CommonStaffDAO in the background, passing 3, and shows it in
 * the search activity's list. onPostExecute replaces the list contents and refreshes the adapter
 * only when a list came back. It then always sends message 1022 so the handler can update the
 * count text.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;

import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.util.LogUtil;

import java.util.ArrayList;

final class LoadSearchedContactTask extends AsyncTask<Void, Void, ArrayList<DeptAndStaff>> {

    final SearchContactActivity activity;

    LoadSearchedContactTask(SearchContactActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final ArrayList<DeptAndStaff> doInBackground(Void... params) {
        return loadSearchedContacts();
    }

    @Override
    protected final void onPostExecute(ArrayList<DeptAndStaff> result) {
        ArrayList<DeptAndStaff> staffs = result;
        // On failure the list is left untouched, but 1022 is still sent.
        if (null != staffs) {
            this.activity.staffList.clear();
            this.activity.staffList.addAll(staffs);
            this.activity.adapter.notifyDataSetChanged();
        }
        this.activity.handler.sendEmptyMessage(1022);
        super.onPostExecute(result);
    }

    private ArrayList<DeptAndStaff> loadSearchedContacts() {
        ArrayList<DeptAndStaff> staffs = null;
        try {
            CommonStaffDAO dao = new CommonStaffDAO(this.activity);
            staffs = CommonStaffDAO.loadCommonStaff(3);
        } catch (Exception e) {
            // Exceptions are logged and turn into a null result.
            LogUtil.logWithContext(this.activity, "AsyncGetSearchedContact e = " + e.toString());
        }
        return staffs;
    }
}
