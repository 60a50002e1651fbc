package com.velverix.enterprisecontact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velverix.enterprisecontact.util.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out one shared database connection and counts openers so that it closes only after the
 * last one releases it.
 */
public class DBUtil {

	private static DBUtil instance;
	
	private DBHelper helper;
	private SQLiteDatabase database;

	private AtomicInteger openCounter = new AtomicInteger();

	private DBUtil(Context context) {
		helper = DBHelper.getInstance(context);
	}
	
	/**
	 * Synchronized, so threads making the first call at once share one instance.
	 */
	public static synchronized DBUtil getInstance(Context context) {
		
		if(instance == null) {
			instance = new DBUtil(context);
		}
		return instance;
	}
	
	/**
	 * Every call must be matched by exactly one closeDB, or the connection stays open or closes
	 * while still in use. openDB and closeDB are synchronized, so the counter and the field change
	 * together.
	 */
	public final synchronized SQLiteDatabase openDB() {
		// 引用计数：只有第一次打开时才真正获取数据库
		LogUtil.logWithTag("DBUtil",
				"openDB mOpenCounter = " + openCounter.get());

		if(database != null && database.isOpen()) {
			openCounter.incrementAndGet();
		} else if(openCounter.incrementAndGet() == 1) {
			database = helper.getWritableDatabase();
		}
		return database;
	}
	
	/**
	 * Decrements only while the database is open; at zero it closes the connection and drops the
	 * reference so the next openDB reopens it.
	 */
	public final synchronized void closeDB() {
		LogUtil.logWithTag("DBUtil", "closeDB mOpenCounter = " + openCounter.get());

		if(database != null && database.isOpen()) {
			if(openCounter.decrementAndGet() == 0) {
				database.close();
				database = null;
			}
		}
	}
}
