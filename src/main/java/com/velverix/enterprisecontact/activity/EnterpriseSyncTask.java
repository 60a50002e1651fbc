/*
 * Fetches the user's enterprise memberships by phone number, using the same AES encryption and
 * authenticated URL scheme as the department sync, and saves them through EnterpriseDao. The
 * parsed reply is kept in MainActivity.userInfo whatever its result code. onPostExecute maps the
 * resulting EnterSyncState to syncHandler message 1008, 1009 or 1001.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.data.GetUserInfoByTelRequest;
import com.velverix.enterprisecontact.data.GetUserInfoByTelResponse;
import com.velverix.enterprisecontact.data.UserInEnterprise;
import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.db.EnterpriseDao.EnterSyncState;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import java.util.ArrayList;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

final class EnterpriseSyncTask extends AsyncTask {

	final MainActivity activity;

	EnterpriseSyncTask(MainActivity activity) {
		this.activity = activity;
	}

	private EnterSyncState syncEnterpriseInfo(GetUserInfoByTelRequest... objs) {
		EnterSyncState syncState;
		try {
			// Only objs[0] is read; an empty array throws and ends as FAIL.
			GetUserInfoByTelRequest telRequest = objs[0];
			String requestJson = JSON.toJSONString(telRequest);
			String encryptedRequestJson = AesCipherUtil.encrypt(requestJson, QzydWebApiAuthJni.appSecret);
			String url = QzydWebApiAuthJni.getInstance().getAuthUrl(
					"/enterprise/v1/com/getUserInfoByTel?encrypt_type=aes&accesstoken="
							+ UserPrefs.getAccessToken(this.activity));
			String encryptedResponseJson = HttpUtil.httpPost(url, encryptedRequestJson);
			// An empty body is treated as a network error rather than a server error.
			if (TextUtils.isEmpty(encryptedResponseJson)) {
				// 网络异常
				syncState = EnterSyncState.NETWORK_ERROR;
			} else {
				String responseJson = AesCipherUtil.decrypt(encryptedResponseJson, QzydWebApiAuthJni.appSecret);
				// Assigned before the code check, so even an error reply replaces the activity's
				// userInfo.
				activity.userInfo = JSON.parseObject(responseJson, GetUserInfoByTelResponse.class);
				// Read before the code is checked; a null value throws here and the catch reports
				// FAIL instead of GET_USERINFO_FAIL.
				ArrayList<UserInEnterprise> userInfos = activity.userInfo.getValue().getList();
				
				if (activity.userInfo.getCode() == 10000) {
					// 返回成功
					if (userInfos == null || userInfos.size() == 0) {
						// 返回的Person List为空
						syncState = EnterSyncState.SUCCESS;
					} else {
						// 保存员工的企业信息
						new EnterpriseDao(activity);
						// Members pass through MainActivity.toEnterpriseList before saving; a
						// false save result gives INPUT_ENTER_FAIL.
						syncState = EnterpriseDao.saveEnterprises(MainActivity.toEnterpriseList(userInfos)) ? EnterSyncState.SUCCESS
								: EnterSyncState.INPUT_ENTER_FAIL;
					}
				} else {
					// 返回JSON字串错误码不为成功
					syncState = EnterSyncState.GET_USERINFO_FAIL;
				}
			}
		} catch (Exception e) {
			LogUtil.logWithContext(this.activity, "AsyncGetUserInfoByTel e = " + e.toString());
			syncState = EnterSyncState.FAIL;
		}
		return syncState;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		return syncEnterpriseInfo((GetUserInfoByTelRequest[]) objects);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		EnterSyncState syncState = (EnterSyncState) obj;
		// FAIL, INPUT_ENTER_FAIL and GET_USERINFO_FAIL all share message 1009.
		switch (syncState) {
		case SUCCESS:
			activity.syncHandler.sendEmptyMessage(1008);
			break;
		case FAIL:
		case INPUT_ENTER_FAIL:
		case GET_USERINFO_FAIL:
			activity.syncHandler.sendEmptyMessage(1009);
			break;
		case NETWORK_ERROR:
			// 网络异常
			activity.syncHandler.sendEmptyMessage(1001);
			break;
		}
		super.onPostExecute(syncState);
	}
}
