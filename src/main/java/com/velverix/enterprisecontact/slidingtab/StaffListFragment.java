package com.velverix.enterprisecontact.slidingtab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.activity.MainActivity;
import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.db.StaffExtraPhone;
import com.velverix.enterprisecontact.db.StaffExtraPhoneDao;
import com.velverix.enterprisecontact.f.DepartmentNode;
import com.velverix.enterprisecontact.f.DepartmentTree;

import java.util.ArrayList;

/**
 * 联系人详情的一页：此人在一个企业里的信息（部门、职务、手机、短号、其他电话、邮箱）。
 * The list holds one entry per department of the person in that enterprise.
 */
public class StaffListFragment extends Fragment {

	private static final String ARG_STAFFS = "staffs";
	private static final String ARG_SEVERAL_ENTERPRISES = "several_enterprises";

	/**
	 * @param staffs the person's entries in one enterprise, one per department
	 * @param severalEnterprises true when the person is in several enterprises, so the tab above
	 *            the pages names the enterprise; otherwise the page shows it in its first row
	 */
	public static StaffListFragment newInstance(ArrayList<DeptAndStaff> staffs, boolean severalEnterprises) {
		StaffListFragment fragment = new StaffListFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_STAFFS, staffs);
		args.putBoolean(ARG_SEVERAL_ENTERPRISES, severalEnterprises);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_staff_list, container, false);
		LinearLayout fields = (LinearLayout) view.findViewById(R.id.staff_field_container);
		ArrayList<DeptAndStaff> staffs = (ArrayList<DeptAndStaff>) getArguments().getSerializable(ARG_STAFFS);
		if (staffs == null || staffs.isEmpty()) {
			return view;
		}
		DeptAndStaff staff = staffs.get(0);
		DepartmentNode root = MainActivity.getDepartmentTrees(getActivity()).get(staff.getEntID());

		// 只有一个企业时没有分页按钮，在这里显示企业名称
		if (!getArguments().getBoolean(ARG_SEVERAL_ENTERPRISES) && root != null) {
			addField(inflater, fields, getString(R.string.staff_field_enterprise), root.getName(), null);
		}
		// 每个部门一行部门，有职务时再加一行职务
		for (DeptAndStaff deptStaff : staffs) {
			DepartmentNode node = DepartmentTree.findNodeById(root, deptStaff.getDeptID());
			if (node != null) {
				addField(inflater, fields, getString(R.string.staff_field_dept), departmentPath(node), null);
			}
			if (!TextUtils.isEmpty(deptStaff.getTitle())) {
				addField(inflater, fields, getString(R.string.staff_field_title), deptStaff.getTitle(), null);
			}
		}
		addField(inflater, fields, getString(R.string.staff_field_phone), staff.getPhone(), staff);
		addField(inflater, fields, getString(R.string.staff_field_vnumber), staff.getvNumeber(), staff);
		// 此人在本企业的其他电话，隐藏的不显示
		new StaffExtraPhoneDao(getActivity());
		for (StaffExtraPhone extraPhone : StaffExtraPhoneDao.getExtraPhonesByStaffId(staff.getStffID())) {
			if (extraPhone.getEnt_id() == staff.getEntID() && extraPhone.getIs_hidden() == 0) {
				String label = TextUtils.isEmpty(extraPhone.getType())
						? getString(R.string.staff_field_extra_phone) : extraPhone.getType();
				addField(inflater, fields, label, extraPhone.getPhone(), staff);
			}
		}
		addField(inflater, fields, getString(R.string.staff_field_email), staff.getEmail(), null);
		return view;
	}

	/**
	 * The department's name after those of its parents, up to but not including the enterprise,
	 * joined by "-".
	 */
	private static String departmentPath(DepartmentNode node) {
		StringBuilder path = new StringBuilder(node.getName());
		for (DepartmentNode parent = node.getParent(); parent != null && parent.getParent_id() != -1; parent = parent.getParent()) {
			path.insert(0, parent.getName() + "-");
		}
		return path.toString();
	}

	/**
	 * Adds a row of label and value; an empty value adds nothing. A number row (staff given) gets
	 * call and SMS buttons, which count as a use of the contact.
	 */
	private void addField(LayoutInflater inflater, LinearLayout fields, String label, final String value,
			final DeptAndStaff staff) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		View row = inflater.inflate(R.layout.item_staff_field, fields, false);
		((TextView) row.findViewById(R.id.staff_field_label)).setText(label);
		((TextView) row.findViewById(R.id.staff_field_value)).setText(value);
		if (staff != null) {
			View call = row.findViewById(R.id.staff_field_call);
			call.setVisibility(View.VISIBLE);
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开拨号界面，由用户拨出
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					new CommonStaffDAO(getActivity());
					CommonStaffDAO.recordUsage(staff, 1);
				}
			});
			View sms = row.findViewById(R.id.staff_field_sms);
			sms.setVisibility(View.VISIBLE);
			sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + value));
					startActivity(intent);
					new CommonStaffDAO(getActivity());
					CommonStaffDAO.recordUsage(staff, 1);
				}
			});
		}
		fields.addView(row);
	}
}
