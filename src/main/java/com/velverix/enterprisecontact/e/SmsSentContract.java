package com.velverix.enterprisecontact.e;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsSentContract implements BaseColumns {
	/**
	 * Only messages the device has sent are returned.
	 */
	public static final Uri contentUri = Uri.parse("content://sms/sent");
}
