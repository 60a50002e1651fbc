package com.velverix.enterprisecontact.activity;

import android.view.View;

/**
 * The back button only closes the search screen.
 */
final class SearchContactActivity$1 implements View.OnClickListener
{

	final SearchContactActivity activity;

	SearchContactActivity$1(SearchContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
