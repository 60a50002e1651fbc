/*
 * Lets a user sign in with a phone number and a 4-digit SMS code, then set a new password. The
 * send-code button checks the number and asks for confirmation. It then starts a one-second
 * countdown task and asks SMSSDK to send a code with country code 86. SDK events, and codes that
 * SmsObserver reads from the SMS content provider, are packed into Messages for the
 * SmsLoginHandler built in onCreate. Login runs LoginByCodeTask and the reset form runs
 * UpdatePwdTask, sharing fields such as verificationCode and passwordSet. onDestroy cancels the
 * timer and detaches the observer and all SDK handlers.
 */
package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.callback.StringCallback;
import com.velverix.enterprisecontact.data.LoginByCodeRequest;
import com.velverix.enterprisecontact.data.LoginResponse;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.data.UpdatePwdRequest;
import com.velverix.enterprisecontact.data.UpdatePwdResponse;
import com.velverix.enterprisecontact.processbutton.ActionProcessButton;
import com.velverix.enterprisecontact.processbutton.ButtonProgressHelper;
import com.velverix.enterprisecontact.processbutton.ProgressMode;
import com.velverix.enterprisecontact.e.SmsAllContract;
import com.velverix.enterprisecontact.e.SmsIdQuery;
import com.velverix.enterprisecontact.e.SmsObserver;
import com.velverix.enterprisecontact.util.AppManager;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.Sha1Digest;

import java.util.Timer;

