package com.velverix.enterprisecontact.e;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velverix.enterprisecontact.callback.StringCallback;
import com.velverix.enterprisecontact.util.LogUtil;

/**
 * Watches the SMS provider and passes codes from new inbox messages to the registered listener.
 * Each change scans only rows whose _id is above the last seen sent or inbox id.
 */
public final class SmsObserver extends ContentObserver {
    private static String TAG = "SMSDBObserver";

    private static SmsObserver instance = null;
    private Context context;
    /**
     * Static, so every observer shares the same high-water marks; the constructor overwrites them.
     */
    private static int sentLastId = 0;
    private static int inboxLastId = 0;
    /**
     * Static, so only one listener is notified at a time; setting a new one replaces the old.
     */
    private static StringCallback listener = null;

    /**
     * A null handler means onChange runs on whatever thread the provider notifies from.
     */
    private SmsObserver(Context context, int sentLastId, int inboxLastId) {
        super(null);
        this.context = context;
        SmsObserver.sentLastId = sentLastId;
        SmsObserver.inboxLastId = inboxLastId;
    }

    public static SmsObserver getInstance(Context context, int sentLastId, int inboxLastId) {
        return instance != null ? instance : new SmsObserver(context, sentLastId, inboxLastId);
    }
    
    public static void setListener(StringCallback listener) {
    	SmsObserver.listener = listener;
    }

    /**
     * Sent messages are logged only; just inbox messages are checked for a code.
     */
    private static void processMessage(SmsMessageItem messageItem, boolean isInbox) {
        LogUtil.logWithTag(TAG, "read:" + messageItem.toString());
        if(isInbox) {
        	String body = messageItem.getBody();
        	if(body.contains("政企通讯录")) {
        		// The code is the last four characters of the message
        		String code = body.substring(body.length()-4);
        		LogUtil.logWithTag(TAG, "code:" + code);
        		if(null != listener)
        			listener.onStringReceived(code);
        	}
        }
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String[] projection = new String[]{"_id", "type", "address", "body", "date", "read"};
        Cursor csr = null;
        try {
        	// Sent rows are read before inbox rows; both use the marks from the previous change,
        	// so nothing processed last time is read again.
        	csr = context.getContentResolver().query(SmsSentContract.contentUri, projection, String.format("_id > %s", sentLastId), null, null);
            int idIndex = csr.getColumnIndex("_id");
            int typeIndex = csr.getColumnIndex("type");
            int addressIndex = csr.getColumnIndex("address");
            int bodyIndex = csr.getColumnIndex("body");
            int dateIndex = csr.getColumnIndex("date");
            int readIndex = csr.getColumnIndex("read");
            // A null cursor or any row failure drops into the catch, and the remaining rows of
            // this query are not processed.
            while (csr.moveToNext()) {
                int id = csr.getInt(idIndex);
                int type = csr.getInt(typeIndex);
                String address = csr.getString(addressIndex);
                String body = csr.getString(bodyIndex);
                Long date = csr.getLong(dateIndex);
                int read = csr.getInt(readIndex);
                SmsMessageItem messageItem = new SmsMessageItem(id, type, address, body, date);
                messageItem.read = read;
                processMessage(messageItem, false);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (csr != null) {
        		csr.close();
        	}
        }

        try {
        	csr = context.getContentResolver().query(SmsInboxContract.contentUri, projection, String.format("_id > %s", inboxLastId), null, null);
            int idIndex = csr.getColumnIndex("_id");
            int typeIndex = csr.getColumnIndex("type");
            int addressIndex = csr.getColumnIndex("address");
            int bodyIndex = csr.getColumnIndex("body");
            int dateIndex = csr.getColumnIndex("date");
            int readIndex = csr.getColumnIndex("read");
            while (csr.moveToNext()) {
                int id = csr.getInt(idIndex);
                int type = csr.getInt(typeIndex);
                String address = csr.getString(addressIndex);
                String body = csr.getString(bodyIndex);
                Long date = csr.getLong(dateIndex);
                int read = csr.getInt(readIndex);
                SmsMessageItem messageItem = new SmsMessageItem(id, type, address, body, date);
                messageItem.read = read;
                processMessage(messageItem, true);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (csr != null) {
        		csr.close();
        	}
        }

        // The marks move to the current maxima only after both scans finish, so rows added during
        // the scans are skipped on the next change.
        int sentLastId = SmsIdQuery.queryMaxSentId(context);
        int inboxLastId = SmsIdQuery.queryMaxInboxId(context);
        SmsObserver.sentLastId = sentLastId;
        SmsObserver.inboxLastId = inboxLastId;
    }

}
