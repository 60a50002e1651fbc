package com.velverix.enterprisecontact.e;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsInboxContract implements BaseColumns {
    /**
     * Only messages received into the inbox are returned.
     */
    public static final Uri contentUri = Uri.parse("content://sms/inbox");
}
