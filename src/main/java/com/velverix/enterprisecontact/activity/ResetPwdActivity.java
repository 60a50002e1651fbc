/*
 * Changes the user's password either with the old password or with a 4-character SMS code. A link
 * toggles between the two forms by showing and hiding views; each submit button checks the inputs,
 * disables them, records the mode in usingSmsReset and runs ResetPwdAccessTokenTask, which reports
 * back through StringCallback. Requesting a code starts a one-second countdown on a Timer and asks
 * SMSSDK to send the code. SMSSDK events and codes caught by SmsObserver from incoming messages
 * are both turned into Messages for ResetPwdHandler. onDestroy cancels the timer, removes the
 * observer and unregisters SMSSDK handlers.
 */
package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.callback.StringCallback;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.data.UpdatePwdResponse;
import com.velverix.enterprisecontact.e.SmsAllContract;
import com.velverix.enterprisecontact.e.SmsIdQuery;
import com.velverix.enterprisecontact.e.SmsObserver;
import com.velverix.enterprisecontact.processbutton.ActionProcessButton;
import com.velverix.enterprisecontact.processbutton.ButtonProgressHelper;
import com.velverix.enterprisecontact.processbutton.ProgressMode;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.UserPrefs;

import java.util.Timer;

/**
 * StringCallback lets SmsObserver, given this activity via setListener, hand over codes through
 * onStringReceived.
 */
public class ResetPwdActivity extends BasicActivity implements StringCallback {

	ActionProcessButton submitPwdButton;
	ActionProcessButton getCodeButton;
	ActionProcessButton smsSubmitButton;
	
	TextView oldPwdLabel;
	TextView smsCodeLabel;
	TextView switchModeLink;
	TextView countdownText;
	
	EditText oldPwdInput;
	EditText newPwdInput;
	EditText confirmPwdInput;
	EditText smsCodeInput;
	
	/**
	 * Set just before each ResetPwdAccessTokenTask run: false from the old-password submit, true
	 * from the SMS submit, recording which form started the request.
	 */
	boolean usingSmsReset;
	/**
	 * Set true once a code is requested; the mode switch uses it to show the countdown text only
	 * while the SMS form is visible.
	 */
	boolean countingDown;
	LinearLayout smsLayout;
	
	ButtonProgressHelper progressHelper;
	Handler handler;
	
	UpdatePwdResponse response;
	private SmsObserver smsObserver;
	
	String receivedSmsCode;
	String oldPassword;
	String newPassword;
	String smsCode;
	
