/*
 * Closes SearchContactActivity when its back button is tapped, with the same result as the action
 * bar's up arrow.
 */
package com.velverix.enterprisecontact.activity;

import android.view.View;

final class SearchBackListener implements View.OnClickListener
{

	final SearchContactActivity activity;

	SearchBackListener(SearchContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
