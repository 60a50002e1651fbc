/*
 * Rebuilds the department trees from local storage in the background, keeps them in MainActivity's
 * static departmentTrees field and derives the enterprise info list from them. If either step
 * throws, the enterprise tables, feedback and preferences are all cleared and null is returned.
 * onPostExecute replaces the activity's list and refreshes the adapter before sending 1014, or
 * sends 1015 on null.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;

import com.velverix.enterprisecontact.data.StaffEnterpriseInfo;
import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.db.FeedBackDao;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.PreferenceUtil;

import java.util.ArrayList;

final class EnterpriseInfoLoadTask extends AsyncTask {

	final MainActivity activity;

	EnterpriseInfoLoadTask(MainActivity activity) {
		this.activity = activity;
	}

	private ArrayList<StaffEnterpriseInfo> loadLocalData() {
		ArrayList<StaffEnterpriseInfo> localData = null;
		try {
			// 重建部门树
			MainActivity.departmentTrees = MainActivity.buildDepartmentTrees(this.activity);
			localData = this.activity.buildEnterpriseInfos(MainActivity.departmentTrees);
		} catch (Exception e) {
			LogUtil.logWithContext(this.activity, "AsyncGetLocalData e = " + e.toString());
			// 清空之前的本地数据
			new EnterpriseDao(activity);
			EnterpriseDao.clearAllTables();
			new FeedBackDao(activity).clearFeedBacks();
			PreferenceUtil.clearAll(activity);
		}
		return localData;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		return loadLocalData();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		ArrayList<StaffEnterpriseInfo> localData = (ArrayList<StaffEnterpriseInfo>) obj;
		if (localData != null) {
			// 更新列表
			activity.enterpriseInfos.clear();
			activity.enterpriseInfos.addAll(localData);
			activity.deptAdapter.notifyDataSetChanged();
			activity.syncHandler.sendEmptyMessage(1014);
		} else {
			activity.syncHandler.sendEmptyMessage(1015);
		}
		super.onPostExecute(localData);
	}
}
