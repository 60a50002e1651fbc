/*
 * Shows one staff member, found by the phone number in the intent extra. StaffDao returns that
 * person's records grouped into a SparseArray, and each group becomes one ViewPager page. Tabs are
 * shown only when there are two or more groups. The first record of the visible page decides the
 * favorite state shown and changed through CommonStaffDAO's static methods. The avatar is read
 * from the device contacts by phone number, and the add button saves name and phone there. The
 * screen registers with AppManager and reports its pause and resume to MobclickAgent.
 */
package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.data.VcardItem;
import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.slidingtab.PagerSlidingTabStrip;
import com.velverix.enterprisecontact.util.AppManager;
import com.velverix.enterprisecontact.util.BitmapUtil;
import com.velverix.enterprisecontact.util.ContactSaver;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 联系人详情界面
 * 
 */
public class StaffActivity extends FragmentActivity {

	TextView nameView, // 名字文本框
			favoriteButton, // 常用联系人按钮
			addContactButton; // 添加到手机通讯录按钮

	private TextView callView;
	private LinearLayout favoriteBar;// 功能条，查看本人时隐藏

	ArrayList<VcardItem> contacts; // 手机联系人
	boolean isFavorite; // 是否在常用联系人列表里面
	/**
	 * Pages index this with valueAt, so page order follows the ascending key order of the
	 * SparseArray.
	 */
	SparseArray<ArrayList<DeptAndStaff>> groupedStaff;

	StaffPagerAdapter pagerAdapter;
	ImageView avatarView; // 头像
	ViewPager viewPager; // 分页
	PagerSlidingTabStrip tabStrip; // 切换分页的按钮条

	int tabColor = 0xff3f9fe0; // 切换按钮的颜色
	int currentTab = 0; // 当前停留的分页
	boolean severalEnterprises = false;

