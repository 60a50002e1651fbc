/*
 * Contact search screen made of a text box, a result list and a history row that replays the last
 * search. Edits in the box start a fuzzy staff query, and an empty box shows the results of the
 * stored last search. The package-private fields are the shared state that the listener classes
 * here read and change, each reaching it through the activity reference it was given.
 * SearchContactHandler, LoadSearchedContactTask and FuzzyQueryStaffTask also receive this
 * activity. onCreate must finish before any listener fires, since it creates the list, adapter and
 * handler they use.
 */
package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.adapter.StaffListAdapter;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.smoothprogressbar.SmoothProgressBar;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.view.SearchEditText;

import java.util.ArrayList;

public class SearchContactActivity extends BasicActivity
{
	SearchEditText searchEditText;
	/**
	 * Backing list of the adapter. ListView positions index straight into it, and both item click
	 * listeners rely on that; every change must be followed by notifyDataSetChanged.
	 */
	ArrayList<DeptAndStaff> staffList;
	LinearLayout historyLayout;
	TextView historyText;
	TextView countText;
	/**
	 * Null if the layout gives the box no right-hand drawable; then no clear icon ever appears.
	 */
	Drawable clearIcon;
	Handler handler;
	StaffListAdapter adapter;
	private ListView listView;
	private Button backButton;
	private SmoothProgressBar progressBar;
	/**
	 * Stroke width in dp, turned into pixels by dpToPx when the progress bar is configured.
	 */
	private int strokeWidthDp = 3;

	/**
	 * Multiplies the dp value by the screen density and truncates the result. For example, 3 dp at
	 * density 2.0 gives 6 px, and 4 dp at density 1.75 gives 7 px.
	 */
	private int dpToPx(int value)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("搜索联系人");
		actionBar.setDisplayHomeAsUpEnabled(true);

		searchEditText = (SearchEditText) this.findViewById(R.id.search_contact_edittext);
		backButton = (Button) this.findViewById(R.id.search_contact_button_back);
		listView = (ListView) this.findViewById(R.id.search_contact_listview);
		progressBar = (SmoothProgressBar) this.findViewById(R.id.search_contact_progressbar);
		historyLayout = (LinearLayout) this.findViewById(R.id.search_contact_historylayout);
		historyText = (TextView) this.findViewById(R.id.search_contact_history_text);
		countText = (TextView) this.findViewById(R.id.search_contact_count_text);
		handler = new SearchContactHandler(this);
		staffList = new ArrayList<DeptAndStaff>();
		adapter = new StaffListAdapter(staffList, this);
		listView.setAdapter(adapter);
		// keep the clear icon aside and show it only while there is text
		clearIcon = searchEditText.getCompoundDrawables()[2];
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(
				searchEditText.getCompoundDrawables()[0], null, null, null);
		progressBar.makeIndeterminate();
		progressBar.resetDrawable();
		progressBar.start();
		progressBar.stop();
		progressBar.progressiveStart();
		progressBar.progressiveStop();
		// The separator length and stroke width are set in dp and converted here, so the bar keeps
		// the same physical size at any screen density.
		progressBar.setSeparatorLength(dpToPx(4));
		progressBar.setStrokeWidth(dpToPx(strokeWidthDp));
		progressBar.setSectionInterpolator(new LinearInterpolator());
		progressBar.setColors(getResources().getIntArray(R.array.ci_progress_colors));

		// Every listener receives this activity and works on the fields assigned above, so they
		// are attached only after those fields exist.
		backButton.setOnClickListener(new SearchBackListener(this));
		historyText.setOnClickListener(new SearchHistoryClickListener(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		listView.setOnItemClickListener(new SearchResultClickListener(this));
		listView.setOnItemLongClickListener(new SearchResultLongClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		// When the screen returns with an empty box and a stored last search, the history row is
		// rebuilt and LoadSearchedContactTask refills the list. If the box has text or nothing is
		// stored, the row is hidden and the list is left as it was.
		String searchText = searchEditText.getText().toString();
		String preSearchText = PreferenceUtil.getString("pre_search_content", this);
		if (TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(preSearchText))
		{
			historyLayout.setVisibility(View.VISIBLE);
			historyText.setText(Html.fromHtml("查找：<font color=\"#0077D9\">"
					+ preSearchText + "</font>"));
			LoadSearchedContactTask loadTask = new LoadSearchedContactTask(
					SearchContactActivity.this);
			// THREAD_POOL_EXECUTOR lets this load run alongside other tasks instead of waiting
			// behind them on AsyncTask's serial default executor.
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
		} else
			historyLayout.setVisibility(View.GONE);
		// The hint shows the stored staff total only while the box is empty and the count is
		// positive. For example, staff_count 120 puts 120 into the hint, while 0 leaves the
		// current hint.
		if (TextUtils.isEmpty(searchText))
		{
			int staffCount = PreferenceUtil.getInt("staff_count", this);
			if (staffCount > 0)
				searchEditText.setHint("共" + staffCount + "人");
		}

		super.onResume();
	}

}
