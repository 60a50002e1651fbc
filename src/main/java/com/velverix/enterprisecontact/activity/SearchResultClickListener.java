/*
 * Opens StaffActivity for a tapped result. The staff member's phone number is passed in the extras
 * under the key PreferencesKeys.PREFS_NAME.
 */
package com.velverix.enterprisecontact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.util.PreferenceUtil;

final class SearchResultClickListener implements AdapterView.OnItemClickListener
{

	final SearchContactActivity activity;

	SearchResultClickListener(SearchContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DeptAndStaff staff = activity.staffList.get(position);
		String searchText = activity.searchEditText.getText().toString();
		// Taps are recorded only while text is typed: the entry's use is logged through
		// CommonStaffDAO with the value 3, and the text becomes the stored last search shown in
		// the history row. Taps on the history results, which appear when the box is empty, record
		// nothing.
		if (!TextUtils.isEmpty(searchText))
		{
			new CommonStaffDAO(activity).recordUsage(staff, 3);
			PreferenceUtil.putString("pre_search_content", searchText, activity);
		}
		Intent intent = new Intent(activity, StaffActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(PreferencesKeys.PREFS_NAME, staff.getPhone());
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