	Timer timer;
	/**
	 * Seconds left in the countdown; reset to 60 before each new CountdownTask, matching the 60
	 * first written into the label.
	 */
	int countdownSeconds = 60;
	CountdownTask countdownTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_reset_pwd);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("修改密码");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		
		oldPwdLabel = (TextView) findViewById(R.id.oldPwdLabel);
		switchModeLink = (TextView) findViewById(R.id.switchModeLink);
		oldPwdInput = (EditText) findViewById(R.id.oldPwdInput);
		newPwdInput = (EditText) findViewById(R.id.newPwdInput);
		confirmPwdInput = (EditText) findViewById(R.id.confirmPwdInput);
		submitPwdButton = (ActionProcessButton) findViewById(R.id.submitPwdButton);
		smsCodeLabel = (TextView) findViewById(R.id.smsCodeLabel);
		smsCodeInput = (EditText) findViewById(R.id.smsCodeInput);
		countdownText = (TextView) findViewById(R.id.countdownText);
		smsLayout = (LinearLayout) findViewById(R.id.smsLayout);
		getCodeButton = (ActionProcessButton) findViewById(R.id.getCodeButton);
		smsSubmitButton = (ActionProcessButton) findViewById(R.id.smsSubmitButton);
		
		switchModeLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				//点击跳转，切换短信修改和普通修改模式
				if(switchModeLink.getText().toString().equals(getResources().getString(R.string.link_reset_pwd_with_old_pwd)))
				{
					//切换成短信修改模式
					oldPwdLabel.setVisibility(View.INVISIBLE);
					oldPwdInput.setVisibility(View.INVISIBLE);
					// The old-password label and input become INVISIBLE rather than GONE, keeping
					// their space so the other rows stay in place.
					submitPwdButton.setVisibility(View.GONE);
					
					smsCodeLabel.setVisibility(View.VISIBLE);
					smsCodeInput.setVisibility(View.VISIBLE);
					smsLayout.setVisibility(View.VISIBLE);
					
					switchModeLink.setText(Html.fromHtml("<u>"+ getResources().getString(R.string.link_reset_pwd_with_sms_code) +"</u>"));
					
					smsCodeInput.requestFocus();
					
					if(countingDown)
					{
						countdownText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					//切换成普通修改模式
					oldPwdLabel.setVisibility(View.VISIBLE);
					oldPwdInput.setVisibility(View.VISIBLE);
					submitPwdButton.setVisibility(View.VISIBLE);
					
					smsCodeLabel.setVisibility(View.INVISIBLE);
					smsCodeInput.setVisibility(View.INVISIBLE);
					smsLayout.setVisibility(View.GONE);
					
					switchModeLink.setText(Html.fromHtml("<u>"+ getResources().getString(R.string.link_reset_pwd_with_old_pwd) +"</u>"));
					
					oldPwdInput.requestFocus();
					if(countingDown)
					{
						countdownText.setVisibility(View.GONE);
					}
				}
				
				
			}
		});
		
		//使用旧密码的修改密码申请
		submitPwdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				oldPassword = oldPwdInput.getText().toString();
				newPassword = newPwdInput.getText().toString();
				String confirmPassword = confirmPwdInput.getText().toString();
				
				// Checks stop at the first failure with its own toast; e.g. old password "12345"
				// fails here before the new password is looked at.
				if(oldPassword.length() < 6)
				{
					Toast.makeText(ResetPwdActivity.this, "请输入6-12位旧密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(newPassword.length() < 6)
				{
					Toast.makeText(ResetPwdActivity.this, "请输入6-12位新密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(confirmPassword.length() < 6)
				{
					Toast.makeText(ResetPwdActivity.this, "请输入6-12位确认密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!newPassword.equals(confirmPassword))
				{
					Toast.makeText(ResetPwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Inputs and the button are disabled while the request runs so another tap cannot
				// start a second task.
				progressHelper.start(submitPwdButton);
				oldPwdInput.setEnabled(false);
				newPwdInput.setEnabled(false);
				confirmPwdInput.setEnabled(false);
				submitPwdButton.setEnabled(false);
				
				usingSmsReset = false;
				new ResetPwdAccessTokenTask(ResetPwdActivity.this).execute();
				
			}
		});
		
		
		//短信验证修改密码
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The code goes to the stored user phone, not a typed number; the dialog is not
				// cancelable, so back cannot dismiss it and one of its two buttons must be tapped.
				final String phone = UserPrefs.getUserPhone(ResetPwdActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(ResetPwdActivity.this);
				builder.setMessage("我们将发送短信验证码到这个号码："+ phone);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						progressHelper.start(getCodeButton);
						getCodeButton.setEnabled(false);
						
						countdownText.setVisibility(View.VISIBLE);
						countingDown = true;
						String text = getResources().getString(R.string.text_reset_pwd_with_sms_countdown, 60);
						countdownText.setText(Html.fromHtml(text));
						timer = new Timer();
						if(countdownTask != null)
						{
							countdownTask.cancel();
						}
						countdownSeconds = 60;
						// Cancelling any earlier CountdownTask before creating a new one keeps two
						// tasks from counting down the same countdownSeconds.
						countdownTask = new CountdownTask(ResetPwdActivity.this); 
						// First tick after one second, then every second, on the Timer's own
						// thread; the SMSSDK request that follows uses country code 86.
						timer.schedule(countdownTask, 1000L, 1000L);
						//获取验证码，成功则回调
						SMSSDK.getVerificationCode("86", phone);
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.setCancelable(false);
				builder.show();
				
			}
		});
		
		smsSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				smsCode = smsCodeInput.getText().toString();
				newPassword = newPwdInput.getText().toString();
				String confirmPassword = confirmPwdInput.getText().toString();
				
				// The code must be exactly 4 characters; "123" and "12345" are both rejected.
				if(smsCode.length() != 4)
				{
					Toast.makeText(ResetPwdActivity.this, "请输入4位短信验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(newPassword.length() < 6)
				{
					Toast.makeText(ResetPwdActivity.this, "请输入6-12位新密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(confirmPassword.length() < 6)
				{
					Toast.makeText(ResetPwdActivity.this, "请输入6-12位确认密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!newPassword.equals(confirmPassword))
				{
					Toast.makeText(ResetPwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				
				progressHelper.start(smsSubmitButton);
				
				smsCodeInput.setEnabled(false);
				newPwdInput.setEnabled(false);
				confirmPwdInput.setEnabled(false);
				smsSubmitButton.setEnabled(false);
				
				// Marks this run of the shared task as the SMS-code path.
				usingSmsReset = true;
				new ResetPwdAccessTokenTask(ResetPwdActivity.this).execute();
				
			}
		});
		
		
		// Handler, progress helper and button modes are set after the listeners but before any can
		// fire, since clicks arrive only after onCreate returns.
		handler = new ResetPwdHandler(this);
		progressHelper = new ButtonProgressHelper();
		submitPwdButton.setMode(ProgressMode.ENDLESS);
		getCodeButton.setMode(ProgressMode.ENDLESS);
		smsSubmitButton.setMode(ProgressMode.ENDLESS);
		
		oldPwdInput.requestFocus();
		
		switchModeLink.setText(Html.fromHtml("<u>"+ getResources().getString(R.string.link_reset_pwd_with_old_pwd) +"</u>"));
		
		
		
		// Each SMSSDK event is packed as event in arg1, result in arg2 and data in obj, the layout
		// ResetPwdHandler receives.
		EventHandler smsEventHandler = new EventHandler()
        {
			@Override
			public void afterEvent(int event, int result, Object data)
			{
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		// The SDK is initialised with the two PreferencesKeys values before the event handler is
		// registered.
		SMSSDK.initSDK(this, PreferencesKeys.PRIMARY_KEY, PreferencesKeys.SECONDARY_KEY);
		SMSSDK.registerEventHandler(smsEventHandler);//注册短信回调
		
		SmsObserver.setListener(this);
		ContentResolver contentResolver = getContentResolver();
		
		//监听短信
		smsObserver = SmsObserver.getInstance(this, SmsIdQuery.queryMaxSentId(this), SmsIdQuery.queryMaxInboxId(this));
		// The second argument true makes changes to URIs below the SMS content URI trigger the
		// observer too.
		contentResolver.registerContentObserver(SmsAllContract.contentUri, true, smsObserver);
		
		
		
		// The superclass onCreate runs only after all views and SMS listeners are set up.
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onDestroy() 
	{
		// The countdown, the observer and every SMS event handler are released here;
		// unregisterAllEventHandler also drops handlers registered by other screens.
		super.onDestroy();
		// The timer is null when no code was ever requested on this screen.
		if(timer != null) {
			timer.cancel();
		}
		// Removes the content observer registered in onCreate.
		getContentResolver().unregisterContentObserver(smsObserver);
		SMSSDK.unregisterAllEventHandler();
		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Up arrow closes the screen.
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
	public final void onStringReceived(String code)
	{
		// The code is stored before the message is sent, so it is already in place when the
		// handler processes message 1031.
		receivedSmsCode = code;
		// Message 1031 tells the handler that a code has arrived in receivedSmsCode.
		handler.sendEmptyMessage(1031);
	}




}
