/*
 * Reads and writes the common_staff table, whose rows link a staff id to a type and carry a
 * use_count. loadCommonStaff joins these rows with staff and returns them as DeptAndStaff, most
 * used first. recordUsage adds a row or raises its count, isCommonStaff checks for a type 2 row,
 * and removeCommonStaff deletes rows. Every method is static and uses the Context stored by the
 * constructor, so an instance must be built before any call. Each method opens the database
 * through DBUtil and calls closeDB in finally, keeping DBUtil's open count balanced.
 */
package com.velverix.enterprisecontact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velverix.enterprisecontact.util.LogUtil;

import java.util.ArrayList;

public class CommonStaffDAO {

	/**
	 * Static, so the Context from the most recently built instance is shared by every static
	 * method.
	 */
	private static Context context;

	public CommonStaffDAO(Context context) {
		CommonStaffDAO.context = context;
	}

	public static ArrayList<DeptAndStaff> loadCommonStaff(int type) {
		Cursor cursor = null;
		SQLiteDatabase db;
		ArrayList<DeptAndStaff> list = new ArrayList<DeptAndStaff>();

		try {
			// The left join starts from common_staff, so a row whose staff_id has no match in
			// staff still appears, with null staff columns. Rows sort by use_count descending,
			// then by name_py_full: counts 5, 2, 2 put the 5 first and order the two 2s by
			// name_py_full.
			final String sql = String
					.format("select t.id staffid,t1.ent_id entid,t1.dept_id deptid,t.name staffname,t.phone phone,t.is_hidden ishidden," +
							"t.v_number vnumber,t.name_py_full name_py_full ,t.email email from %s t1 left join %s t on t.id = t1.staff_id " +
							"where t1.type = %d order by use_count desc,name_py_full asc ",
							"common_staff", "staff", type);
			db = DBUtil.getInstance(context).openDB();
			cursor = db.rawQuery(sql, null);

			// Column indexes are looked up once from the select aliases instead of once for every
			// row.
			final int colStaffId = cursor.getColumnIndex("staffid");
			final int colEntId = cursor.getColumnIndex("entid");
			final int colDeptId = cursor.getColumnIndex("deptid");
			final int colStaffName = cursor.getColumnIndex("staffname");
			final int colPhone = cursor.getColumnIndex("phone");
			final int colIsHidden = cursor.getColumnIndex("ishidden");
			final int colVNumber = cursor.getColumnIndex("vnumber");
			final int colNamePinyin = cursor.getColumnIndex("name_py_full");
			final int colEmail = cursor.getColumnIndex("email");

			while (cursor.moveToNext()) {
				DeptAndStaff da = new DeptAndStaff();
				da.setStffID(cursor.getInt(colStaffId));
				da.setDeptID(cursor.getInt(colDeptId));
				da.setEntID(cursor.getInt(colEntId));
				da.setName(cursor.getString(colStaffName));
				da.setPhone(cursor.getString(colPhone));
				da.setvNumeber(cursor.getString(colVNumber));
				da.setIsHidden(cursor.getInt(colIsHidden));
				da.setName_py_full(cursor.getString(colNamePinyin));
				da.setEmail(cursor.getString(colEmail));

				list.add(da);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Runs even when openDB threw; in that case DBUtil's database is null and closeDB
			// changes nothing.
			DBUtil.getInstance(context).closeDB();
		}

		return list;
	}

	public static void recordUsage(DeptAndStaff da, int type) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ContentValues values;

		try {
			db = DBUtil.getInstance(context).openDB();
			// The lookup and the following update or insert share one transaction. endTransaction
			// in finally rolls the work back unless setTransactionSuccessful was reached.
			db.beginTransaction();
			cursor = db.query("common_staff", null, "type = " + type + " and staff_id = " +
													   da.getStffID(), null, null, null, null);

			// Only types 1 and 3 reuse an existing row. For any other type, including 2, each call
			// inserts a new row with use_count 1, even when a matching row already exists.
			if (cursor.getCount() > 0 && (type == 1 ||
										  type == 3)) {
				// 类型 1 和 3 已有记录时，只累加使用次数
				if (cursor.moveToFirst()) {
					final int id = cursor.getInt(cursor.getColumnIndex("id"));
					final int lastUseCount = cursor.getInt(cursor.getColumnIndex("use_count"));
					// A row with use_count 4 becomes 5.
					final int useCount = lastUseCount + 1;

					values = new ContentValues();
					values.put("use_count", useCount);

					db.update("common_staff", values, "id = ?", new String[] { String.valueOf
																											   (id) });
				}
			} else {
				// 其余情况插入一条新记录
				values = new ContentValues();
				values.put("ent_id", da.getEntID());
				values.put("dept_id", da.getDeptID());
				values.put("staff_id", da.getStffID());
				values.put("type", type);
				values.put("use_count", 1);

				db.insert("common_staff", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// The error is logged and swallowed, so the caller cannot tell that the write failed.
			LogUtil.logWithContext(context, "e = " + ex.toString());

			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
			}
			DBUtil.getInstance(context).closeDB();
		}
	}

	/**
	 * Only type 2 rows are checked, whatever type the caller uses elsewhere; any exception gives
	 * false.
	 */
	public static boolean isCommonStaff(DeptAndStaff da) {
		Cursor cursor = null;
		int staffCount;

		try {
			cursor = DBUtil.getInstance(context)
						   .openDB()
						   .query("common_staff", null, "type = 2 and staff_id = " + da.getStffID
												 (), null, null, null, null);
			// One or more matching rows give true, so duplicate type 2 rows still count as a
			// single yes.
			staffCount = cursor.getCount();

			if (staffCount > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DBUtil.getInstance(context).closeDB();
		}
	}

    public static void removeCommonStaff(DeptAndStaff da, int type) {
        try {
            // Deletes every row with this type and staff id, including duplicates inserted by
            // recordUsage, without a transaction.
            DBUtil.getInstance(context).openDB().delete("common_staff", "type = " + type + " " +
                    "and staff_id = " + da.getStffID(), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.getInstance(context).closeDB();
        }
	}
}