	// 切换联系人监听
	final OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The page index is stored so the favorite button acts on the record now on screen.
			currentTab = position;
			// A CommonStaffDAO is built with this context before each static call. The instance
			// itself is not kept.
			new CommonStaffDAO(StaffActivity.this); // 常用联系人数据库对象
			// 查询是否在常用联系人列表里面
			isFavorite = CommonStaffDAO.isCommonStaff(groupedStaff.valueAt(position).get(0));
			if (isFavorite) { // 显示收藏按钮状态
				favoriteButton.setText("已收藏");
				favoriteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_common_22dp_selected), null, null, null);
			} else {
				favoriteButton.setText("收藏");
				favoriteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_common_22dp_unselect), null, null, null);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
		setContentView(R.layout.activity_staff);

		ActionBar bar = getActionBar();
		bar.setTitle("详细信息");
		bar.setDisplayHomeAsUpEnabled(true);

		nameView = (TextView) findViewById(R.id.nameView);
		callView = (TextView) findViewById(R.id.callView);
		favoriteButton = (TextView) findViewById(R.id.favoriteButton);
		addContactButton = (TextView) findViewById(R.id.addContactButton);
		favoriteBar = (LinearLayout) findViewById(R.id.favoriteBar);

		avatarView = (ImageView) findViewById(R.id.iconView);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.pager);

		groupedStaff = new SparseArray<ArrayList<DeptAndStaff>>();
		contacts = new ArrayList<VcardItem>();
		// The intent must carry extras, since getExtras() is dereferenced directly.
		final String phone = getIntent().getExtras().getString(PreferencesKeys.PREFS_NAME);
		LogUtil.logWithContext(this, "phone = " + phone);
		if (!TextUtils.isEmpty(phone)) {
			// When the shown number is the logged-in user's own, the favorite and save bar is
			// hidden.
			if (UserPrefs.getUserPhone(this).equals(phone)) { // 该员工是登录用户隐藏功能条
				favoriteBar.setVisibility(View.GONE);
			}
			// Called from onCreate on the UI thread, runOnUiThread runs this at once, so the
			// database and contacts queries run on the main thread.
			runOnUiThread(new Runnable() {

				public void run() {
					StaffDao dao = new StaffDao(StaffActivity.this);
					groupedStaff = dao.getStaffsGroupedByEnterprise(phone);
					// With no records, no adapter is set and the views keep their layout defaults.
					// The click handlers below check the same condition.
					if (groupedStaff != null && groupedStaff.size() > 0) {
						pagerAdapter = new StaffPagerAdapter(StaffActivity.this, getSupportFragmentManager(),
								groupedStaff);
						viewPager.setAdapter(pagerAdapter); // 设置ViewPager对象
						
						// Turns 4dp into pixels; on a screen with density 2.0 that is 8 px.
						final int pageMargin = (int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										4, getResources()
												.getDisplayMetrics());
						viewPager.setPageMargin(pageMargin);
						tabStrip.setViewPager(viewPager);
						// With one group there is nothing to switch, so the strip is hidden.
						if (groupedStaff.size() <= 1) {
							tabStrip.setVisibility(View.GONE);
						} else {
							tabStrip.setVisibility(View.VISIBLE);
						}
						tabStrip.setOnPageChangeListener(pageChangeListener);
						tabStrip.setIndicatorColor(tabColor);

						// 显示第一个员工信息
						nameView.setText(groupedStaff.valueAt(0).get(0)
								.getName());
						new CommonStaffDAO(StaffActivity.this);
						// 查询此人是否已在常用联系人列表里面
						isFavorite = CommonStaffDAO.isCommonStaff(groupedStaff
								.valueAt(0).get(0));
						if (isFavorite) {
							favoriteButton.setText("已收藏");
							favoriteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_common_22dp_selected), null, null, null);
						} else {
							favoriteButton.setText("收藏");
							favoriteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_common_22dp_unselect), null, null, null);
						}

						// 判断是否已保存到手机通讯录
						if (ContactSaver.isContactSaved(getApplicationContext(), phone)) {
							addContactButton.setVisibility(View.GONE);
						} else {
							addContactButton.setVisibility(View.VISIBLE);
						}

						// Declared outside the try so the finally block can close it on every
						// path.
						Cursor cursor = null;
						// 根据号码查询
						try {
							// 电话号码的Uri
							Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone);
							cursor = getContentResolver().query(uri, null, null, null, null);
							// If the query returns null, getCount throws and the catch shows the
							// default icon.
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								// 得到联系人ID
								Long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
								// 得到联系人头像Bitamp
								Bitmap contactPhoto = null;
								Uri contacturi = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
								InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contacturi);
								// decodeStream returns null when there is no photo stream, which
								// leads to the default icon below.
								contactPhoto = BitmapFactory.decodeStream(input);
								if (input != null) {
									input.close();
								}
								if (contactPhoto != null) {
									contactPhoto = BitmapUtil.toAvatarBitmap(contactPhoto);
									avatarView.setImageBitmap(contactPhoto);
								} else {
									// 显示默认的头像图片
									avatarView.setImageResource(R.drawable.person_icon);
								}

							} else {
								// 显示默认的头像图片
								avatarView.setImageResource(R.drawable.person_icon);
							}

						} catch (Exception e) {
							// 显示默认的头像图片
							avatarView.setImageResource(R.drawable.person_icon);
							// The logged line uses the fixed tag "CallTipsDialog" with the
							// exception text.
							LogUtil.logWithTag("CallTipsDialog", "获取用户联系人头像 e " + e.toString());
						} finally {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
						}
					}
				}
			});
		}

		// 收藏
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clicking does nothing when no records were loaded.
				if (groupedStaff != null && groupedStaff.size() > 0) {
					if (isFavorite) { // 取消收藏
						new CommonStaffDAO(StaffActivity.this);
						CommonStaffDAO.removeCommonStaff(groupedStaff.valueAt(currentTab).get(0),
								2);
						favoriteButton.setText("收藏");
						// The flag and button are updated at once, without querying the database
						// again.
						isFavorite = false;
						favoriteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_common_22dp_unselect), null, null, null);
						Toast.makeText(StaffActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
					} else { // 收藏
						new CommonStaffDAO(StaffActivity.this);
						CommonStaffDAO.recordUsage(groupedStaff.valueAt(currentTab).get(0), 2);
						isFavorite = true;
						favoriteButton.setText("已收藏");
						favoriteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_common_22dp_selected), null, null, null);
						Toast.makeText(StaffActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 增加手机联系人
		addContactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (groupedStaff != null && groupedStaff.size() > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							VcardItem contact = new VcardItem();
							// The saved name and phone always come from the first group's first
							// record, whatever page is showing.
							contact.setName(groupedStaff.valueAt(0).get(0).getName());
							contact.setPhone(groupedStaff.valueAt(0).get(0).getPhone());
							contacts.clear();
							contacts.add(contact);
							// On success the button is hidden, so the same person is not saved
							// twice from this screen.
							if (ContactSaver.saveContacts(StaffActivity.this, contacts)) {
								addContactButton.setVisibility(View.GONE);
								Toast.makeText(StaffActivity.this, "保存联系人成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(StaffActivity.this, "保存联系人失败", Toast.LENGTH_SHORT).show();
							}
						}
					});

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the AppManager.addActivity call in onCreate.
		AppManager.removeActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override  
    protected void onPause() {  
        //友盟统计
        MobclickAgent.onPause(this);  
        super.onPause();  
    }  
  
    @Override  
    protected void onResume() {  
        //友盟统计
        MobclickAgent.onResume(this);  
        // MobclickAgent.onResume pairs with the onPause call above, so the screen's visible time
        // is reported between them.
        super.onResume();  
    }
}
