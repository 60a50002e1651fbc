/*
 * Offers three rows that send the user to system pages for app permissions, floating windows and
 * auto-start. BitmapUtil.getRomVersion is checked once in onCreate to show or hide the
 * floating-window row, and read again on each click to choose the target page. For "V5" and "V6"
 * the app-permission and auto-start rows open different pages; for any other version those two
 * rows do nothing on click. The floating-window row always opens the floating-window settings when
 * tapped.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.BitmapUtil;

/**
 * 安全中心
 * 权限设置
 */
public class PermissionSetActivity extends BasicActivity {

	
	private LinearLayout appPermissionLayout;
	private LinearLayout floatWindowLayout;
	private LinearLayout autoStartLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_set);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("权限设置");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		appPermissionLayout = (LinearLayout) findViewById(R.id.appPermissionLayout);
		floatWindowLayout = (LinearLayout) findViewById(R.id.floatWindowLayout);
		autoStartLayout = (LinearLayout) findViewById(R.id.autoStartLayout);
		
		String romVersion = BitmapUtil.getRomVersion();
		
		// Calling equals on the literal means a null version just matches neither branch; any
		// other value leaves the row at its layout visibility.
		if("V5".equals(romVersion))
		{
			//miui5允许
			floatWindowLayout.setVisibility(View.VISIBLE);
		}
		else if("V6".equals(romVersion))
		{
			//miui6不允许
			floatWindowLayout.setVisibility(View.GONE);
		}
		
		appPermissionLayout.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				
				String romVersion = BitmapUtil.getRomVersion();
				if("V5".equals(romVersion))
				{
					BitmapUtil.openAppDetails(PermissionSetActivity.this, getPackageName());
				}
				else if("V6".equals(romVersion))
				{
					// On V6 this row opens the floating-window page instead, and the toast tells
					// the user to scroll down to the show-floating-window entry and choose allow.
					BitmapUtil.openFloatWindowSettings(PermissionSetActivity.this);
					Toast.makeText(PermissionSetActivity.this, "下滑至“显示悬浮窗”，点击选择“允许”", Toast.LENGTH_LONG).show();
				}
				
				
			}
		});
		
		
		floatWindowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BitmapUtil.openFloatWindowSettings(PermissionSetActivity.this);
				
			}
		});

		
		autoStartLayout.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) 
			{
				String romVersion = BitmapUtil.getRomVersion();
				if("V5".equals(romVersion))
				{
					// On V5 the auto-start row reuses the floating-window settings page.
					BitmapUtil.openFloatWindowSettings(PermissionSetActivity.this);
				}
				else if("V6".equals(romVersion))
				{
					Intent intent = new Intent();
		            // On V6 the security center's permission screen is started by explicit package
		            // and class name.
		            ComponentName cn = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
		            intent.setComponent(cn);
		            startActivity(intent);
				}
				
				
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Up arrow closes this screen.
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
