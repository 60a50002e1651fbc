/*
 * Wraps a DownloadManager to read one download's row by id: either its status alone, or its byte
 * counts and status together. Each query filters on the id and reads only the first row of the
 * returned cursor. The cursor is closed in a finally block, so a missing row yields default values
 * instead of an exception. DOWNLOADS_URI is the content URI that callers watch for changes to
 * downloads.
 */
package com.velverix.enterprisecontact.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public final class DownloadHelper {
    private DownloadManager downloadManager;
    private static boolean hasQueried = false;
    private static boolean hasFailed = false;
    private static Method reflectedMethodOne = null;
    private static Method reflectedMethodTwo = null;
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    public DownloadHelper(DownloadManager downloadManager){
        this.downloadManager = downloadManager;
    }

    /**
     * queries download manager for certain statistics, returning -1 if such query fails.
     */
    private int queryColumn(long downloadId, String columnName) {
        // Returns -1 both when the cursor is null and when no row matches the id, so a caller
        // cannot tell an unknown id from a failed query.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        int value = -1;
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor == null || !cursor.moveToFirst()) {
                value = -1;
            }else {
                value = cursor.getInt(cursor.getColumnIndex(columnName));
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public final int getStatus(long id){
        return queryColumn(id, DownloadManager.COLUMN_STATUS);
    }

    /**
     * query download progress and status relative to certain download
     * @param id  id of which download
     * @return  array of int[3], 0:progress 1:max 2:status
     */
    public final int[] getProgressAndStatus(long id){
        // The defaults -1, -1 and 0 stay when no row matches. Status 0 equals none of the
        // DownloadManager status constants, so the progress handler treats it as neither in
        // progress nor failed.
        int[] progressAndStatus = {-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor == null || !cursor.moveToFirst()) {
            }else {
                progressAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // TOTAL_SIZE_BYTES is -1 until the size is known. The progress handler checks for
                // this and leaves the bar untouched while it is negative.
                progressAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                progressAndStatus[2] =  cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progressAndStatus;
    }

}
