/*
 * Reads and writes staff records in the local SQLite contact database. Each method opens the
 * database through the shared DBUtil instance and calls closeDB in its finally block, so no cursor
 * outlives a call. The readers join staff with staff_department, and for one lookup with the
 * department and enterprise names, then turn rows into DeptAndStaff or StaffBriefInfo objects.
 * Flagged staff are left out unless DepartmentTree.canSelect returns false. saveStaffList applies
 * a sync batch inside one transaction and reports progress through a static listener shared by all
 * instances. Failures are logged or printed, and the method returns what it built so far, false or
 * null.
 */
package com.velverix.enterprisecontact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.velverix.enterprisecontact.callback.IntCallback;
import com.velverix.enterprisecontact.data.ContactInfo;
import com.velverix.enterprisecontact.data.ExtraPhone;
import com.velverix.enterprisecontact.data.Staff;
import com.velverix.enterprisecontact.data.StaffBriefInfo;
import com.velverix.enterprisecontact.f.DepartmentNode;
import com.velverix.enterprisecontact.f.DepartmentTree;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StaffDao {
	private Context context;

	/**
	 * Shared by all instances. saveStaffList reports 50 after the deletions and then up to 100
	 * while writing staff, and it skips the calls while this is null.
	 */
	private static IntCallback syncStaffListener;
	public enum StaffSyncState {
		SUCCESS, FAIL, INPUT_ENTER_FAIL, SYNC_STAFF_FAIL, INPUT_STAFF_FAIL, NETWORK_ERROR
	}

	/**
	 * Replaces any earlier listener; pass null to stop progress reports.
	 */
	public static void setSyncStaffListener(IntCallback listener) {
		StaffDao.syncStaffListener = listener;
	}

	public StaffDao(Context context) {
		this.context = context;
	}

	/**
	 *  获取联系人按企业分组
	 */
	public SparseArray<ArrayList<DeptAndStaff>> getStaffsGroupedByEnterprise(String phone) {
		// Maps each enterprise id to the rows for this phone; stays empty when no staff has the
		// phone or the query fails.
		SparseArray<ArrayList<DeptAndStaff>> staffEntGroup = new SparseArray<>();
		Cursor cursor = null;
		// -1 means no group has started yet.
		int entId = -1;
		ArrayList<DeptAndStaff> deptAndStaffs = null;
		// Only the logged-in user's own rows set the per-enterprise hidden flag that canSelect reads.
		boolean ownPhone = UserPrefs.getUserPhone(context).equals(phone);
		try {
			// Returns one row per staff_department membership of each staff with this phone, so a
			// person in two departments gives two rows; the phone is bound as a parameter.
			String sql = String.format("select t2.staffid,t2.staffname,t2.stafftitle,t2.entid,t2.deptid," +
					"t2.ishidden,t2.vnumber,t2.email from " +
					"(select t.id staffid, t.name staffname, t1.title stafftitle, t1.ent_id entid, " +
					"t1.dept_id deptid,t.is_hidden ishidden,t.v_number vnumber,t.email email from %s t " +
					"left join %s t1 on t.id = t1.staff_id where t.phone = ?) t2 " +
					"left join %s t3 on t2.deptid = t3.id " +
					"left join %s t4 on t2.entid = t4.id",
					"staff",
					"staff_department",
					"department",
					"enterprise");  // 一个联系人属于一个单位，一个联系人属于多个部门

			cursor = DBUtil.getInstance(context).openDB().rawQuery(sql, new String[]{phone});
			while(cursor.moveToNext()) {
				DeptAndStaff deptAndStaff = new DeptAndStaff();
				deptAndStaff.setIsDept(0);
				deptAndStaff.setStffID(cursor.getInt(0));
				deptAndStaff.setName(cursor.getString(1));
				deptAndStaff.setTitle(cursor.getString(2));
				deptAndStaff.setPhone(phone);
				deptAndStaff.setEntID(cursor.getInt(3));
				deptAndStaff.setDeptID(cursor.getInt(4));
				deptAndStaff.setIsHidden(cursor.getInt(5));
				deptAndStaff.setvNumeber(cursor.getString(6));
				deptAndStaff.setEmail(cursor.getString(7));

				// 企业变化时保存上一个企业的分组，并开始新的分组
				if(cursor.getInt(3) != entId) {
					if(entId != -1) {
						staffEntGroup.put(entId, deptAndStaffs);
						// 同步企业是否隐藏
						if (ownPhone) {
							// Stores the hidden flag of the group's first row under the key
							// "entId" plus the id, for example entId3.
							PreferenceUtil.putInt("entId"+entId, deptAndStaffs.get(0).getIsHidden(), context);
						}
					}
					deptAndStaffs = new ArrayList<>();
					deptAndStaffs.add(deptAndStaff);
					entId = cursor.getInt(3);
				} else {
					// This is null only while entId is still -1, which happens when a row's own
					// entid is -1 before any group has started; such rows are dropped.
					if(deptAndStaffs != null) {
						deptAndStaffs.add(deptAndStaff);
					}
				}
			}
			// The loop stores a group only when the next one begins, so the last group is stored
			// here.
			if(entId != -1 && deptAndStaffs != null) {
				staffEntGroup.put(entId, deptAndStaffs);
				// 同步企业是否隐藏
				if (ownPhone) {
					PreferenceUtil.putInt("entId"+entId, deptAndStaffs.get(0).getIsHidden(), context);
				}
			}
		} catch (Exception e) {
			LogUtil.logWithContext(context, "queryDeptAndStaffByPhone e = " + e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Closes the shared database after every call, whether it succeeded or not.
			DBUtil.getInstance(context).closeDB();
		}

		return staffEntGroup;
	}

	/**
	 *  查询部门下的所有子部门和联系人信息
	 *
	 *  先查询出所有的子部门和当前部门下的联系人
	 */
	public ArrayList<DeptAndStaff> getStaffAndDeptsByDepartment(DepartmentNode departmentNode) {
		// Result order: this department's listed staff first, in query order, then its child
		// departments in sorted order.
		ArrayList<DeptAndStaff> deptAndStaffs = new ArrayList<DeptAndStaff>();

		ArrayList<DepartmentNode> departmentNodes = departmentNode.getChildren();
		Cursor staffCursor = null;
		try {
			// The ids are formatted into the SQL. Rows are ordered by sort_factor and then by full
			// pinyin name, and the staff keep that order in the result.
			String sql = String.format("select t1.id,t1.name,t1.phone,t1.v_number,t.sort_factor,t.title,t1.is_hidden," +
					"t1.email,t.is_manager from %s t left join %s t1 on t1.id = t.staff_id " +
							"where t.ent_id = %d and t.dept_id = %d order by " +
							"t.sort_factor,t1.name_py_full asc",
					"staff_department",
					"staff",
							departmentNode.getEnt_id(),
							departmentNode.getId());
			staffCursor = DBUtil.getInstance(context).openDB().rawQuery(sql, null);
			// Lookups by name follow the select list, so t1.id is read as id and t.sort_factor as
			// sort_factor.
			int idIndex = staffCursor.getColumnIndex("id");
			int nameIndex = staffCursor.getColumnIndex("name");
			int phoneIndex = staffCursor.getColumnIndex("phone");
			int vnumberIndex = staffCursor.getColumnIndex("v_number");
			int sort_factorIndex = staffCursor.getColumnIndex("sort_factor");
			int titleIndex = staffCursor.getColumnIndex("title");
			int ishiddenIndex = staffCursor.getColumnIndex("is_hidden");
			int emailIndex = staffCursor.getColumnIndex("email");
			int isManagerIndex = staffCursor.getColumnIndex("is_manager");
			while (staffCursor.moveToNext()) {
				int hidden = staffCursor.getInt(ishiddenIndex);
				String phone = staffCursor.getString(phoneIndex);
				// Staff with is_hidden 0 are always listed. Flagged staff are listed only when
				// canSelect returns false for this department, and that answer is the same for
				// every row of the call.
				if (hidden == 0) {
					// 部门列表中不隐藏显示联系人
					DeptAndStaff deptAndStaff = new DeptAndStaff();
					deptAndStaff.setIsHidden(hidden);
					deptAndStaff.setIsDept(0);
					deptAndStaff.setStffID(staffCursor.getInt(idIndex));
					deptAndStaff.setName(staffCursor.getString(nameIndex));
					deptAndStaff.setPhone(phone);
					deptAndStaff.setSort_factor(staffCursor.getInt(sort_factorIndex));
					deptAndStaff.setEntID(departmentNode.getEnt_id());
					deptAndStaff.setDeptID(departmentNode.getId());
					deptAndStaff.setvNumeber(staffCursor.getString(vnumberIndex));
					deptAndStaff.setTitle(staffCursor.getString(titleIndex));
					deptAndStaff.setEmail(staffCursor.getString(emailIndex));
					deptAndStaff.setIs_manager(staffCursor.getInt(isManagerIndex));
					deptAndStaffs.add(deptAndStaff);
				} else {
					// 部门列表中隐藏显示联系人
					if (!DepartmentTree.canSelect(context, departmentNode.getEnt_id(), departmentNode.getId())) {
						DeptAndStaff deptAndStaff = new DeptAndStaff();
						deptAndStaff.setIsHidden(hidden);
						deptAndStaff.setIsDept(0);
						deptAndStaff.setStffID(staffCursor.getInt(idIndex));
						deptAndStaff.setName(staffCursor.getString(nameIndex));
						deptAndStaff.setPhone(phone);
						deptAndStaff.setSort_factor(staffCursor.getInt(sort_factorIndex));
						deptAndStaff.setEntID(departmentNode.getEnt_id());
						deptAndStaff.setDeptID(departmentNode.getId());
						deptAndStaff.setvNumeber(staffCursor.getString(vnumberIndex));
						deptAndStaff.setTitle(staffCursor.getString(titleIndex));
						deptAndStaff.setEmail(staffCursor.getString(emailIndex));
						deptAndStaff.setIs_manager(staffCursor.getInt(isManagerIndex));
						deptAndStaffs.add(deptAndStaff);
					}
				}
			}

			// Each child department becomes an entry with isDept 1 and its member count, built
			// from the tree node rather than from the database.
			ArrayList<DeptAndStaff> deptList = new ArrayList<>();
			for (DepartmentNode node : departmentNodes) {
				DeptAndStaff deptAndStaff = new DeptAndStaff();
				deptAndStaff.setCount(node.getMember_count());
				deptAndStaff.setDeptID(node.getId());
				deptAndStaff.setEntID(node.getEnt_id());
				deptAndStaff.setName(node.getName());
				deptAndStaff.setSort_factor(node.getSort_factor());
				deptAndStaff.setName_py_full(node.getName_py_full());
				deptAndStaff.setIsDept(1);
				deptList.add(deptAndStaff);
			}
			// Sorts by ascending sort factor and breaks ties by full pinyin name: factors 2 and 1
			// put the 1 first, and equal factors compare the names as strings.
			Collections.sort(deptList, new Comparator<DeptAndStaff>() {
				@Override
				public int compare(DeptAndStaff left, DeptAndStaff right) {
					int nCompare = 0;
					int sort1 = left.getSort_factor();
					int sort2 = right.getSort_factor();
					if (sort1 < sort2) {
						nCompare = -1;
					} else if (sort1 > sort2) {
						nCompare = 1;
					} else {
						nCompare = left.getName_py_full().compareTo(right.getName_py_full());
					}
					return nCompare;
				}
			});
			// If an exception is thrown before this point, the staff found so far are returned
			// without departments.
			deptAndStaffs.addAll(deptList);
		} catch (Exception e) {
			LogUtil.logWithContext(context, "queryStaffAndDeptByDepartmentTreeNode e = " + e.toString());
		} finally {
			if (staffCursor != null && !staffCursor.isClosed()) {
				staffCursor.close();
			}
			DBUtil.getInstance(context).closeDB();
		}
		return deptAndStaffs;
	}

	/**
	 * Returns true only when the whole batch is committed. Any exception leaves the transaction
	 * unmarked, so endTransaction rolls back every change and the method returns false.
	 */
	public boolean saveStaffList(ArrayList<ContactInfo> contactInfos, HashMap<String, Enterprise> enterpriseHashMap) {
		SQLiteDatabase db = null;
		try {
			db = DBUtil.getInstance(context).openDB();
			db.beginTransaction();

			ArrayList<Integer> del_list = new ArrayList<>();
			ArrayList<Staff> staff_list = new ArrayList<>();
			// Gathers the deletions and staff from every enterprise batch first, and tags each
			// staff with the local enterprise id looked up by the batch's ent_key.
			for (ContactInfo contactInfo : contactInfos) {
				del_list.addAll(contactInfo.getDel_list());

				ArrayList<Staff> staffs = contactInfo.getStaff_list();
				for (Staff staff : staffs) {
					staff.setEnt_id(enterpriseHashMap.get(contactInfo.getEnt_key()).getId());
				}
				staff_list.addAll(staffs);
			}

			// 根据del_list列表删除联系人
			if(del_list.size() > 0) {
				// 存在要删除的人员则要重新计算部门人员个数
				PreferenceUtil.putBoolean("need_recalculate_department_members", true, context);
				// Builds a suffix shared by all four deletes: ids [5, 9] give " in (5,9)", so the
				// first delete becomes id in (5,9).
				StringBuilder filter = new StringBuilder(" in (");
				for(int i=0;i<del_list.size();i++) {
					if(i > 0) {
						filter.append(",");
					}
					filter.append(del_list.get(i));
				}
				filter.append(")");

				// Removes each listed person and every row keyed to them in the dependent tables.
				db.delete("staff", "id"+filter, null);
				db.delete("staff_department", "staff_id"+filter, null);
				db.delete("staff_extra_phone", "staff_id"+filter, null);
				db.delete("common_staff", "staff_id"+filter, null);
			}
			// The deletion phase counts as the first half of the progress.
			if(syncStaffListener != null) syncStaffListener.onIntReceived(50);

			// The recalculation flag is written to preferences outside the database transaction,
			// so it stays set after a rollback.
			int staffListCount = staff_list.size();
			for (int i=0;i< staffListCount;i++) {
				// 只要新增或修改联系人就要重新计算部门人员个数
				PreferenceUtil.putBoolean("need_recalculate_department_members", true, context);

				Staff staff = staff_list.get(i);
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", staff.getId());
				contentValues.put("ent_id", staff.getEnt_id());
				contentValues.put("name", staff.getName());
				contentValues.put("phone", staff.getPhone());
				contentValues.put("v_number", staff.getV_number());
				contentValues.put("name_py_full", staff.getName_py_full());
				contentValues.put("name_py_initial", staff.getName_py_initial());
				contentValues.put("is_hidden", staff.getIs_hidden());
				contentValues.put("email", staff.getEmail());
				// Replace overwrites an existing row with the same key, so inserts and updates
				// take the same path.
				db.insertWithOnConflict("staff", null,
						contentValues, SQLiteDatabase.CONFLICT_REPLACE);

				// 部门信息为联系人信息的一部分，先删除现有的部门信息然后再更新

				db.delete("staff_department",
						"ent_id"+" = "+staff.getEnt_id()
								+" and "+"staff_id"+" = "+staff.getId(), null);

				// 一个联系人属于一个单位，一个联系人属于多个部门
				ArrayList<DeptInfo> dept_list = staff.getDept_list();
				// This staff's old memberships in this enterprise were deleted just above, so this
				// list fully replaces them; an empty list leaves the person in no department.
				for (DeptInfo deptInfo : dept_list) {
					ContentValues deptValues = new ContentValues();
					deptValues.put("ent_id", staff.getEnt_id());
					deptValues.put("staff_id", staff.getId());
					deptValues.put("dept_id", deptInfo.getDept_id());
					deptValues.put("sort_factor", deptInfo.getSort_factor());
					deptValues.put("title", deptInfo.getTitle());
					deptValues.put("is_manager", deptInfo.getIs_manager());
					db.insertWithOnConflict("staff_department", null,
							deptValues, SQLiteDatabase.CONFLICT_REPLACE);
				}

				ArrayList<ExtraPhone> extra_phone_list = staff.getExtra_phone();
				// Extra phones are replaced only when the batch sends some; a null or empty list
				// keeps the stored ones.
				if (extra_phone_list != null && extra_phone_list.size() > 0) {
					db.delete("staff_extra_phone",
							"ent_id"+" = "+staff.getEnt_id()
									+ " and "+"staff_id"+" = "+staff.getId(), null);

					for (ExtraPhone extraPhone : extra_phone_list) {
						ContentValues phoneValues = new ContentValues();
						phoneValues.put("ent_id", staff.getEnt_id());
						phoneValues.put("staff_id", staff.getId());
						phoneValues.put("type", extraPhone.getType());
						phoneValues.put("is_hidden", extraPhone.getIs_hidden());
						phoneValues.put("phone", extraPhone.getPhone());
						db.insertWithOnConflict("staff_extra_phone", null,
								phoneValues, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
				if(syncStaffListener != null) {
					// 去掉前面复杂的任务为50%，后面的联系人信息更新为50%，动态更新两者比例
					int progress = 50 + Math.round((i + 1) * 50 / staffListCount);
					syncStaffListener.onIntReceived(progress);
				}
			}
			// Marks the commit. The return below still runs the finally block, which ends the
			// transaction and closes the database.
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null) db.endTransaction();
			DBUtil.getInstance(context).closeDB();
		}
		return false;
	}

	/**
	 * 根据手机号获取联系人
	 */
	public StaffBriefInfo getStaffBriefInfo(String phone) {
		Cursor cursor = null;
		// Stays null when no staff has this phone or the query fails.
		StaffBriefInfo staffBriefInfo = null;
		try {
			// Same join as getStaffsGroupedByEnterprise, but it also reads the department name and
			// the enterprise name.
			String sql = String.format("select t2.staffid,t2.staffname,t2.stafftitle,t2.entid,t2.deptid," +
					"t2.ishidden,t3.name,t4.ent_name from " +
					"((select t.id staffid, t.name staffname, t1.title stafftitle, t1.ent_id entid, " +
					"t1.dept_id deptid,t.is_hidden ishidden from %s t left join %s t1 on t.id = t1.staff_id where t.phone = ?) t2 " +
					"left join %s t3 on t2.deptid = t3.id " +
					"left join %s t4 on t2.entid = t4.id)",
					"staff",
					"staff_department",
					"department",
					"enterprise");  // 一个联系人属于一个单位，一个联系人属于多个部门

			cursor = DBUtil.getInstance(context).openDB().rawQuery(sql, new String[]{phone});

			// Only the first row is used. For a person in several departments, which membership
			// that is depends on SQLite's row order, since the query has no order by.
			if(cursor.moveToFirst()) {
				staffBriefInfo = new StaffBriefInfo();
				staffBriefInfo.setId(cursor.getInt(0));
				staffBriefInfo.setName(cursor.getString(1));
				staffBriefInfo.setTitle(cursor.getString(2));
				staffBriefInfo.setPhoneNum(phone);
				staffBriefInfo.setEntID(cursor.getInt(3));
				staffBriefInfo.setDeptID(cursor.getInt(4));
				staffBriefInfo.setIs_hidden(cursor.getInt(5));
				staffBriefInfo.setDeptName(cursor.getString(6));
				staffBriefInfo.setEnterpriseName(cursor.getString(7));
			}
			return staffBriefInfo;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DBUtil.getInstance(context).closeDB();
		}
		return staffBriefInfo;
	}

	/**
	 * 搜索联系人
	 */
	public ArrayList<DeptAndStaff> searchStaff(String filter) {
		Cursor staffCursor = null;
		ArrayList<DeptAndStaff> staffs = new ArrayList<>();
		try {
			// The %% escapes become %, so the SQL reads like '%' || ? || '%'. A row matches when
			// the filter occurs anywhere in the name, phone and both pinyin forms joined together;
			// for example "138" matches a phone starting with 138. In SQLite a NULL in any joined
			// column makes the whole string NULL, so such a row never matches.
			String sql = String.format("select t.id staffid,t1.ent_id entid,t1.dept_id deptid," +
					"t.name staffname,t.phone phone,t.is_hidden ishidden from %s t left join %s t1 " +
					"on t.id = t1.staff_id where t.name || t.phone || t.name_py_full || t.name_py_initial like '%%' || ? || '%%'",
					"staff",
					"staff_department");
			staffCursor = DBUtil.getInstance(context).openDB().rawQuery(sql, new String[]{filter});
			int staffidIndex = staffCursor.getColumnIndex("staffid");
			int deptIDIndex = staffCursor.getColumnIndex("deptid");
			int entIDIndex = staffCursor.getColumnIndex("entid");
			int nameIndex = staffCursor.getColumnIndex("staffname");
			int phoneIndex = staffCursor.getColumnIndex("phone");
			int ishiddenIndex = staffCursor.getColumnIndex("ishidden");

			// Returns one result per department membership, so a staff in two departments appears
			// twice.
			while(staffCursor.moveToNext()) {
				int hidden = staffCursor.getInt(ishiddenIndex);
				String phone = staffCursor.getString(phoneIndex);
				int entID = staffCursor.getInt(entIDIndex);
				int deptID = staffCursor.getInt(deptIDIndex);
				// A flagged staff is listed only when canSelect returns false for that row's own
				// enterprise and department.
				if(hidden == 0) {
					// 搜索联系人时不隐藏显示联系人
					DeptAndStaff staff = new DeptAndStaff();
					staff.setIsDept(0);
					staff.setStffID(staffCursor.getInt(staffidIndex));
					staff.setEntID(entID);
					staff.setDeptID(deptID);
					staff.setName(staffCursor.getString(nameIndex));
					staff.setPhone(phone);
					staff.setIsHidden(hidden);
					staffs.add(staff);
				} else {
					// 搜索联系人时隐藏显示联系人
					if (!DepartmentTree.canSelect(context, entID, deptID)) {
						DeptAndStaff staff = new DeptAndStaff();
						staff.setIsDept(0);
						staff.setStffID(staffCursor.getInt(staffidIndex));
						staff.setEntID(staffCursor.getInt(entIDIndex));
						staff.setDeptID(staffCursor.getInt(deptIDIndex));
						staff.setName(staffCursor.getString(nameIndex));
						staff.setPhone(staffCursor.getString(phoneIndex));
						staff.setIsHidden(hidden);
						staffs.add(staff);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (staffCursor != null && !staffCursor.isClosed()) {
				staffCursor.close();
			}
			DBUtil.getInstance(context).closeDB();
		}
		return staffs;
	}
}
