package com.velverix.enterprisecontact.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.LoginByPwdRequest;
import com.velverix.enterprisecontact.data.LoginResponse;
import com.velverix.enterprisecontact.data.PreferencesKeys;
import com.velverix.enterprisecontact.processbutton.ActionProcessButton;
import com.velverix.enterprisecontact.processbutton.ButtonProgressHelper;
import com.velverix.enterprisecontact.processbutton.ProgressMode;
import com.velverix.enterprisecontact.util.BasicActivity;
import com.velverix.enterprisecontact.util.Sha1Digest;
import com.velverix.enterprisecontact.util.UserPrefs;

/**
 * 登录界面（启动界面）：有保存的 authtoken 时直接进入主界面，否则用手机号码和密码登录，
 * 也可以转到短信验证码登录。
 */
public class LoginActivity extends BasicActivity
{

    LinearLayout loginLayout;

    EditText phoneEdit;

    EditText passwordEdit;

    ActionProcessButton loginButton;

    TextView smsLoginLink;

    ButtonProgressHelper progressHelper;

    LoginResponse loginResponse;

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar bar = getActionBar();
        bar.setTitle("登录");
        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        loginButton = (ActionProcessButton) findViewById(R.id.loginButton);
        smsLoginLink = (TextView) findViewById(R.id.smsLoginLink);

        loginButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String phoneNumber = phoneEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // Only the length is checked: exactly 11 characters, whether digits or not.
                if (phoneNumber.length() != 11)
                {
                    Toast.makeText(LoginActivity.this, "请输入11位手机号码",
                            Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6)
                {
                    Toast.makeText(LoginActivity.this, "请输入6-12位密码",
                            Toast.LENGTH_SHORT).show();
                } else
                {
                    // The progress starts and the form locks before the task runs, so the button
                    // cannot start a second login meanwhile; setFormEnabled(true) reopens the
                    // form.
                    progressHelper.start(loginButton);
                    setFormEnabled(false);
                    LoginByPwdRequest request = new LoginByPwdRequest();
                    request.setTel(phoneNumber);
                    // Only the SHA-1 digest of the password goes into the request; getBytes() uses
                    // the platform default charset.
                    request.setPassWord(new Sha1Digest().digest(password.getBytes()));
                    // LoginByPwdTask casts its params to LoginByPwdRequest[]
                    new LoginByPwdTask(LoginActivity.this).execute(new LoginByPwdRequest[] {
                        request
                    });
                }
            }
        });

        smsLoginLink.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(LoginActivity.this, SmsLoginActivity.class);
                // The typed phone number, possibly empty, is handed to the SMS screen under the
                // PREFS_NAME key.
                intent.putExtra(PreferencesKeys.PREFS_NAME, phoneEdit.getText().toString());
                startActivity(intent);
            }
        });

        // Created before message 999 is sent; the message is handled after onCreate returns, once
        // every field is set.
        handler = new LoginHandler(this);
        progressHelper = new ButtonProgressHelper();
        loginButton.setMode(ProgressMode.ENDLESS);

        // 自动登录
        handler.sendEmptyMessage(999);
    }

    /**
     * Shows the login form (no stored authtoken), with the last user's phone filled in.
     */
    final void showLoginForm()
    {
        // A number the user has already typed is kept; only an empty box is filled.
        if (phoneEdit.getText().length() == 0)
        {
            phoneEdit.setText(UserPrefs.getUserPhone(this));
        }
        loginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * true: the form is usable (after a failed login); false: locked while a login runs.
     */
    final void setFormEnabled(boolean enabled)
    {
        phoneEdit.setEnabled(enabled);
        passwordEdit.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        smsLoginLink.setEnabled(enabled);
    }
}