public class SmsLoginActivity extends BasicActivity implements
        StringCallback
{

    /**
     * Seconds the countdown starts from. It fills the hint text and resets countdownSeconds before
     * each new countdown task.
     */
    private static final int DEFAULT_COUNTDOWN = 60;

    ActionProcessButton sendCodeButton;

    EditText phoneInput;

    EditText codeInput;

    ActionProcessButton loginButton;

    TextView countdownView;

    LinearLayout contentLayout;

    RelativeLayout resetLayout;

    EditText newPassword;

    EditText confirmPassword;

    ActionProcessButton resetButton;

    LoginResponse loginResponse;

    Timer countdownTimer;

    SmsCountdownTask countdownTask;

    /**
     * Remaining countdown seconds. The send-code confirm handler sets it back to 60 before
     * scheduling a fresh SmsCountdownTask.
     */
    int countdownSeconds = DEFAULT_COUNTDOWN;

    Handler handler;

    /**
     * Set only by setResetInputEnabled. onCreateOptionsMenu reads it to decide whether the finish
     * item is shown.
     */
    boolean passwordSet;

    /**
     * Last code reported through onStringReceived. It is stored before message 1031 is posted, so
     * the handler can read it.
     */
    String receivedSmsCode;

    /**
     * Cleared before each login request. When the reset button is pressed, a non-empty value is
     * copied into the UpdatePwdRequest.
     */
    String verificationCode;

    UpdatePwdResponse updatePwdResponse;

    private SmsObserver smsObserver;

    /**
     * Assigned in onCreate after the click listeners are attached. The listeners use it only when
     * clicked, so it is set by then.
     */
    ButtonProgressHelper buttonProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_sms_login);

        ActionBar bar = getActionBar();
        bar.setTitle("短信登录");
        bar.setDisplayHomeAsUpEnabled(true);
        phoneInput = (EditText) findViewById(R.id.phoneInput);
        codeInput = (EditText) findViewById(R.id.codeInput);
        sendCodeButton = (ActionProcessButton) findViewById(R.id.sendCodeButton);
        loginButton = (ActionProcessButton) findViewById(R.id.loginButton);

        countdownView = (TextView) findViewById(R.id.textView_countdown);

        resetLayout = (RelativeLayout) findViewById(R.id.relativeLayout_reset);
        newPassword = (EditText) findViewById(R.id.newPwdInput);
        confirmPassword = (EditText) findViewById(R.id.confirmPwdInput);
        resetButton = (ActionProcessButton) findViewById(R.id.loginButton2);
        contentLayout = (LinearLayout) findViewById(R.id.fullLayout);

        sendCodeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                final String phoneNumber = phoneInput.getText().toString();
                // Only the length is checked, so a 10-character entry such as "1380013800" gets
                // the toast and no dialog opens.
                if (phoneNumber.length() != 11)
                {
                    Toast.makeText(SmsLoginActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                } else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SmsLoginActivity.this);
                    builder.setMessage("我们将发送短信验证码到这个号码：" + phoneNumber);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The send button stays disabled here, so a second request cannot
                            // start while this countdown runs.
                            dialog.dismiss();
                            buttonProgress.start(sendCodeButton);
                            sendCodeButton.setEnabled(false);

                            countdownView.setVisibility(View.VISIBLE);
                            String seconds = getResources().getString(
                                    R.string.countdown_hint, DEFAULT_COUNTDOWN);
                            countdownView.setText(Html.fromHtml(seconds));
                            // Any earlier task is cancelled so only one countdown keeps updating
                            // countdownSeconds.
                            countdownTimer = new Timer();
                            if (countdownTask != null)
                            {
                                countdownTask.cancel();
                            }
                            countdownSeconds = DEFAULT_COUNTDOWN;
                            countdownTask = new SmsCountdownTask(SmsLoginActivity.this);
                            // The first tick comes after 1000 ms and then every 1000 ms, so
                            // counting down from 60 takes about 60 ticks.
                            countdownTimer.schedule(countdownTask, 1000, 1000);

                            // The outcome arrives later through the EventHandler registered in
                            // onCreate, not as a return value.
                            SMSSDK.getVerificationCode("86", phoneNumber);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }

        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String phoneNumber = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                // The number must be exactly 11 characters and the code exactly 4. For example, a
                // code of "12345" stops at the second toast.
                if (phoneNumber.length() != 11)
                {
                    Toast.makeText(SmsLoginActivity.this, "请输入11位手机号码",
                            Toast.LENGTH_SHORT).show();
                } else if (code.length() != 4)
                {
                    Toast.makeText(SmsLoginActivity.this, "请输入4位短信验证码",
                            Toast.LENGTH_SHORT).show();
                } else
                {
                    buttonProgress.start(loginButton);
                    // Phone, code and login are locked while the request runs; setInputEnabled
                    // unlocks all three together.
                    codeInput.setEnabled(false);
                    phoneInput.setEnabled(false);
                    loginButton.setEnabled(false);
                    LoginByCodeRequest request = new LoginByCodeRequest();
                    request.setTel(phoneNumber);
                    request.setCode(code);
                    // Cleared so a code kept from an earlier attempt cannot reach the
                    // password-reset request.
                    verificationCode = null;
                    new LoginByCodeTask(SmsLoginActivity.this).execute(request);
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String pwd1 = newPassword.getText().toString();
                String pwd2 = confirmPassword.getText().toString();

                // Only a minimum of 6 characters is tested. A 5-character password stops at the
                // first toast, and a mismatch with the confirmation stops at the third.
                if (pwd1.length() < 6)
                {
                    Toast.makeText(SmsLoginActivity.this, "请输入6-12位密码",
                            Toast.LENGTH_SHORT).show();
                } else if (pwd2.length() < 6)
                {
                    Toast.makeText(SmsLoginActivity.this, "请输入6-12位确认密码",
                            Toast.LENGTH_SHORT).show();
                } else if (!pwd1.equals(pwd2))
                {
                    Toast.makeText(SmsLoginActivity.this, "两次输入的密码不一致",
                            Toast.LENGTH_SHORT).show();
                } else
                {
                    buttonProgress.start(resetButton);
                    newPassword.setEnabled(false);
                    confirmPassword.setEnabled(false);
                    resetButton.setEnabled(false);

                    UpdatePwdRequest request = new UpdatePwdRequest();

                    // The code goes into the request only when non-empty. Otherwise the request
                    // carries just the phone number and the new password.
                    if (!TextUtils.isEmpty(verificationCode))
                    {
                        request.setCode(verificationCode);
                    }
                    request.setTel(phoneInput.getText().toString());
                    // The password is sent as the SHA-1 digest of its bytes in the platform
                    // default charset, not as typed text.
                    request.setNewPassWord(new Sha1Digest().digest(pwd1
                            .getBytes()));
                    new UpdatePwdTask(SmsLoginActivity.this).execute(new UpdatePwdRequest[] { request });
                }
            }
        });

        // The handler must exist before the SDK handler below is registered, because afterEvent
        // posts to it.
        handler = new SmsLoginHandler(this);
        buttonProgress = new ButtonProgressHelper();
        loginButton.setMode(ProgressMode.ENDLESS);
        sendCodeButton.setMode(ProgressMode.ENDLESS);
        resetButton.setMode(ProgressMode.ENDLESS);

        // The phone field is prefilled from the intent extra stored under PREFS_NAME, if one is
        // present.
        String phoneNumber = getIntent().getStringExtra(PreferencesKeys.PREFS_NAME);
        if (!TextUtils.isEmpty(phoneNumber))
        {
            phoneInput.setText(phoneNumber);
        }

        EventHandler eventHandler = new EventHandler()
        {

            @Override
            public void afterEvent(int event, int result, Object data)
            {
                // Event, result and data travel in arg1, arg2 and obj. Sending the Message makes
                // the handler process them on its own looper's thread.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };
        SMSSDK.initSDK(this, PreferencesKeys.PRIMARY_KEY,
                PreferencesKeys.SECONDARY_KEY);
        SMSSDK.registerEventHandler(eventHandler);

        // The activity becomes the observer's listener, so codes it finds reach onStringReceived.
        // The observer starts from the current highest sent and inbox message ids.
        SmsObserver.setListener(this);
        ContentResolver cr = getContentResolver();
        smsObserver = SmsObserver.getInstance(this, SmsIdQuery
                .queryMaxSentId(this), SmsIdQuery.queryMaxInboxId(this));
        // Passing true also delivers changes for URIs below contentUri.
        cr.registerContentObserver(SmsAllContract.contentUri, true,
                smsObserver);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mainpage, menu);
        // The finish item appears only after setResetInputEnabled has set passwordSet.
        menu.findItem(R.id.action_finish).setVisible(passwordSet);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The timer is null when no code was ever requested. Removing the observer and SDK
        // handlers stops callbacks into this destroyed activity.
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        getContentResolver().unregisterContentObserver(smsObserver);
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_finish:
                // Starts MainActivity, then closes every activity through
                // AppManager.finishAllActivities.
                startActivity(new Intent(SmsLoginActivity.this, MainActivity.class));
                AppManager.finishAllActivities();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStringReceived(String code)
    {
        // The code is stored first, and only then is the empty message 1031 sent, which moves
        // further handling onto the handler.
        receivedSmsCode = code;
        handler.sendEmptyMessage(1031);
    }

    /**
     * Turns phone, code and login back on or off together, undoing the lock applied when login is
     * pressed.
     */
    final void setInputEnabled(boolean enabled)
    {
        phoneInput.setEnabled(enabled);
        codeInput.setEnabled(enabled);
        loginButton.setEnabled(enabled);
    }

    /**
     * Unlocks the reset form and sets passwordSet, so the finish menu item shows the next time the
     * menu is built.
     */
    final void setResetInputEnabled()
    {
        passwordSet = true;
        newPassword.setEnabled(true);
        confirmPassword.setEnabled(true);
        resetButton.setEnabled(true);
    }

}
