/*
 * Tapping the history row copies the stored last search back into the search box and moves the
 * cursor to its end. Setting the text fires SearchTextWatcher, which starts a new query.
 */
package com.velverix.enterprisecontact.activity;

import android.view.View;

import com.velverix.enterprisecontact.util.PreferenceUtil;

final class SearchHistoryClickListener implements View.OnClickListener
{

	final SearchContactActivity activity;

	SearchHistoryClickListener(SearchContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	@Override
	public final void onClick(View view)
	{
		String preSearchContent = PreferenceUtil.getString("pre_search_content", activity);
		activity.searchEditText.setText(preSearchContent);
		activity.searchEditText.setSelection(preSearchContent.length());
	}
}
