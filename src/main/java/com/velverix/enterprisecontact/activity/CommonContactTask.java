/*
 * Loads the common-staff list from the local database off the UI thread and shows it in
 * MainActivity's staff list. A failure is logged and gives null, which leaves the current list,
 * title and adapter untouched.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.view.View;

import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.util.LogUtil;

import java.util.ArrayList;

final class CommonContactTask extends AsyncTask {

	final MainActivity activity;

	CommonContactTask(MainActivity activity) {
		this.activity = activity;
	}

	private ArrayList<DeptAndStaff> loadCommonContacts() {
		ArrayList<DeptAndStaff> list = null;
		try {
			// The DAO is constructed with the activity before the static loadCommonStaff call, and
			// the instance itself is not kept.
			new CommonStaffDAO(this.activity);
			list = CommonStaffDAO.loadCommonStaff(1);

		} catch (Exception e) {
			LogUtil.logWithContext(this.activity, "AsyncGetCommonContact e = " + e.toString());
		}
		return list;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		return loadCommonContacts();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		ArrayList<DeptAndStaff> commonList = (ArrayList<DeptAndStaff>) obj;
		if (commonList != null) {
			// 更新列表
			activity.staffList.clear();
			activity.staffList.addAll(commonList);
			// The title is hidden when the refreshed list is empty (for example zero stored rows)
			// and shown otherwise, and then the adapter redraws.
			if (activity.staffList == null || activity.staffList.size() == 0)
				activity.commonContactsTitle.setVisibility(View.GONE);
			else
				activity.commonContactsTitle.setVisibility(View.VISIBLE);
			activity.staffAdapter.notifyDataSetChanged();
		}
		super.onPostExecute(commonList);
	}
}
