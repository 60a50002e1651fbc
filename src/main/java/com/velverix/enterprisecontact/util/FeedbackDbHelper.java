/*
 * Defines the feedback.db schema at version 1. onCreate makes feedback_table, and onUpgrade adds a
 * column named other whenever the version given here is raised, whatever the old version was.
 */
package com.velverix.enterprisecontact.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FeedbackDbHelper extends SQLiteOpenHelper {

    public FeedbackDbHelper(Context context) {
        super(context, "feedback.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS feedback_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,user INTEGER , content varchar(2000), reply_time varchar(40), isShowTime INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("ALTER TABLE feedback_table ADD COLUMN other STRING");
    }

}
