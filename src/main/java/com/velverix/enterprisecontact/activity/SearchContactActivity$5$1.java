package com.velverix.enterprisecontact.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;

/**
 * Runs the action picked from a contact's long-press menu, by item index.
 */
final class SearchContactActivity$5$1
		implements
			android.content.DialogInterface.OnClickListener
{

	final SearchContactActivity$5 outer;
	private final DeptAndStaff staff;
	private final int position;

	SearchContactActivity$5$1(SearchContactActivity$5 longClickListener,
			DeptAndStaff selectedStaff, int selectedPosition)
	{
		outer = longClickListener;
		staff = selectedStaff;
		position = selectedPosition;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		switch (which)
		{
			case 0 :
				// The dial action only fills in the dialer; it places no call itself.
				Intent intent = new Intent("android.intent.action.DIAL",
						Uri.parse((new StringBuilder("tel:")).append(staff.getPhone()).toString()));
				// 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(0x10000000);
				outer.activity.startActivity(intent);
				(new CommonStaffDAO(outer.activity)).recordUsage(staff, 1);
				break;

			case 1 :
				Intent intent1 = new Intent("android.intent.action.SENDTO", Uri.parse(
						(new StringBuilder("smsto:")).append(staff.getPhone()).toString()));
				outer.activity.startActivity(intent1);
				(new CommonStaffDAO(outer.activity)).recordUsage(staff, 1);
				break;

			// Index 2 exists only when the delete item was offered, which happens while the
			// history list is showing.
			case 2 :
				(new CommonStaffDAO(outer.activity)).removeCommonStaff(staff, 3);
				// position is the index captured when the menu opened; removal assumes the list
				// has not changed since.
				outer.activity.staffList.remove(position);
				outer.activity.adapter.notifyDataSetChanged();
				// The count label is hidden once the last entry is removed.
				if (outer.activity.staffList == null || outer.activity.staffList.size() == 0)
					outer.activity.countText.setVisibility(View.GONE);
				else
					outer.activity.countText.setVisibility(View.VISIBLE);
				break;
		}
	}
}
