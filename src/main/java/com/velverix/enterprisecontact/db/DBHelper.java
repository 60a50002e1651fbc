/*
 * Defines the SQLite schema for the contact database and hands out one shared SQLiteOpenHelper.
 * onCreate builds the enterprise, department, staff, staff_department, staff_extra_phone, feedback
 * and common_staff tables. All of them except enterprise and feedback declare foreign keys with
 * cascading delete and update. The helper passes version 2 to its superclass, and onUpgrade
 * rebuilds staff and staff_department when moving to that version, then clears two stored
 * settings. DBUtil obtains the helper through getInstance and opens the database through it.
 */
package com.velverix.enterprisecontact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Static and replaced on every getInstance call, so onUpgrade uses the Context from the latest
	 * call, not necessarily the one that built the helper.
	 */
	private static Context appContext;
	
	/**
	 * Each statement uses create table if not exists, so running it against a table that already
	 * exists does nothing.
	 */
	private final String enterpriseTableSql = "create table if not exists " + 
			"enterprise(" +
			"id integer primary key," +
			"ent_key varchar(50)," +
			"ent_name varchar(50)," +
			"ent_code varchar(50)" +
		")";
	private final String departmentTableSql = "create table if not exists " + 
			"department(" +
			"id integer primary key," +
			"parent_id integer," +
			"name varchar(50)," +
			"ent_id integer," +
			"sort_factor integer," +
			"name_py_full varchar(200)," +
			"name_py_initial varchar(200)," +
			"member_count integer," +
			"foreign key(ent_id) references enterprise(id) on delete cascade on update cascade" +
		")";
	private final String staffTableSql = "create table if not exists " + 
			"staff(" + 
			"id integer primary key," +
			"ent_id integer," +
			"name varchar(50)," +
			"phone varchar(50)," +
			"v_number varchar(50)," +
			"name_py_full varchar(200)," +
			"name_py_initial varchar(200)," +
			"is_hidden integer," +
			"email varchar(100)," +
			"foreign key(ent_id) references enterprise(id) on delete cascade on update cascade" +
		")";
	/**
	 * id is autoincrement here and in feedback, so SQLite never reuses ids of deleted rows. The
	 * other tables use plain integer primary keys, which may reuse the largest freed id.
	 */
	private final String staffExtraPhoneTableSql = "create table if not exists " + 
			"staff_extra_phone(" + 
			"id integer primary key autoincrement," +
			"ent_id integer," +
			"staff_id integer," +
			"type char(50)," +
			"is_hidden integer," +
			"phone char(50)," +
			"foreign key(ent_id) references enterprise(id) on delete cascade on update cascade," +
			"foreign key(staff_id) references staff(id) on delete cascade on update cascade" +
		")";
	private final String staffDepartmentTableSql = "create table if not exists " + 
			"staff_department(" + 
			"id integer primary key," + 
			"ent_id integer," + 
			"dept_id integer," + 
			"staff_id integer," + 
			"sort_factor integer," + 
			"title varchar(50)," + 
			"is_manager integer," +
			"foreign key(ent_id) references enterprise(id) on delete cascade on update cascade," +
			"foreign key(dept_id) references department(id) on delete cascade on update cascade," +
			"foreign key(staff_id) references staff(id) on delete cascade on update cascade" +
		")";

	private final String feedbackTableSql = "create table if not exists " +
			"feedback(" +
			"id integer primary key autoincrement," +
			"user integer , " +
			"content varchar(2000), " +
			"reply_time varchar(40), " +
			"isShowTime INTEGER)";

	/**
	 * Nothing makes the pair of staff_id and type unique, so the table itself allows duplicate
	 * pairs.
	 */
	private final String commonStaffTableSql = "create table if not exists " +
													  "common_staff(" +
													  "id integer primary key," +
													  "ent_id integer," +
													  "dept_id integer," +
													  "staff_id integer," +
													  "type integer," +
													  "use_count integer," +
													  "foreign key(ent_id) references " +
							"enterprise(id) on delete cascade on " +
							"update cascade," +
													  "foreign key(dept_id) references " +
													  "department(id" +
							") on delete cascade on update cascade," +
													  "foreign key(staff_id) references " +
													  "staff(id) on delete cascade" +
							" on update cascade" +
							")";

	private static DBHelper instance;
	
	/**
	 * Private so that only getInstance creates it; the file name and version 2 decide whether the
	 * framework calls onCreate or onUpgrade.
	 */
	private DBHelper(Context context) {
		super(context, "enterprisecontact.db", null, 2);
	}
	
	/**
	 * Synchronized, so threads making the first call at the same time still build one helper;
	 * later calls keep that helper but still overwrite appContext.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		appContext = context;

		if(instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// department is created before enterprise. SQLite accepts a foreign key to a table that
		// does not exist yet, because references are checked only when rows change.
		db.execSQL(departmentTableSql);
		db.execSQL(enterpriseTableSql);
		db.execSQL(staffTableSql);
		db.execSQL(staffDepartmentTableSql);
		db.execSQL(staffExtraPhoneTableSql);
		db.execSQL(feedbackTableSql);
		db.execSQL(commonStaffTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.logWithTag("DBHelper", "oldVersion = " + oldVersion + " ; newVersion = " + newVersion);
		// Only an upgrade that ends at version 2 changes anything; for any other newVersion the
		// only step is the log call above.
		if (oldVersion < newVersion) {
			if (newVersion == 2) {
				// Dropping these two tables discards their rows. The other tables are kept,
				// including common_staff and staff_extra_phone rows that point at staff ids.
				db.execSQL("drop table if exists staff");
				db.execSQL("drop table if exists staff_department");
				db.execSQL(staffTableSql);
				db.execSQL(staffDepartmentTableSql);

				// 重建表后清空同步联系人请求的记录
				PreferenceUtil.putString("sync_staff_request", "", appContext);
				// Both resets use appContext, which getInstance always sets before the helper
				// exists.
				UserPrefs.setAuthToken(appContext, "");
			}
		}
	}
	
}
