/*
 * Clears and counts feedback records: the feedback table in the DBUtil database and, when
 * clearing, feedback_table in a second database opened through FeedbackDbHelper. Unlike the other
 * DAOs, it keeps its Context per instance.
 */
package com.velverix.enterprisecontact.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velverix.enterprisecontact.util.FeedbackDbHelper;

/**
 * 操作feedback表的辅助类
 */
public class FeedBackDao {

	private Context context;

	public FeedBackDao(Context context) {
		this.context = context;
	}

	/**
	 * 清空反馈记录
	 **/
	public final void clearFeedBacks() {
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getInstance(context).openDB();
			// The two deletes share no transaction, so if the second database fails, this table
			// stays cleared.
			db.delete("feedback", null, null);
			// The feedback screen keeps its messages in feedback.db (util.FeedbackDao): clear them too.
			SQLiteDatabase feedbackDb = new FeedbackDbHelper(context).getWritableDatabase();
			feedbackDb.delete("feedback_table", null, null);
			feedbackDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtil.getInstance(context).closeDB();
		}
	}

	/**
	 * 返回表中记录个数，出错时返回0
	 */
	public int getFeedBackInfoCount() {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getInstance(context).openDB();
			String sql = "select * from feedback";
			cursor = db.rawQuery(sql, null);
			// Counts by fetching every row and reading the cursor's row count; any Exception or
			// Throwable leaves count at 0.
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
		} catch (Throwable e) {
		} finally {
			DBUtil.getInstance(context).closeDB();
		}
		return count;
	}
}
