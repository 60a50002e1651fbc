/*
 * Keeps the local enterprise table in step with the server's list and reads it back keyed by
 * ent_key, the map DepartmentDao.syncDepartments uses to turn ent_key into a local id. As in
 * DepartmentDao, the constructor stores the Context in a static field, so an instance must exist
 * before the static methods run. saveEnterprises upserts the given enterprises, then, in the same
 * transaction, removes every stored enterprise whose key was not sent, together with its rows in
 * five other tables. clearAllTables empties seven tables at once.
 */
package com.velverix.enterprisecontact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velverix.enterprisecontact.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnterpriseDao {

	private static Context context;

	/**
	 * 同步企业信息状态的枚举
	 */
	public static enum EnterSyncState {
		/**
		 * Sync status codes; the methods here report only a boolean or nothing.
		 */
		SUCCESS, FAIL, INPUT_ENTER_FAIL, GET_USERINFO_FAIL, NETWORK_ERROR
	}

	public EnterpriseDao(Context context) {
		EnterpriseDao.context = context;
	}

	/**
	 * 查询企业列表，按ent_key索引
	 */
	public static HashMap<String, Enterprise> loadEnterpriseMap() {

		// A repeated ent_key keeps the last row read; on error the entries read so far are
		// returned.
		HashMap<String, Enterprise> enterMap = new HashMap<String, Enterprise>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DBUtil.getInstance(context).openDB();
			cursor = db.query("enterprise", null, null, null, null,
					null, null);
			int id_index = cursor.getColumnIndex("id");
			int ent_name_index = cursor
					.getColumnIndex("ent_name");
			int ent_key_index = cursor.getColumnIndex("ent_key");
			int ent_code_index = cursor
					.getColumnIndex("ent_code");
			while (cursor.moveToNext()) {
				Enterprise enterprise = new Enterprise();
				enterprise.setId(cursor.getInt(id_index));
				enterprise.setEnt_name(cursor.getString(ent_name_index));
				enterprise.setEnt_key(cursor.getString(ent_key_index));
				enterprise.setEnt_code(cursor.getString(ent_code_index));
				enterMap.put(cursor.getString(ent_key_index), enterprise);
			}
		} catch (Exception e) {
			LogUtil.logWithContext(context, "queryEnterpriseMapByEntKey e = "
					+ e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DBUtil.getInstance(context).closeDB();
		}
		return enterMap;
	}

	/**
	 * 保存企业列表
	 * 
	 * @param enterprises
	 * @return 是否成功
	 */
	public static boolean saveEnterprises(List<Enterprise> enterprises) {

		boolean success = true;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DBUtil.getInstance(context).openDB();
			db.beginTransaction();

			ArrayList<String> entKeys = new ArrayList<String>();// 企业标识列表,用来判断删除哪些企业
			for (Enterprise enterprise : enterprises) {

				ContentValues values = new ContentValues();
				// An id of 0 counts as unset and is left out of the row, so its value comes from
				// the table.
				if (enterprise.getId() != 0) {
					values.put("id", enterprise.getId());
				}
				values.put("ent_name", enterprise.getEnt_name());
				values.put("ent_key", enterprise.getEnt_key());
				values.put("ent_code", enterprise.getEnt_code());

				entKeys.add(enterprise.getEnt_key());

				// On a uniqueness conflict the stored row is replaced instead of the insert
				// failing.
				db.insertWithOnConflict("enterprise", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			
			// 需要基于企业id字段关联删除的表的列表
			String[] deleteTables = { "enterprise",
					"department", "staff",
					"staff_extra_phone",
					"staff_department",
					"common_staff" };

			// Runs inside the same transaction, so it sees the rows just written. Example: stored
			// keys A and B with sent keys A and C keep A and C, and delete B with its data.
			cursor = db.query("enterprise", null, null, null,
					null, null, null);
			int ent_key_index = cursor.getColumnIndex("ent_key");
			int ent_id_index = cursor.getColumnIndex("id");
			while (cursor.moveToNext()) {
				String localEntKey = cursor.getString(ent_key_index);
				int entId = cursor.getInt(ent_id_index);
				// Rows without an ent_key are never removed here.
				if (TextUtils.isEmpty(localEntKey)) {
					continue;
				}
				// With an empty input list, every stored enterprise that has a key is removed.
				if (!entKeys.contains(localEntKey)) {// 服务端列表中不存在，则移除企业id相关的数据
					for (String table : deleteTables) {
						db.delete(table, (table.equals("enterprise") ? "id" : "ent_id") + " = " + entId, null);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
			}
			DBUtil.getInstance(context).closeDB();
		}

		return success;
	}

	/**
	 * 清空所有表数据
	 */
	public static void clearAllTables() {
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getInstance(context).openDB();
			db.beginTransaction();
			// If any delete fails, the catch logs and endTransaction rolls back all seven, leaving
			// every table as it was.
			db.delete("enterprise", null, null);
			db.delete("common_staff", null, null);
			db.delete("department", null, null);
			db.delete("feedback", null, null);
			db.delete("staff", null, null);
			db.delete("staff_department", null, null);
			db.delete("staff_extra_phone", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.logWithTag("SettingActivity", "clearEnterprise e = "
					+ e.toString());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DBUtil.getInstance(context).closeDB();
		}
	}

}
