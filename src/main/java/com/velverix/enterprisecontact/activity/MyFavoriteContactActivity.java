/*
 * Shows the user's favorite staff in a swipeable list and lets them open a contact, dial it or
 * text it. onCreate wires one list view through two casts: plain item clicks open StaffActivity
 * with the row's phone number, and a two-item swipe menu starts the dialer or an SMS compose
 * screen. Both click paths look rows up in staffList, the list the adapter draws from. A fresh
 * FavoriteQueryTask is started on every onResume on the thread pool executor, with this activity
 * passed to it.
 */
package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.velverix.enterprisecontact.swipemenu.SwipeMenu;
import com.velverix.enterprisecontact.swipemenu.SwipeMenuCreator;
import com.velverix.enterprisecontact.swipemenu.SwipeMenuItem;
import com.velverix.enterprisecontact.swipemenu.SwipeMenuItemClickListener;
import com.velverix.enterprisecontact.swipemenu.SwipeMenuListView;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.BitmapUtil;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class MyFavoriteContactActivity extends BasicActivity {

	
	/**
	 * Backing list handed to StaffListAdapter; click handlers use the clicked position as an index
	 * into it, so its order must match the displayed rows.
	 */
	ArrayList<DeptAndStaff> staffList;
	StaffListAdapter adapter;
	
	private SwipeMenuListView swipeListView;
	private ListView staffListView;
	
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_favorite);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("我的收藏");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		swipeListView = (SwipeMenuListView) findViewById(R.id.swipeLv);
		// Same view as swipeListView: the ListView cast carries the adapter and item clicks, the
		// SwipeMenuListView cast carries the swipe menu.
		staffListView = (ListView) findViewById(R.id.swipeLv);
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				DeptAndStaff staff = staffList.get(position);
				
				Intent intent = new Intent(MyFavoriteContactActivity.this, StaffActivity.class);
				Bundle bundle = new Bundle();
				// The phone number is stored under the key PreferencesKeys.PREFS_NAME, so
				// StaffActivity must read that same key.
				bundle.putString(PreferencesKeys.PREFS_NAME, staff.getPhone());
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		handler = new FavoriteHandler(this);
		
		staffList = new ArrayList<DeptAndStaff>();
		adapter = new StaffListAdapter(staffList, this);
		staffListView.setAdapter(adapter);
		
		// The order items are added sets the index later passed to onMenuItemClick: call is added
		// first (0), SMS second (1).
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void createMenu(SwipeMenu menu) {
				SwipeMenuItem callItem = new SwipeMenuItem(getApplicationContext());
				callItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0xE0, 0x3F)));
				// 90 dp converted for screen density, e.g. 180 px at a density of 2.
				callItem.setWidth(BitmapUtil.dpToPx(MyFavoriteContactActivity.this, 90));
				callItem.setIcon(R.drawable.ic_contact_call_normal);
				menu.addMenuItem(callItem);
				
				SwipeMenuItem smsItem = new SwipeMenuItem(getApplicationContext());
				smsItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				smsItem.setWidth(BitmapUtil.dpToPx(MyFavoriteContactActivity.this, 90));
				smsItem.setIcon(R.drawable.ic_contact_message_normal);
				menu.addMenuItem(smsItem);
			}
		};
		
		swipeListView.setMenuCreator(creator);
		
		
		// swipeListView and staffListView are the same list, so position indexes staffList.
		swipeListView.setOnMenuItemClickListener(new SwipeMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, int index) {
				DeptAndStaff staff = staffList.get(position);
				Intent intent;
				switch (index) {
				case 0:
					// ACTION_DIAL only opens the dialer prefilled with "tel:" plus the number; no
					// call starts until the user presses call.
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ staff.getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ staff.getPhone()));
					startActivity(intent);
					break;
				}
				
				return false;
			}
		});

		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action bar Up arrow simply finishes this screen.
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	
	@Override
	protected void onResume() 
	{
		// AsyncTask instances run only once, so each resume builds a new task;
		// THREAD_POOL_EXECUTOR runs it in parallel instead of queuing it behind serial AsyncTasks.
		FavoriteQueryTask task = new FavoriteQueryTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
		super.onResume();
	}
	
}
