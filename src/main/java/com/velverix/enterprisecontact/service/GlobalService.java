package com.velverix.enterprisecontact.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velverix.enterprisecontact.data.StaffBriefInfo;
import com.velverix.enterprisecontact.db.StaffDao;
import com.velverix.enterprisecontact.util.LogUtil;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.view.CallTipDialog;

/**
 * Watches the call state: a ringing number that belongs to a synced staff member shows the
 * call-tip popup, unless the user switched it off ("close_call_tip"); the popup goes when the
 * call ends.
 */
public class GlobalService extends Service
{
	TelephonyManager telephonyManager;
	/**
	 * Registered once, in onCreate; starting the service again does not add another.
	 */
	PhoneStateListener callStateListener;
	CallTipDialog callTipDialog;

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service cannot be bound, only started.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				super.onCallStateChanged(state, incomingNumber);
				switch (state)
				{
					case TelephonyManager.CALL_STATE_RINGING:
						onRinging(incomingNumber);
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						dismissCallTip();
						break;
				}
			}
		};
		// The number may come empty; onRinging then does nothing.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// After being killed the service is recreated, possibly with a null intent. The intent is
		// not read, so that start behaves like any other.
		return START_STICKY;
	}

	final void onRinging(String incomingNumber)
	{
		// The switch is read on every ring, so a change takes effect at the next call without
		// restarting the service.
		if (PreferenceUtil.getBoolean("close_call_tip", this) || TextUtils.isEmpty(incomingNumber))
		{
			return;
		}
		StaffBriefInfo staffInfo = new StaffDao(this).getStaffBriefInfo(incomingNumber);
		LogUtil.logWithTag("CallReceiver", "来电 " + incomingNumber + " : " + staffInfo);
		if (staffInfo != null)
		{
			// Any earlier popup is closed first, so repeated rings never stack popups.
			dismissCallTip();
			callTipDialog = new CallTipDialog(this, staffInfo);
			callTipDialog.show();
		}
	}

	final void dismissCallTip()
	{
		if (callTipDialog != null && callTipDialog.isShowing())
		{
			callTipDialog.dismiss();
		}
		// The reference is cleared even when the popup is no longer showing.
		callTipDialog = null;
	}

	@Override
	public void onDestroy()
	{
		if (telephonyManager != null && callStateListener != null)
		{
			// LISTEN_NONE unregisters the listener; otherwise telephony would keep calling into
			// the destroyed service.
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		dismissCallTip();
		super.onDestroy();
	}
}
