/*
 * Holds one version record fetched over HTTP and parsed from a JSON object. The update flow reads
 * its version codes, names, release notes and force flags from it. parse maps the keys AppName,
 * News, VerCode, VerName, ForceUpdate and ForceUpdateVerCode onto the fields.
 */
package com.velverix.enterprisecontact.update;

import android.text.TextUtils;

import com.velverix.enterprisecontact.util.HttpUtil;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionInfo implements Serializable {
	private String appName;
	private String news;
	private String versionName;
	private String extraInfo;
	private int versionCode;
	private int forceUpdate;//1表示强制更新
	/**
	 * UpdateManager also treats an update as forced when the installed version code is below this
	 * value.
	 */
	private int forceUpdateVersionCode;
	
	/**
	 * parses the version info returned for the given url
	 * @param url 
	 * @return version info entity, or null if the response is empty
	 * @throws IOException
	 * @throws JSONException
     */
	public static VersionInfo parse(String url) throws IOException, JSONException{
		VersionInfo versionInfo = null;
		// new String(bytes) decodes with the platform default charset. An empty body returns null
		// instead of an object.
		String json = new String(HttpUtil.httpGet(url));
		if(!TextUtils.isEmpty(json)){
			versionInfo = new VersionInfo();
			// If any key is missing or has the wrong type, getString or getInt throws
			// JSONException, so a partly filled record is never returned.
			JSONObject jsonObject = new JSONObject(json);
			versionInfo.appName = jsonObject.getString("AppName");
			versionInfo.news = jsonObject.getString("News");
			versionInfo.versionCode = jsonObject.getInt("VerCode");
			versionInfo.versionName = jsonObject.getString("VerName");
			versionInfo.forceUpdate = jsonObject.getInt("ForceUpdate");
			versionInfo.forceUpdateVersionCode = jsonObject.getInt("ForceUpdateVerCode");
		}
		return versionInfo;
	}

	public final int getForceUpdateVersionCode() {
		return forceUpdateVersionCode;
	}

	public final void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public final int getVersionCode() {
		return versionCode;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final int getForceUpdate() {
		return forceUpdate;
	}

	public final String getNews() {
		return news;
	}

	public final String getAppName() {
		return appName;
	}
}
