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
final class SearchResultMenuListener
		implements
			android.content.DialogInterface.OnClickListener
{

	final SearchResultLongClickListener longClickListener;
	private final DeptAndStaff staff;
	private final int position;

	SearchResultMenuListener(SearchResultLongClickListener longClickListener,
			DeptAndStaff selectedStaff, int selectedPosition)
	{
		this.longClickListener = longClickListener;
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
				Intent dialIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + staff.getPhone()));
				// NEW_TASK is set only on the dial intent; the SMS intent starts in the current
				// task.
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				longClickListener.activity.startActivity(dialIntent);
				// Calling and messaging both record usage with 1, while opening a search result
				// records 3.
				new CommonStaffDAO(longClickListener.activity).recordUsage(staff, 1);
				break;

			case 1 :
				// "smsto:" plus the number opens a message screen addressed to that number, with
				// no text.
				Intent smsIntent = new Intent("android.intent.action.SENDTO",
						Uri.parse("smsto:" + staff.getPhone()));
				longClickListener.activity.startActivity(smsIntent);
				new CommonStaffDAO(longClickListener.activity).recordUsage(staff, 1);
				break;

			// Index 2 exists only when the delete item was offered, which happens while the
			// history list is showing.
			case 2 :
				// The entry is removed from the store first, then from the shown list.
				new CommonStaffDAO(longClickListener.activity).removeCommonStaff(staff, 3);
				// position is the index captured when the menu opened; removal assumes the list
				// has not changed since.
				longClickListener.activity.staffList.remove(position);
				longClickListener.activity.adapter.notifyDataSetChanged();
				// The count label is hidden once the last entry is removed.
				if (longClickListener.activity.staffList == null || longClickListener.activity.staffList.size() == 0)
					longClickListener.activity.countText.setVisibility(View.GONE);
				else
					longClickListener.activity.countText.setVisibility(View.VISIBLE);
				break;
		}
	}
}
