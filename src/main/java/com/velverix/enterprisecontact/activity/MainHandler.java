/*
 * Drives the main screen's sync on the UI thread by reacting to integer message codes. Code 1004
 * starts the enterprise step, 1008 marks enterprises done and starts the department step, 1010
 * starts the staff step, and 1012 or 1032 finish the staff step. Each start builds its request
 * from the phone number and the version lists stored in user preferences, then executes the
 * matching AsyncTask. Failure codes call onSyncFailed and show a toast, and expired-login codes
 * return to the login screen. The handler keeps no state of its own and reads and writes the views
 * and userInfo of the activity it holds.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.ContactVersion;
import com.velverix.enterprisecontact.data.GetDeptListRequest;
import com.velverix.enterprisecontact.data.GetStaffListRequest;
import com.velverix.enterprisecontact.data.GetUserInfoByTelRequest;
import com.velverix.enterprisecontact.data.OrgVersion;
import com.velverix.enterprisecontact.data.UserInEnterprise;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.util.AesCipherUtil;
import com.velverix.enterprisecontact.util.BitmapUtil;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import java.util.ArrayList;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

/**
 ********************************************************************************************************************
 * 主界面同步流程Handler
 */
@SuppressLint("HandlerLeak")
final class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int msgWhat = msg.what;
        switch (msgWhat) {
            // Finishing path shared with 1012 and 1032 when no progress layout is shown: marks the
            // sync finished, reloads the list from local data and refreshes common contacts in the
            // background.
            case 999:
                // 加载联系人信息并刷新列表
                MainActivity.onSyncFinished(activity);
                activity.loadData();
                new CommonContactTask(activity).execute(new Void[] { null });
                break;
            case 1001:
                // 网络异常
                MainActivity.onSyncFailed(activity);
                Toast.makeText(activity, "网络异常，请检查网络连接。", Toast.LENGTH_SHORT).show();
                break;
            case 1004:
                // 获取用户企业信息
                activity.progressBar.setProgress(30);
                activity.progressPercentText.setText("30%");
                GetUserInfoByTelRequest userRequest = new GetUserInfoByTelRequest();
                userRequest.setTel(UserPrefs.getUserPhone(activity));
                new EnterpriseSyncTask(activity).execute(new GetUserInfoByTelRequest[]{userRequest});
                break;
            case 1005:
                // 登录失效
                MainActivity.onSyncFailed(activity);
                Toast.makeText(activity, "登录失效，请重新登录。", Toast.LENGTH_SHORT).show();
                // 清除记录
                UserPrefs.setAuthToken(activity, "");
                Intent intentAuthkeyFail = new Intent(activity, LoginActivity.class);
                activity.startActivity(intentAuthkeyFail);
                activity.finish();
                break;
            case 1008:
                // 同步用户信息成功; a user in no enterprise any more has no name here
                String userName = activity.userInfo.getValue().getList().isEmpty() ? ""
                        : activity.userInfo.getValue().getList().get(0).getName();
                // 获取用户名后将用户名加密保存
                if (!TextUtils.isEmpty(userName)) {
                    // The name is saved AES-encrypted with the app secret. An empty name is
                    // written as an empty string, so the previous value is overwritten in both
                    // cases.
                    PreferenceUtil.putString("user_name",
                                             AesCipherUtil.encrypt(userName, QzydWebApiAuthJni.appSecret),
                                             activity);
                } else {
                    PreferenceUtil.putString("user_name", "", activity);
                }
                activity.userNameText.setText(userName);
                // 同步企业信息成功，开始同步部门信息
                if (activity.syncProgressLayout.getVisibility() == View.VISIBLE) {
                    activity.progressBar.setProgress(100);
                    activity.progressPercentText.setText("100%");
                    // 设置正在同步部门信息显示
                    activity.syncStepText1.setText("1.完成企业信息同步！");
                    activity.syncStepText1.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(
                            R.mipmap.ssdk_oks_classic_true), null);
                    activity.syncStepText2.setText("2.正在同步部门信息...");
                }
                activity.lastSyncText.setText(R.string.fetching_department);
                activity.syncHintText.setText(R.string.fetching_department);
                // JSON of the department request kept from earlier syncs. An empty value means
                // none is stored yet.
                String getDepartListString = UserPrefs.getSyncDepartmentRequest(activity);
                GetDeptListRequest departRequest;
                if (TextUtils.isEmpty(getDepartListString)) {
                    // 第一次获取部门信息
                    departRequest = new GetDeptListRequest();
                    departRequest.setTel(UserPrefs.getUserPhone(activity));
                    ArrayList<OrgVersion> orgVerList = new ArrayList<OrgVersion>();
                    for (UserInEnterprise entpInfo : activity.userInfo.getValue().getList()) {
                        OrgVersion orgVersion = new OrgVersion();
                        orgVersion.setEnt_key(entpInfo.getEnt_key());
                        orgVersion.setVcode(0);
                        orgVerList.add(orgVersion);
                    }
                    departRequest.setDept_ver_list(orgVerList);
                } else {
                    // 非第一次获取部门信息，添加其他未添加到request的企业版本信息
                    departRequest = JSON.parseObject(getDepartListString, GetDeptListRequest.class);
                    ArrayList<OrgVersion> orgVerListTmp = departRequest.getDept_ver_list();
                    // Keys of enterprises that already have a version, used to skip them when
                    // appending.
                    ArrayList<String> haveVersionsEntkeys = new ArrayList<String>();
                    for (OrgVersion oVersion : orgVerListTmp) {
                        haveVersionsEntkeys.add(oVersion.getEnt_key());
                    }
                    for (UserInEnterprise entpInfo : activity.userInfo.getValue().getList()) {
                        if (!haveVersionsEntkeys.contains(entpInfo.getEnt_key())) {
                            OrgVersion orgVersion = new OrgVersion();
                            orgVersion.setEnt_key(entpInfo.getEnt_key());
                            orgVersion.setVcode(0);
                            orgVerListTmp.add(orgVersion);
                        }
                    }
                }
                // Only the single request object is passed. This case does not write the merged
                // request back to preferences.
                new DeptSyncTask(activity).execute(new GetDeptListRequest[]{departRequest});
                break;
            case 1009:
                // 同步用户信息失败
                MainActivity.onSyncFailed(activity);
                Toast.makeText(activity, "企业信息同步失败", Toast.LENGTH_SHORT).show();
                break;
            case 1010:
                // 同步部门信息成功，开始同步通信录
                if (activity.syncProgressLayout.getVisibility() == View.VISIBLE) {
                    activity.progressBar.setProgress(100);
                    activity.progressPercentText.setText("100%");
                    // 设置正在同步员工信息显示
                    activity.syncStepText2.setText("2.完成部门信息同步！");
                    activity.syncStepText2.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(
                            R.mipmap.ssdk_oks_classic_true), null);
                    activity.syncStepText3.setText("3.正在同步员工信息...");
                }
                // Timestamped with MM-dd HH:mm:ss so the length of the staff step can be read from
                // the log.
                LogUtil.logWithContext(activity, "同步完部门信息，开始同步通讯录：" + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
                activity.lastSyncText.setText(R.string.fetching_staff);
                activity.syncHintText.setText(R.string.fetching_staff);
                // Same build-or-merge rule as for departments, applied to the staff versions
                // stored by StaffSyncTask. Enterprises missing from the stored list are appended
                // with vcode 0.
                String getStaffListString = UserPrefs.getSyncStaffRequest(activity);
                GetStaffListRequest getStaffRequest;
                if (TextUtils.isEmpty(getStaffListString)) {
                    // 第一次获取通讯录，添加所有的企业，版本全部为0
                    getStaffRequest = new GetStaffListRequest();
                    getStaffRequest.setTel(UserPrefs.getUserPhone(activity));
                    ArrayList<ContactVersion> contVerList = new ArrayList<ContactVersion>();
                    for (UserInEnterprise entpInfo : activity.userInfo.getValue().getList()) {
                        ContactVersion contVersion = new ContactVersion();
                        contVersion.setEnt_key(entpInfo.getEnt_key());
                        contVersion.setVcode(0);
                        contVerList.add(contVersion);
                    }
                    getStaffRequest.setStaff_ver_list(contVerList);
                } else {
                    // 非第一次获取通讯录，添加其他未添加到request的企业版本信息
                    getStaffRequest = JSON.parseObject(getStaffListString, GetStaffListRequest.class);
                    ArrayList<ContactVersion> contVerListTmp = getStaffRequest.getStaff_ver_list();
                    ArrayList<String> haveVersionsEntkeys = new ArrayList<String>();
                    for (ContactVersion cVersion : contVerListTmp) {
                        haveVersionsEntkeys.add(cVersion.getEnt_key());
                    }
                    for (UserInEnterprise entpInfo : activity.userInfo.getValue().getList()) {
                        if (!haveVersionsEntkeys.contains(entpInfo.getEnt_key())) {
                            ContactVersion contVersion = new ContactVersion();
                            contVersion.setEnt_key(entpInfo.getEnt_key());
                            contVersion.setVcode(0);
                            contVerListTmp.add(contVersion);
                        }
                    }
                }
                LogUtil.logWithContext(activity, "开始同步通讯录：" + BitmapUtil.formatDate("MM-dd HH:mm:ss"));
                // 获取通讯录
                StaffSyncTask staffSyncTask = new StaffSyncTask(activity);
                // 显示同步进度时监听插入数据库的进度
                if (activity.syncProgressLayout.getVisibility() == View.VISIBLE) {
                    // The listener is set statically on StaffDao only when progress is shown.
                    // StaffDao can then report insert progress through onIntReceived and move the
                    // bar. Otherwise nothing is registered here.
                    StaffDao.setSyncStaffListener(staffSyncTask);
                }
                staffSyncTask.execute(new GetStaffListRequest[]{getStaffRequest});
                break;
            case 1011:
                // 同步部门信息失败
                MainActivity.onSyncFailed(activity);
                Toast.makeText(activity, "部门信息同步失败", Toast.LENGTH_SHORT).show();
                break;
            case 1012:
                // 同步员工信息成功
                if (activity.syncProgressLayout.getVisibility() == View.VISIBLE) {
                    activity.progressBar.setProgress(100);
                    activity.progressPercentText.setText("100%");
                    activity.syncStepText3.setText("3.完成员工信息同步！");
                    activity.syncStepText3.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(
                            R.mipmap.ssdk_oks_classic_true), null);
                    activity.syncHintText.setText("完成员工信息同步");
                    MainActivity.startSyncDelayThread(activity);
                    break;
                }
                MainActivity.onSyncFinished(activity);
                activity.loadData();
                new CommonContactTask(activity).execute(new Void[] { null });
                break;
            case 1013:
                // 同步员工信息失败
                MainActivity.onSyncFailed(activity);
                Toast.makeText(activity, "通讯录同步失败", Toast.LENGTH_SHORT).show();
                break;
            case 1014:
                // Ends the initial loading when it is set; otherwise 1014 does nothing.
                if (activity.initialLoading) {
                    MainActivity.finishInitialLoading(activity);
                }
                break;
            case 1015:
                // 数据异常，重新登录
                Toast.makeText(activity, "数据异常，请重新登录。", Toast.LENGTH_SHORT).show();
                // Unlike 1005, this leaves the stored auth token unchanged before going to the
                // login screen.
                Intent intentAuthKey = new Intent(activity, LoginActivity.class);
                activity.startActivity(intentAuthKey);
                activity.finish();
                break;
            case 1032:
                // 1032 runs exactly the same steps as 1012: a deferred finish while the progress
                // layout shows, otherwise an immediate finish and reload.
                if (activity.syncProgressLayout.getVisibility() == View.VISIBLE) {
                    activity.progressBar.setProgress(100);
                    activity.progressPercentText.setText("100%");
                    activity.syncStepText3.setText("3.完成员工信息同步！");
                    activity.syncStepText3.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(
                            R.mipmap.ssdk_oks_classic_true), null);
                    activity.syncHintText.setText("完成员工信息同步");
                    MainActivity.startSyncDelayThread(activity);
                    break;
                }
                MainActivity.onSyncFinished(activity);
                activity.loadData();
                new CommonContactTask(activity).execute(new Void[] { null });
                break;
            default:
                break;
        }
    }
}
