package com.velverix.enterprisecontact.e;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsAllContract implements BaseColumns {
	/**
	 * Covers every SMS folder, unlike the inbox and sent URIs.
	 */
	public static final Uri contentUri = Uri.parse("content://sms");
}
