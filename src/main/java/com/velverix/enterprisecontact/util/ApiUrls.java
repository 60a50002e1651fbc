/*
 * Builds the request URLs for token exchange, app store files and feedback: each method passes a
 * fixed path to QzydWebApiAuthJni's getAuthUrl and returns what it gives back.
 */
package com.velverix.enterprisecontact.util;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

/**
 * 构造关键API的url地址。
 */
public final class ApiUrls {

    public static String authtokenToAccessTokenUrl(String authToken) {
        // The auth token becomes the authtoken query parameter before the path is handed over.
        return QzydWebApiAuthJni.getInstance().getAuthUrl(String.format("/ecauth/v1/authtoken2accesstoken?authtoken=%s", authToken));
    }

    public static String appstoreFilesUrl() {
        return QzydWebApiAuthJni.getInstance().getAuthUrl("/appstore/v1/files/0_90");
    }

    public static String feedbackUrl() {
        return QzydWebApiAuthJni.getInstance().getAuthUrl("/feedback/v1/com/feedback");
    }

    public static String fetchReplyUrl() {
        return QzydWebApiAuthJni.getInstance().getAuthUrl("/feedback/v1/com/fetch_reply");
    }
}
