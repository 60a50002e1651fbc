/*
 * Stores the user's phone number, auth token, access token and the two saved sync requests in
 * preferences, each under its own key and encrypted with AesCipherUtil using
 * QzydWebApiAuthJni.appSecret. Every setter encrypts a non-empty value and writes an empty string
 * for null or empty input. Every getter decrypts the stored string and turns an empty or null
 * result into an empty string, so callers never get null back.
 */
package com.velverix.enterprisecontact.util;

import android.content.Context;
import android.text.TextUtils;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

/**
 * 用户相关的操作。
 */
public final class UserPrefs {

    //电话号码//
    public static String getUserPhone(Context ctx) {
        String decryptedPhone = AesCipherUtil.decrypt(PreferenceUtil.getString("user_phone", ctx),
                QzydWebApiAuthJni.appSecret);
        return TextUtils.isEmpty(decryptedPhone) ? "" : decryptedPhone;
    }

    public static void setUserPhone(Context ctx, String phone) {
        // A null or empty phone is written as an empty string without encryption, which clears the
        // saved number.
        if (!TextUtils.isEmpty(phone)) {
            PreferenceUtil.putString("user_phone", AesCipherUtil.encrypt(phone, QzydWebApiAuthJni.appSecret), ctx);
        } else {
            PreferenceUtil.putString("user_phone", "", ctx);
        }
    }

    //authToken//
    public static String getAuthToken(Context ctx) {
        // Mirrors getUserPhone for the authtoken key; callers get an empty string rather than null
        // when decryption yields null or nothing.
        String decryptedAuthToken = AesCipherUtil.decrypt(PreferenceUtil.getString("authtoken", ctx), QzydWebApiAuthJni.appSecret);
        return TextUtils.isEmpty(decryptedAuthToken) ? "" : decryptedAuthToken;
    }

    public static void setAuthToken(Context ctx, String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            PreferenceUtil.putString("authtoken",
                    AesCipherUtil.encrypt(authToken, QzydWebApiAuthJni.appSecret), ctx);
        } else {
            PreferenceUtil.putString("authtoken", "", ctx);
        }
    }

    //accessToken//
    public static String getAccessToken(Context ctx) {
        String decryptedAccessToken = AesCipherUtil.decrypt(PreferenceUtil.getString("accesstoken", ctx), QzydWebApiAuthJni.appSecret);
        return TextUtils.isEmpty(decryptedAccessToken) ? "" : decryptedAccessToken;
    }

    public static void setAccessToken(Context ctx, String accessToken) {
        // Keeps the same rule as the other setters: only non-empty tokens are encrypted, and
        // anything else clears the key.
        if (!TextUtils.isEmpty(accessToken)) {
            PreferenceUtil.putString("accesstoken",
                    AesCipherUtil.encrypt(accessToken, QzydWebApiAuthJni.appSecret), ctx);
        } else {
            PreferenceUtil.putString("accesstoken", "", ctx);
        }
    }

    public static String getSyncDepartmentRequest(Context ctx) {
        // The department and staff sync requests are stored as opaque strings under separate keys,
        // so saving one never overwrites the other.
        String decryptedSyncRequest = AesCipherUtil.decrypt(PreferenceUtil.getString("sync_department_request", ctx), QzydWebApiAuthJni.appSecret);
        return TextUtils.isEmpty(decryptedSyncRequest) ? "" : decryptedSyncRequest;
    }

    public static void setSyncDepartmentRequest(Context ctx, String requestInfo) {
        if (!TextUtils.isEmpty(requestInfo)) {
            PreferenceUtil.putString("sync_department_request", AesCipherUtil.encrypt(requestInfo, QzydWebApiAuthJni.appSecret), ctx);
        } else {
            PreferenceUtil.putString("sync_department_request", "", ctx);
        }
    }

    public static String getSyncStaffRequest(Context ctx) {
        String decryptedSyncRequest = AesCipherUtil.decrypt(PreferenceUtil.getString("sync_staff_request", ctx), QzydWebApiAuthJni.appSecret);
        return TextUtils.isEmpty(decryptedSyncRequest) ? "" : decryptedSyncRequest;
    }

    public static void setSyncStaffRequest(Context ctx, String requestInfo) {
        if (!TextUtils.isEmpty(requestInfo)) {
            PreferenceUtil.putString("sync_staff_request", AesCipherUtil.encrypt(requestInfo, QzydWebApiAuthJni.appSecret), ctx);
        } else {
            PreferenceUtil.putString("sync_staff_request", "", ctx);
        }
    }
}
