/*
 * Loads the extra phone rows stored for one staff id. The lookup is static but reads a static
 * context set by the constructor. An instance must therefore be created first, and each new
 * instance replaces that context for all callers.
 */
package com.velverix.enterprisecontact.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class StaffExtraPhoneDao {
	private static Context context;
	
	public StaffExtraPhoneDao(Context context) {
		StaffExtraPhoneDao.context = context;
	}

	/**
	 * Matches the staff_id across every enterprise. Returns an empty list when nothing matches or
	 * the query fails, and closes the database either way.
	 */
	public static ArrayList<StaffExtraPhone> getExtraPhonesByStaffId(int staffId) {
		ArrayList<StaffExtraPhone> extraPhones = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = DBUtil.getInstance(context).openDB().query("staff_extra_phone",
					null,
					"staff_id" + " = " + staffId,
					null, null, null, null);
			int idIndex = cursor.getColumnIndex("id");
			int entIdIndex = cursor.getColumnIndex("ent_id");
			int staffIdIndex = cursor.getColumnIndex("staff_id");
			int typeIndex = cursor.getColumnIndex("type");
			int phoneIndex = cursor.getColumnIndex("phone");
			int isHiddenIndex = cursor.getColumnIndex("is_hidden");

			while(cursor.moveToNext()) {
				StaffExtraPhone staffExtraPhone = new StaffExtraPhone();
				staffExtraPhone.setId(cursor.getInt(idIndex));
				staffExtraPhone.setEnt_id(cursor.getInt(entIdIndex));
				staffExtraPhone.setStaff_id(cursor.getInt(staffIdIndex));
				staffExtraPhone.setType(cursor.getString(typeIndex));
				staffExtraPhone.setPhone(cursor.getString(phoneIndex));
				staffExtraPhone.setIs_hidden(cursor.getInt(isHiddenIndex));

				extraPhones.add(staffExtraPhone);
			}

			return extraPhones;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DBUtil.getInstance(context).closeDB();
		}
		return extraPhones;
	}
}
