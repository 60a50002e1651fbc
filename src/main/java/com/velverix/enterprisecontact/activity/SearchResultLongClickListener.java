/*
 * Long-pressing a result opens a dialog titled with the staff member's name. Its entries go to
 * SearchResultMenuListener together with the staff entry and its list position.
 */
package com.velverix.enterprisecontact.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.velverix.enterprisecontact.db.DeptAndStaff;

final class SearchResultLongClickListener implements AdapterView.OnItemLongClickListener
{

	final SearchContactActivity activity;

	SearchResultLongClickListener(SearchContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		DeptAndStaff staff = activity.staffList.get(position);
		// When the history row is hidden, the three-entry array is replaced by its first two
		// entries, so menu indexes 0 and 1 mean the same in both cases.
		String items[] = {"\u547C\u53EB", "\u53D1\u9001\u77ED\u4FE1", "\u5220\u9664"};
		// deleting is only offered for the history list
		if (activity.historyLayout.getVisibility() == View.GONE)
			items = new String[] {"\u547C\u53EB", "\u53D1\u9001\u77ED\u4FE1"};
		new AlertDialog.Builder(activity)
				.setTitle(staff.getName())
				.setItems(items, new SearchResultMenuListener(this, staff, position)).show();
		// Returning true consumes the long press, so the ListView does not also deliver a normal
		// item click.
		return true;
	}
}
