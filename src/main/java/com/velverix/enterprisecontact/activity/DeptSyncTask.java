/*
 * Fetches department data from the server in the background, stores it locally and records
 * per-enterprise version codes for the next request. syncDepartments serializes the request,
 * AES-encrypts it with the JNI app secret, posts it to an authenticated URL carrying the stored
 * access token, then decrypts and parses the reply. On success the departments are written through
 * DepartmentDao together with the local enterprise map, and the request saved in UserPrefs is
 * created or updated. The resulting DeptSyncState becomes a syncHandler message in onPostExecute,
 * while publishProgress calls drive the activity's progress bar and percent text.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.GetDeptListRequest;
import com.velverix.enterprisecontact.data.GetDeptListResponse;
import com.velverix.enterprisecontact.data.OrgInfo;
import com.velverix.enterprisecontact.data.OrgVersion;
import com.velverix.enterprisecontact.db.DepartmentDao;
import com.velverix.enterprisecontact.db.DepartmentDao.DeptSyncState;
import com.velverix.enterprisecontact.db.Enterprise;
import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

final class DeptSyncTask extends AsyncTask {

	final MainActivity activity;

	DeptSyncTask(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only objs[0] is read; an empty array throws and ends as FAIL through the catch.
	 */
	private DeptSyncState syncDepartments(GetDeptListRequest... objs) {
		DeptSyncState syncState;
		try {
			GetDeptListRequest deptListRequest = objs[0];
			String requestJson = JSON.toJSONString(deptListRequest);
			String encryptedRequestJson = AesCipherUtil.encrypt(requestJson, QzydWebApiAuthJni.appSecret);
			LogUtil.logWithContext(this.activity, "AsyncSyncDepartment requestJson = " + deptListRequest.toString());
			// Progress goes 0 before the request, 10 once the reply arrives, 20 after local
			// enterprises load and 100 once departments are saved.
			publishProgress(new Integer[] { 0 });
			String url = QzydWebApiAuthJni.getInstance().getAuthUrl(
					"/enterprise/v1/com/getDeptList?encrypt_type=aes&accesstoken="
							+ UserPrefs.getAccessToken(this.activity));
			String encryptedResponseJson = HttpUtil.httpPost(url, encryptedRequestJson);
			publishProgress(new Integer[] { 10 });
			// An empty body counts as a network error, kept apart from a server error code.
			if (TextUtils.isEmpty(encryptedResponseJson)) {
				// 网络异常
				syncState = DeptSyncState.NETWORK_ERROR;
			} else {
				String responseJson = AesCipherUtil.decrypt(encryptedResponseJson, QzydWebApiAuthJni.appSecret);
				GetDeptListResponse deptListResponse = JSON.parseObject(responseJson, GetDeptListResponse.class);
				// The list is read before the code check; if parsing yields null this call throws
				// and the catch reports FAIL.
				ArrayList<OrgInfo> orgInfos = deptListResponse.getValue();
				if (deptListResponse.getCode() == 10000) {
					// 返回成功
					if (orgInfos == null || orgInfos.size() == 0) {
						// 返回的部门列表为空
						syncState = DeptSyncState.SUCCESS;
					} else {
						// 获取用户的企业信息
						new EnterpriseDao(this.activity);
						HashMap<String, Enterprise> localEnterpriseMap = EnterpriseDao.loadEnterpriseMap();
						publishProgress(new Integer[] { 20 });
						// 保存部门信息
						new DepartmentDao(this.activity);
						// A false return gives INPUT_DEPARTMENT_FAIL and leaves the saved request
						// unchanged.
						if (DepartmentDao.syncDepartments(orgInfos, localEnterpriseMap)) {
							publishProgress(new Integer[] { 100 });
							requestJson = UserPrefs.getSyncDepartmentRequest(activity);
							// No saved request means a first sync: a new request holding the
							// user's phone and one OrgVersion per returned OrgInfo is stored.
							if (TextUtils.isEmpty(requestJson)) {
								// 首次同步部门
								deptListRequest = new GetDeptListRequest();
								deptListRequest.setTel(UserPrefs.getUserPhone(this.activity));
								ArrayList<OrgVersion> deptVerList = new ArrayList<OrgVersion>();
								for (OrgInfo orgInfo : orgInfos) {
									OrgVersion orgVer = new OrgVersion();
									orgVer.setEnt_key(orgInfo.getEnt_key());
									orgVer.setVcode(orgInfo.getVcode());
									deptVerList.add(orgVer);
								}
								deptListRequest.setDept_ver_list(deptVerList);
								LogUtil.logWithContext(this.activity, "新增getDeptListRequest = "
										+ deptListRequest.toString());
								UserPrefs.setSyncDepartmentRequest(this.activity, JSON.toJSONString(deptListRequest));
							} else {
								// 更新部门版本号
								deptListRequest = JSON.parseObject(requestJson, GetDeptListRequest.class);
								ArrayList<OrgVersion> deptVerList = deptListRequest.getDept_ver_list();
								// deptKeyList mirrors deptVerList index for index, so a key's
								// position locates its OrgVersion.
								ArrayList<String> deptKeyList = new ArrayList<String>();
								for (OrgVersion orgVer : deptVerList) {
									deptKeyList.add(orgVer.getEnt_key());
								}
								for (OrgInfo orgInfo : orgInfos) {
									OrgVersion orgVer = new OrgVersion();
									orgVer.setEnt_key(orgInfo.getEnt_key());
									orgVer.setVcode(orgInfo.getVcode());
									// Each returned enterprise either appends a new entry or
									// replaces its old one, which moves to the end. Example: saved
									// keys [A,B], reply [B,C]: B is found at index 1 and removed
									// from both lists, the new B is appended, then C is appended,
									// giving [A,B,C] with B and C carrying the new vcodes.
									if (!deptKeyList.contains(orgInfo.getEnt_key())) {
										deptVerList.add(orgVer);
									} else {
										// 两个列表保持相同的下标顺序
										int index = deptKeyList.indexOf(orgInfo.getEnt_key());
										deptVerList.remove(index);
										deptKeyList.remove(index);
										deptVerList.add(orgVer);
									}
									// Adding the key in both branches keeps deptKeyList the same
									// length and order as deptVerList for later lookups.
									deptKeyList.add(orgInfo.getEnt_key());
								}
								LogUtil.logWithContext(this.activity, "更新getDeptListRequest = "
										+ deptListRequest.toString());
								UserPrefs.setSyncDepartmentRequest(this.activity, JSON.toJSONString(deptListRequest));
							}
							syncState = DeptSyncState.SUCCESS;
						} else {
							syncState = DeptSyncState.INPUT_DEPARTMENT_FAIL;
						}
					}
				} else {
					// 返回JSON字串错误码不为成功
					syncState = DeptSyncState.SYNC_DEPARTMENT_FAIL;
				}
			}
		} catch (Exception e) {
			LogUtil.logWithContext(this.activity, "AsyncSyncDepartment e = " + e.toString());
			// Any exception, including a failed decrypt or parse, is reported as FAIL.
			syncState = DeptSyncState.FAIL;
		}
		return syncState;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		return syncDepartments((GetDeptListRequest[]) objects);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		DeptSyncState syncState = (DeptSyncState) obj;
		// All four failure states share message 1011, while NETWORK_ERROR uses 1001 like the other
		// tasks.
		switch (syncState) {
		case SUCCESS:
			activity.syncHandler.sendEmptyMessage(1010);
			break;
		case FAIL:
		case INPUT_ENTER_FAIL:
		case SYNC_DEPARTMENT_FAIL:
		case INPUT_DEPARTMENT_FAIL:
			activity.syncHandler.sendEmptyMessage(1011);
			break;
		case NETWORK_ERROR:
			// 网络异常
			activity.syncHandler.sendEmptyMessage(1001);
			break;
		}
		super.onPostExecute(syncState);
	}

	@Override
	protected final void onProgressUpdate(Object[] objs) {
		Integer[] arrays = (Integer[]) objs;
		// Values above 100 are clamped, so 120 shows as 100%; values below 0 pass through
		// unchanged.
		int progress = arrays[0] <= 100 ? arrays[0] : 100;
		activity.progressBar.setProgress(progress);
		activity.progressPercentText.setText(progress + "%");
		super.onProgressUpdate(objs);
	}
}
