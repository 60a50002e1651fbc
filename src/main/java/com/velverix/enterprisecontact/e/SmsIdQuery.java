package com.velverix.enterprisecontact.e;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * Looks up the highest _id in the sent or inbox table, used as the starting mark for SmsObserver.
 */
public final class SmsIdQuery {
    public static int queryMaxSentId(Context context) {
        int ret = 0;
        String[] projection = new String[]{BaseColumns._ID};
        Cursor csr = null;
        try {
        	// Sorting by _id descending puts the maximum in the first row.
        	csr = context.getContentResolver().query(SmsSentContract.contentUri, projection, null, null, BaseColumns._ID + " DESC");
            int idIndex = csr.getColumnIndex(BaseColumns._ID);
            // An empty table, a null cursor or a query failure leaves the result at 0, so every
            // row counts as new next time.
            if (csr.moveToNext()) {
                int id = csr.getInt(idIndex);
                ret = id;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (csr != null) {
        		csr.close();
        	}
        }
        return ret;
    }

    public static int queryMaxInboxId(Context context) {
        int ret = 0;
        String[] projection = new String[]{BaseColumns._ID};
        Cursor csr = null;

        try {
        	csr = context.getContentResolver().query(SmsInboxContract.contentUri, projection, null, null, BaseColumns._ID + " DESC");
            int idIndex = csr.getColumnIndex(BaseColumns._ID);
            if (csr.moveToNext()) {
                int id = csr.getInt(idIndex);
                ret = id;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (csr != null) {
        		csr.close();
        	}
        }

        return ret;
    }
}
