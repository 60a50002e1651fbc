/*
 * Drives the search screen from the text box, where every change either restores the empty state
 * or starts a fuzzy query. Only onTextChanged does any work; the other two callbacks are empty.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.velverix.enterprisecontact.util.PreferenceUtil;

final class SearchTextWatcher implements TextWatcher
{

	final SearchContactActivity activity;

	SearchTextWatcher(SearchContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count)
	{
		// With an empty box, the hint shows the stored staff total. If a last search is stored,
		// the history row is shown and LoadSearchedContactTask loads its list; otherwise the
		// result list is cleared and the row is hidden. In both cases the clear icon is removed.
		if (TextUtils.isEmpty(text))
		{
			int staffCount = PreferenceUtil.getInt("staff_count", activity);
			if(staffCount>0)
				activity.searchEditText.setHint("共"+staffCount+"人");
			String preSearchContent = PreferenceUtil.getString("pre_search_content", activity);
			if (!TextUtils.isEmpty(preSearchContent))
			{
				activity.historyLayout.setVisibility(View.VISIBLE);
				activity.historyText
						.setText(Html.fromHtml("\u67E5\u627E\uFF1A<font color=\"#0077D9\">"
								+ preSearchContent + "</font>"));
				LoadSearchedContactTask loadTask = new LoadSearchedContactTask(activity);
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
			} else
			{
				activity.staffList.clear();
				activity.adapter.notifyDataSetChanged();
				activity.historyLayout.setVisibility(View.GONE);
			}
			activity.searchEditText.setCompoundDrawablesWithIntrinsicBounds(
					activity.searchEditText.getCompoundDrawables()[0], null, null, null);
		} else
		{
			activity.searchEditText.setCompoundDrawablesWithIntrinsicBounds(
					activity.searchEditText.getCompoundDrawables()[0], null, activity.clearIcon, null);
			// Spaces are stripped before querying, so "Li Lei" searches for "LiLei". A box holding
			// only spaces shows the clear icon but starts no query and leaves the list as it was.
			String searchText = text.toString().replace(" ", "");
			if (!TextUtils.isEmpty(searchText))
			{
				// Hiding the history row as a query starts also switches long-press menus to their
				// two-entry form.
				activity.historyLayout.setVisibility(View.GONE);
				FuzzyQueryStaffTask queryTask = new FuzzyQueryStaffTask(activity);
				queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[]{searchText});
			}
		}
	}
}
