package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.adapter.StaffListAdapter;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.f.DepartmentNode;
import com.velverix.enterprisecontact.f.DepartmentTree;
import com.velverix.enterprisecontact.util.BasicActivity;

import java.util.ArrayList;

/**
 * Department browser: the staff of one department, then its sub-departments with their member
 * counts. A sub-department opens in place; back goes up to the parent until the department the
 * screen was opened with, and from there closes the screen.
 */
public class ContactActivity extends BasicActivity
{
	StaffListAdapter adapter;
	ListView deptListView;
	/**
	 * Rows of the shown department; shared with the adapter, so LocalDataLoadTask refills it in
	 * place.
	 */
	ArrayList<DeptAndStaff> staffList;
	/**
	 * The department shown now; LocalDataLoadTask loads its rows.
	 */
	DepartmentNode currentDepartment;
	/**
	 * The department to show next, set before message 1018.
	 */
	DepartmentNode selectedDepartment;
	Handler handler;
	LocalDataLoadTask refreshTask;
	/**
	 * The department passed in "depart_bundle"; back from it closes the screen.
	 */
	private DepartmentNode firstDepartment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		deptListView = (ListView) findViewById(R.id.contact_dept_listview);
		deptListView.setEmptyView(findViewById(R.id.contact_empty_text));
		staffList = new ArrayList<DeptAndStaff>();
		adapter = new StaffListAdapter(staffList, this);
		deptListView.setAdapter(adapter);
		deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes staffList directly, which holds as long as the adapter shows
				// this same list.
				DeptAndStaff item = staffList.get(position);
				// 1 marks a department row; every other value is treated as a staff member.
				if (item.getIsDept() == 1)
				{
					// A sub-department of the shown one opens in place.
					DepartmentNode node = DepartmentTree.findNodeById(currentDepartment, item.getDeptID());
					// The lookup starts at currentDepartment; when the id is not found, the tap
					// does nothing.
					if (node != null)
					{
						selectedDepartment = node;
						handler.sendEmptyMessage(1018);
					}
				}
				else
				{
					Intent intent = new Intent(ContactActivity.this, StaffActivity.class);
					Bundle bundle = new Bundle();
					// The phone number goes under the PREFS_NAME key, the same key
					// SearchResultClickListener uses to open StaffActivity.
					bundle.putString(PreferencesKeys.PREFS_NAME, item.getPhone());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		handler = new ContactHandler(this);
		refreshTask = new LocalDataLoadTask(this);

		Bundle extras = getIntent().getExtras();
		// Missing extras or a missing "depart_bundle" entry both leave firstDepartment null.
		firstDepartment = extras == null ? null : (DepartmentNode) extras.getSerializable("depart_bundle");
		if (firstDepartment == null)
		{
			// Returns before message 1018 is sent, so nothing is loaded for a screen opened
			// without a department.
			finish();
			return;
		}
		// Starts at the given department; firstDepartment is also where going up stops.
		selectedDepartment = firstDepartment;
		handler.sendEmptyMessage(1018);
	}

	/**
	 * Shows the department's name as the title; its rows are loaded by refreshTask.
	 */
	final void showDepartment(DepartmentNode node)
	{
		getActionBar().setTitle(node.getName());
	}

	/**
	 * Goes up one department; true when there was one to go up to.
	 */
	private boolean showParentDepartment()
	{
		// Stops at the start department even when it has a parent, so back never climbs above
		// where the screen was opened; a root node or nothing shown yet also returns false.
		if (currentDepartment == null || currentDepartment == firstDepartment || currentDepartment.getParent() == null)
		{
			return false;
		}
		selectedDepartment = currentDepartment.getParent();
		handler.sendEmptyMessage(1018);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		if (!showParentDepartment())
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The up arrow behaves like back: one level up, or closing at the start
				// department.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
