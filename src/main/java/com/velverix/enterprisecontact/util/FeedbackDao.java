/*
 * Stores feedback messages in the local feedback_table and reads them back in reply-time order.
 * The constructor opens a writable database through FeedbackDbHelper, and every later call uses it
 * until close. Before each insert, shouldShowTime compares the message's millisecond reply time
 * with the last flagged time kept in shared preferences. Each row is stored with isShowTime 1 when
 * at least a minute has passed since that time, otherwise 2.
 */
package com.velverix.enterprisecontact.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velverix.enterprisecontact.feedback.FeedBackInfo;

import java.util.ArrayList;
import java.util.List;

public final class FeedbackDao {
    private Context context;
    private FeedbackDbHelper dbHelper;
    private SQLiteDatabase database;

    public FeedbackDao(Context context) {
        this.context = context;
        dbHelper = new FeedbackDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Reply times are strings of milliseconds read with Long.parseLong; a non-numeric string
     * throws NumberFormatException out of the save call.
     */
    private boolean shouldShowTime(String feedbackDetailTime) {
        boolean result = true;

        String feedBackTime = PreferenceUtil.getString("pre_show_feedback_time", context);
        LogUtil.logWithContext(context, "feedBackTime = " + BitmapUtil.formatTime(feedBackTime));

        // With no stored time, the call returns true and records this time as the baseline.
        if (TextUtils.isEmpty(feedBackTime)) {
            LogUtil.logWithContext(context, "currentTime = " + BitmapUtil.formatTime(feedbackDetailTime));
            PreferenceUtil.putString("pre_show_feedback_time", feedbackDetailTime, context);
        } else {
            //上次的时间字符转成long
            long feedBackTimeMill = Long.parseLong(feedBackTime);
            // Integer division truncates to whole minutes. With a stored time of 1000000, a new
            // time of 1059999 gives 0 and so false, while 1060000 gives 1, returns true and moves
            // the baseline forward. A time earlier than the baseline gives a negative delta and
            // false.
            long deltaTime = (Long.parseLong(feedbackDetailTime) - feedBackTimeMill) / 60000;

            LogUtil.logWithContext(context,
                                   String.format("currentTime = %s ; feedBackTime = %s ", BitmapUtil.formatTime(feedbackDetailTime), BitmapUtil.formatTime(feedBackTime)));
            LogUtil.logWithContext(context, "deltaTime = " + deltaTime);

            if (deltaTime >= 1) {   //两次反馈时间间隔至少1分钟
                PreferenceUtil.putString("pre_show_feedback_time", feedbackDetailTime, context);
            } else {
                // On false the baseline stays unchanged, so later messages keep measuring from the
                // last flagged time.
                result = false;
            }
        }

        return result;
    }

    public final int countFeedbacks() {
        // Counts by loading every row into a cursor.
        Cursor cursor = database.rawQuery("SELECT * FROM feedback_table", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public final void saveFeedback(FeedBackInfo feedBackInfo) {
        database.beginTransaction();
        try {
            // The preference write inside shouldShowTime is not part of the database transaction,
            // so a rolled-back insert still leaves the baseline updated.
            if (shouldShowTime(feedBackInfo.getReply_time())) {
                feedBackInfo.setIsShowTime(1);
            } else {
                feedBackInfo.setIsShowTime(2);
            }

            // The null first value lets AUTOINCREMENT assign _id; the other four fill user,
            // content, reply_time and isShowTime in table column order.
            database.execSQL("INSERT INTO feedback_table VALUES(null,?, ?, ?,?)", new Object[] {

                                     feedBackInfo.getUser(),

                                     feedBackInfo.getContent(),

                                     feedBackInfo.getReply_time(),

                                     feedBackInfo.getIsShowTime(),});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public final void saveFeedbacks(List<FeedBackInfo> feedBackInfoList) {
        // All inserts share one transaction. If any insert or time parse throws, endTransaction
        // runs without setTransactionSuccessful and no row from the list is kept. Items are
        // flagged in list order, each measured against the baseline left by the previous one.
        database.beginTransaction();
        try {
            for (FeedBackInfo feedBackInfo : feedBackInfoList) {
                if (shouldShowTime(feedBackInfo.getReply_time())) {
                    feedBackInfo.setIsShowTime(1);
                } else {
                    feedBackInfo.setIsShowTime(2);
                }

                database.execSQL("INSERT INTO feedback_table VALUES(null,?, ?, ?,?)", new Object[] {

                                         feedBackInfo.getUser(),

                                         feedBackInfo.getContent(),

                                         feedBackInfo.getReply_time(),

                                         feedBackInfo.getIsShowTime(),});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public final List<FeedBackInfo> loadFeedbacks() {
        List<FeedBackInfo> feedBackInfoList = new ArrayList<>();
        // reply_time is a varchar column, so rows are ordered by text comparison of the stored
        // strings.
        Cursor cursor = database.rawQuery("SELECT * FROM feedback_table order by reply_time", null);
        FeedBackInfo feedBackInfo;
        while (cursor.moveToNext()) {
            feedBackInfo = new FeedBackInfo();

            feedBackInfo.setUser(cursor.getInt(cursor.getColumnIndex("user")));

            feedBackInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));

            feedBackInfo.setReply_time(cursor.getString(cursor.getColumnIndex("reply_time")));

            feedBackInfo.setIsShowTime(cursor.getInt(cursor.getColumnIndex("isShowTime")));

            feedBackInfoList.add(feedBackInfo);
        }
        cursor.close();

        return feedBackInfoList;
    }

    /**
     * Closes the shared database, after which further calls on this object fail.
     */
    public final void close() {
        database.close();
    }

}
