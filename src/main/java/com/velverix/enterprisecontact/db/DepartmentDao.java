/*
 * Reads and writes the department table, using a Context that the constructor stores in a static
 * field, so an instance must be built before either static method runs. queryDepartmentsByEnt
 * loads every department into DepartmentNode lists grouped by enterprise id. syncDepartments
 * applies server org data in one transaction: it deletes the listed ids with their staff links,
 * then upserts the sent departments under the local enterprise id found via ent_key. Both open the
 * database through DBUtil, close it in finally and swallow exceptions.
 */
package com.velverix.enterprisecontact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.velverix.enterprisecontact.data.Department;
import com.velverix.enterprisecontact.data.OrgInfo;
import com.velverix.enterprisecontact.f.DepartmentNode;
import com.velverix.enterprisecontact.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentDao {

	/**
	 * Shared by every instance and by the static methods; each new DepartmentDao replaces it.
	 */
	private static Context context;

	/**
	 * 同步更新通讯录部门信息状态枚举
	 */
	public static enum DeptSyncState {
		/**
		 * Sync result codes; nothing in this class returns them, as syncDepartments reports only a
		 * boolean.
		 */
		SUCCESS, FAIL, INPUT_ENTER_FAIL, SYNC_DEPARTMENT_FAIL, INPUT_DEPARTMENT_FAIL, NETWORK_ERROR
	}

	public DepartmentDao(Context context) {
		DepartmentDao.context = context;
	}

	/**
	 * 查询所有部门，并按照企业进行归类
	 */
	public static SparseArray<ArrayList<DepartmentNode>> queryDepartmentsByEnt() {
		SparseArray<ArrayList<DepartmentNode>> allDepMap = new SparseArray<ArrayList<DepartmentNode>>();// 所有组织结构列表
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// The grouping loop relies on ent_id being the first sort key, so rows of one
			// enterprise arrive together, ordered within it by sort_factor and then name_py_full.
			db = DBUtil.getInstance(context).openDB();
			c = db.query("department", null, null, null, null, null,
					"ent_id,sort_factor,name_py_full asc");
			int id_index = c.getColumnIndex("id");
			int parent_id_index = c.getColumnIndex("parent_id");
			int name_index = c.getColumnIndex("name");
			int ent_id_index = c.getColumnIndex("ent_id");
			int sort_factor_index = c
					.getColumnIndex("sort_factor");
			int name_py_full_index = c
					.getColumnIndex("name_py_full");
			int name_py_initial_index = c
					.getColumnIndex("name_py_initial");
			int member_count_index = c
					.getColumnIndex("member_count");
			// -1 means no enterprise seen yet. Trace for rows with ent_id 3, 3, 5: the first
			// starts list [a] for 3, the second appends b, the third stores 3 -> [a, b] and starts
			// [c], and the block after the loop stores 5 -> [c].
			int lastEntId = -1;// 上一条记录的企业id
			ArrayList<DepartmentNode> list = null;
			while (c.moveToNext()) {
				DepartmentNode departmentNode = new DepartmentNode();
				departmentNode.setId(c.getInt(id_index));
				departmentNode.setParent_id(c.getInt(parent_id_index));
				departmentNode.setName(c.getString(name_index));
				departmentNode.setEnt_id(c.getInt(ent_id_index));
				departmentNode.setSort_factor(c.getInt(sort_factor_index));
				departmentNode.setName_py_full(c.getString(name_py_full_index));
				departmentNode.setName_py_initial(c
						.getString(name_py_initial_index));
				departmentNode.setMember_count(c.getInt(member_count_index));
				int nextEntId = c.getInt(ent_id_index);
				if (nextEntId != lastEntId) {// 有新的企业出现
					if (lastEntId != -1) {
						allDepMap.put(lastEntId, list);
					}
					lastEntId = nextEntId;
					list = new ArrayList<DepartmentNode>();
					list.add(departmentNode);
				} else {
					// A row whose ent_id is -1 matches the starting lastEntId while list is still
					// null, so it is dropped here.
					if (list != null) {
						list.add(departmentNode);
					}
				}
			}
			// The loop never stores the final group, because no later id follows it; an empty
			// table yields an empty map.
			if (lastEntId != -1 && list != null) {// 最后一个企业
				allDepMap.put(lastEntId, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			DBUtil.getInstance(context).closeDB();
		}
		return allDepMap;
	}

	/**
	 * 保存部门数据
	 * 
	 * @param orgInfos
	 *            组织机构信息列表
	 * @param enterpriseMap
	 *            企业信息，按ent_key索引
	 * @return false为部门数据保存失败
	 */
	public static boolean syncDepartments(ArrayList<OrgInfo> orgInfos,
			HashMap<String, Enterprise> enterpriseMap) {
		boolean success = true;

		SQLiteDatabase db = null;
		try {
			// Deletions and additions from all OrgInfo entries are gathered first, then applied in
			// two passes inside the transaction.
			ArrayList<String> delDeptIds = new ArrayList<String>();// 删除的部门列表
			List<Department> addDepts = new ArrayList<Department>();// 增加的部门列表
			db = DBUtil.getInstance(context).openDB();
			db.beginTransaction();
			for (OrgInfo orgInfo : orgInfos) {
				for (Integer delId : orgInfo.getDel_list()) delDeptIds.add(String.valueOf(delId));
				ArrayList<Department> depList = orgInfo.getDept_list();
				// An ent_key missing from enterpriseMap makes get return null and this call throw,
				// so the whole sync rolls back and returns false.
				for (Department department : depList) {
					department.setEnt_id(enterpriseMap.get(orgInfo.getEnt_key())
							.getId());
				}
				addDepts.addAll(depList);
			}

			// Deletes run before inserts, so an id in both a del_list and a dept_list ends up
			// stored. The recount flag is written to preferences outside the transaction and stays
			// set even on rollback.
			if (delDeptIds.size() > 0) {
				PreferenceUtil.putBoolean("need_recalculate_department_members", true, context);
				for (String delDeptId : delDeptIds) {
					String[] whereArgs = new String[] { delDeptId };
					db.delete("department", "id = ?", whereArgs);
					db.delete("staff_department",
							"dept_id = ?",
							whereArgs);
					db.delete("common_staff",
							"dept_id = ?", whereArgs);
				}
			}
			for (Department departmentDto : addDepts) {
				PreferenceUtil.putBoolean("need_recalculate_department_members", true, context);
				ContentValues values = new ContentValues();
				values.put("id", departmentDto.getId());
				values.put("parent_id",
						departmentDto.getParent_id());
				values.put("name", departmentDto.getName());
				values.put("ent_id", departmentDto.getEnt_id());
				values.put("sort_factor",
						departmentDto.getSort_factor());
				values.put("name_py_full",
						departmentDto.getName_py_full());
				values.put("name_py_initial",
						departmentDto.getName_py_initial());
				values.put("member_count", departmentDto.getMember_count());
				// CONFLICT_REPLACE makes re-sending an existing department id an update.
				db.insertWithOnConflict("department",
						null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Reached only when every statement succeeded; endTransaction in finally then commits,
			// otherwise it rolls everything back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DBUtil.getInstance(context).closeDB();

		}
		return success;
	}
}
