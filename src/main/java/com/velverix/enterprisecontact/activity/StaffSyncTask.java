/*
 * Runs the staff step of the sync in the background. It AES-encrypts the first GetStaffListRequest
 * and posts it with the stored access token. It then decrypts and parses the reply, saves the
 * returned staff into the database and merges their versions into the staff request stored in
 * preferences. Progress is published at fixed points (0, 30, 40, 100) and also through
 * onIntReceived when StaffDao reports insert progress. onProgressUpdate draws it on the activity's
 * bar and clamps it to 100. The resulting StaffSyncState becomes message 1012, 1013 or 1001 for
 * the activity's syncHandler.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.callback.IntCallback;
import com.velverix.enterprisecontact.data.ContactInfo;
import com.velverix.enterprisecontact.data.ContactVersion;
import com.velverix.enterprisecontact.data.GetStaffListRequest;
import com.velverix.enterprisecontact.data.GetStaffListResponse;
import com.velverix.enterprisecontact.db.Enterprise;
import com.velverix.enterprisecontact.db.EnterpriseDao;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.db.StaffDao.StaffSyncState;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.BitmapUtil;
import com.velverix.enterprisecontact.util.HttpUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

/**
 ********************************************************************************************************************
 * 同步员工信息
 */
final class StaffSyncTask extends AsyncTask implements IntCallback{

    final MainActivity activity;

    StaffSyncTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only params[0] is used. Any exception, including a reply that cannot be decrypted or parsed,
     * ends as FAIL.
     */
    private StaffSyncState syncStaff(GetStaffListRequest... params) {
        StaffSyncState state;
        try{
            GetStaffListRequest request = params[0];
            String jsonStr = JSON.toJSONString(request);
            // 加密请求参数
            String encryptedBody = AesCipherUtil.encrypt(jsonStr, QzydWebApiAuthJni.appSecret);

            // 0% is shown before the network call starts.
            publishProgress(new Integer[]{0});

            String accessToken = UserPrefs.getAccessToken(activity);
            // The access token goes in the query string. getAuthUrl from the native library turns
            // this path into the URL that is posted to.
            String staffListUrl = "/enterprise/v1/com/getStaffList?encrypt_type=aes&accesstoken=" + accessToken;
            String httpUrl = QzydWebApiAuthJni.getInstance()
                    .getAuthUrl(staffListUrl);

            // 执行http请求。
            String httpString = HttpUtil.httpPost(httpUrl, encryptedBody);

            // 返回数据之后更新进度
            publishProgress(new Integer[]{30});

            LogUtil.logWithContext(activity, "获取完网络通讯录，开始插入数据库："
                    + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
            // 请求失败
            if (TextUtils.isEmpty(httpString)) {
                state = StaffSyncState.NETWORK_ERROR;
            } else {
                // 将string解密，然后再解析。
                LogUtil.logWithContext(activity, "AsyncSyncStaff decry httpString = "
                        + AesCipherUtil.decrypt(httpString, QzydWebApiAuthJni.appSecret));
                // 请求成功
                GetStaffListResponse staffListResponse =
                        JSON.parseObject(AesCipherUtil.decrypt(httpString, QzydWebApiAuthJni.appSecret),
                                GetStaffListResponse.class);
                ArrayList<ContactInfo> staffList;
                staffList = staffListResponse.getValue();

                // Only code 10000 counts as success. The value list read above is used only after
                // this check.
                if (staffListResponse.getCode() != 10000) {
                    state = StaffSyncState.SYNC_STAFF_FAIL;
                } else {
                    // A null or empty list is success with no database writes, and the stored
                    // versions stay unchanged.
                    if (staffList == null
                            || staffList.size() == 0) {
                        // 没有员工信息，同步员工信息成功
                        state = StaffSyncState.SUCCESS;
                    } else {
                        // 将员工信息插入数据库
                        // 查询所有企业
                        new EnterpriseDao(activity);
                        // Enterprise records keyed as EnterpriseDao builds them, passed with the
                        // staff so saveStaffList can use them.
                        HashMap<String, Enterprise> enterMap = EnterpriseDao.loadEnterpriseMap();

                        publishProgress(new Integer[]{40});

                        StaffDao staffDao = new StaffDao(activity);
                        // 插入数据库
                        boolean inputStaffListSuccess = staffDao.saveStaffList(staffList, enterMap);
                        if (!inputStaffListSuccess) {
                            state = StaffSyncState.INPUT_STAFF_FAIL;
                        } else {
                            // 结束界面进度显示
                            publishProgress(new Integer[]{100});
                            LogUtil.logWithContext(activity, "同步完通讯录："
                                    + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
                            // 版本信息为空，重置版本信息。
                            String getStaffListString = UserPrefs.getSyncStaffRequest(activity);
                            GetStaffListRequest storedRequest;
                            if (TextUtils.isEmpty(getStaffListString)) {
                                // First save: one ContactVersion per returned ContactInfo, holding
                                // that record's ent_key and vcode.
                                storedRequest = new GetStaffListRequest();
                                storedRequest.setTel(UserPrefs.getUserPhone(activity));
                                ArrayList<ContactVersion> contVerList = new ArrayList<>();
                                for (ContactInfo contactInfo : staffList) {
                                    ContactVersion contVersion = new ContactVersion();
                                    contVersion.setEnt_key(contactInfo.getEnt_key());
                                    contVersion.setVcode(contactInfo.getVcode());
                                    contVerList.add(contVersion);
                                }
                                storedRequest.setStaff_ver_list(contVerList);
                                // 保存新建的request对象
                                UserPrefs.setSyncStaffRequest(activity, JSON.toJSONString(storedRequest));
                            } else {
                                // 更新已有版本信息，添加其他未添加到request的版本信息
                                storedRequest = JSON.parseObject(getStaffListString, GetStaffListRequest.class);
                                ArrayList<ContactVersion> staffVersions = storedRequest.getStaff_ver_list();
                                ArrayList<String> haveVersionsEntkeys = new ArrayList<>();
                                for (ContactVersion staffVersion : staffVersions) {
                                    haveVersionsEntkeys.add(staffVersion.getEnt_key());
                                }
                                for (ContactInfo info : staffList) {
                                    ContactVersion contVersion = new ContactVersion();
                                    contVersion.setEnt_key(info.getEnt_key());
                                    contVersion.setVcode(info.getVcode());
                                    if (haveVersionsEntkeys.contains(info.getEnt_key())) {
                                        // haveVersionsEntkeys is moved along, so both lists keep
                                        // the same order for the next indexOf.
                                        staffVersions.remove(haveVersionsEntkeys.indexOf(info.getEnt_key()));
                                        haveVersionsEntkeys.remove(info.getEnt_key());
                                        staffVersions.add(contVersion);
                                    } else {
                                        staffVersions.add(contVersion);
                                    }
                                    // The key is appended last, matching the position where
                                    // contVersion was added, so both lists stay aligned.
                                    haveVersionsEntkeys.add(info.getEnt_key());
                                }
                                UserPrefs.setSyncStaffRequest(activity, JSON.toJSONString(storedRequest));
                            }

                            // 同步员工信息成功
                            state = StaffSyncState.SUCCESS;
                        }
                    }
                }
            }
        }catch(Exception e){
            LogUtil.logWithContext(activity, "AsyncSyncStaff e = " + e.toString());
            state = StaffSyncState.FAIL;
        }

        return state;
    }


    /**
     * ****************************************************************
     * 通讯录插入数据库时的进度显示
     *
     */
    @Override
    public final void onIntReceived(int progress) {
        // Forwarding through publishProgress makes the bar update run in onProgressUpdate on the
        // main thread.
        publishProgress(new Integer[]{progress});
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast holds because MainHandler executes this task with a GetStaffListRequest array.
        return syncStaff((GetStaffListRequest[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        StaffSyncState state = (StaffSyncState)result;
        // NETWORK_ERROR maps to 1001. Every other failure state maps to 1013.
        switch (state){
            case SUCCESS:
                // 同步员工信息成功
                activity.syncHandler.sendEmptyMessage(1012);
                break;
            case INPUT_ENTER_FAIL:
            case SYNC_STAFF_FAIL:
            case INPUT_STAFF_FAIL:
            case FAIL:
                // 同步员工信息失败
                activity.syncHandler.sendEmptyMessage(1013);
                break;
            case NETWORK_ERROR:
                // 网络异常
                activity.syncHandler.sendEmptyMessage(1001);
                break;
        }
        super.onPostExecute(state);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        Integer[] ints = (Integer[]) values;
        int progress = ints[0];
        // Values above 100 from the insert listener are capped so the bar and text never exceed
        // 100%.
        if (progress > 100){
            progress = 100;
        }
        activity.progressBar.setProgress(progress);
        activity.progressPercentText.setText(new StringBuilder().append(progress).append("%").toString());
        super.onProgressUpdate(ints);
    }


}
