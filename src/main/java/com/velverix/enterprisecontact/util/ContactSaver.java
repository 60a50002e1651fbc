package com.velverix.enterprisecontact.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.velverix.enterprisecontact.data.VcardItem;

import java.util.ArrayList;

/**
 * 手机通讯录：查询号码是否已保存，把联系人写入通讯录。
 */
public final class ContactSaver {

    /**
     * 手机通讯录里是否已有此号码
     */
    public static boolean isContactSaved(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The number is encoded as a path segment so characters such as "+" or "#" do not
            // break the lookup URI.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
            // A null cursor counts as not saved, just as a failed query does.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            LogUtil.logWithTag("ContactSaver", "查询联系人失败 " + e.toString());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 把每一项作为一个新联系人写入手机通讯录（姓名和手机号），全部写入成功返回 true
     */
    public static boolean saveContacts(Context context, ArrayList<VcardItem> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (VcardItem item : contacts) {
            // This is the index in ops of this contact's RawContacts insert; its data rows refer
            // back to it and attach to the raw contact that insert creates.
            int rawContactIndex = ops.size();
            // A null account type and name give a raw contact that is not tied to any sync
            // account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            // An empty name or phone adds no data row, but an item with both empty still creates
            // an empty raw contact.
            if (!TextUtils.isEmpty(item.getName())) {
                ops.add(newData(rawContactIndex, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.getName())
                        .build());
            }
            if (!TextUtils.isEmpty(item.getPhone())) {
                ops.add(newData(rawContactIndex, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getPhone())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
        }
        try {
            // The whole list goes in one batch, and any exception, including a back reference that
            // fails, makes this return false.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            LogUtil.logWithTag("ContactSaver", "保存联系人失败 " + e.toString());
            return false;
        }
    }

    private static ContentProviderOperation.Builder newData(int rawContactIndex, String mimeType) {
        // When the batch runs, RAW_CONTACT_ID is filled in from the result at rawContactIndex.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
