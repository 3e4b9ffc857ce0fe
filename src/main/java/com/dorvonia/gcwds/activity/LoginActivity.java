/*
 * Collects a mobile number and password, checks them locally, then logs in through LoginManager
 * with the hashed password. On success it loads a fixed set of user ids through UserManager before
 * leaving. It goes to the main screen when they load, hands off to BootManager.boot when nothing
 * is returned, and stays here on error. The mobile field is prefilled from the saved user, or
 * failing that from the device's line number. Back and the title bar's left button return to
 * WelcomeActivity.
 */
package com.dorvonia.gcwds.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.util.NetUtils;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.StringHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.manager.BootManager;
import com.dorvonia.gcwds.manager.LoginManager;
import com.dorvonia.gcwds.manager.NotifyManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

  private EditText etMobile;

  private EditText etPassword;

  private Button buttonLogin;

  private TextView tvForget;

  private TextView tvRegister;

  private SecondaryTitleBarView titleBar;

  private static final String TAG = "LoginActivity";

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public void findViewById() {
    titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
    etMobile = (EditText) findViewById(R.id.et_mobile);
    etPassword = (EditText) findViewById(R.id.et_password);
    buttonLogin = (Button) findViewById(R.id.button_login);
    tvForget = (TextView) findViewById(R.id.tv_forget);
    tvForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    tvForget.getPaint().setAntiAlias(true);
    tvRegister = (TextView) findViewById(R.id.tv_register);

    // A saved mobile fills the field and moves focus to the password; only without one is the
    // device's line number read.
    String mobile = CurrentUser.getMobile();
    if (TextUtils.isEmpty(mobile)) {
      try {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String num = tm.getLine1Number();
        // Only numbers with at least 11 characters are used, and the last 11 are kept, so a
        // 13-character value drops its first two.
        if (!TextUtils.isEmpty(num) && num.length() >= 11) {
          num = num.substring(num.length() - 11);
          etMobile.setText(num);
          // Selecting the whole prefilled text lets typing replace it at once.
          etMobile.setSelection(0, num.length());
        }
      } catch (Exception ex) {
        // Any failure reading the line number is logged and leaves the field empty.
        Console.printStackTrace(ex);
      }
    } else {
      etMobile.setText(mobile);
      etPassword.requestFocus();
    }
  }

  @Override
  public void loadViewLayout() {
    setContentView(R.layout.activity_login);
  }

  @Override
  public void setListener() {
    titleBar.setLeftListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the back key, this finishes the activity explicitly after starting
        // WelcomeActivity.
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        startActivity(intent);
        finish();
      }
    });

    buttonLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loginServer();
      }
    });
    tvForget.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), ForgetActivity.class);
        startActivity(intent);
      }
    });
    tvRegister.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterFirstActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override
  protected void onResume() {
    // Runs each time the screen is shown, not only on first creation.
    NotifyManager.getInstance().reset();
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    Intent intent = new Intent(this, WelcomeActivity.class);
    startActivity(intent);
  }

  private void loginServer() {
    // With no network it stops before any validation.
    if (!NetUtils.hasNetwork(this)) {
      UserToast.show(this, getString(R.string.network_unavailable));
      return;
    }
    // Both values are trimmed first, so leading or trailing spaces never count toward the length
    // rules.
    String mobile = etMobile.getText().toString().trim();
    String password = etPassword.getText().toString().trim();
    // Checks run in order and only the first failure is shown.
    if (TextUtils.isEmpty(mobile)) {
      UserToast.show(this, getString(R.string.enter_your_phone_number));
    } else if (!StringHelper.isMobile(mobile)) {
      UserToast.show(this, getString(R.string.phone_number_format_error_description));
    } else if (TextUtils.isEmpty(password)) {
      UserToast.show(this, getString(R.string.enter_your_phone_password));
    } else if (password.length() > 32 || password.length() < 6 || password.contains(" ")) {
      UserToast.show(this, getString(R.string.password_format_error_description));
    } else {
      showProgress(getString(R.string.logging_in));
      // The plain password is never sent; only the value from EncryptionUtil.sha1Base64 goes to
      // LoginManager.
      String sha1Password = EncryptionUtil.sha1Base64(password);
      LoginManager.getInstance().login(mobile, sha1Password, false, new CompleteListener() {
        @Override
        public void onSuccess() {
          // The login's success path waits on this user check before leaving, so the progress
          // indicator stays up until it answers.
          List<String> users = new ArrayList<String>();
          users.add("528");
          users.add("530");
          users.add("4");
          users.add("529");
          users.add("577");
          users.add("578");
          UserManager.getInstance().checkUser(users, new LoadUserInformationListener() {
            @Override
            public void onSuccess() {
              hideProgress();
              finish();
              BootManager.getInstance().goToMain(LoginActivity.this, false);
            }

            @Override
            public void onNothing() {
              hideProgress();
              finish();
              // When the check returns nothing, BootManager.boot is called instead of goToMain.
              BootManager.getInstance().boot(LoginActivity.this, null);
            }

            // On a check error, progress is hidden and the user stays on this screen even though
            // the login itself succeeded.
            @Override
            public void onError() {
              Console.d(TAG, "check public number user error.");
              hideProgress();
            }
          });
        }

        @Override
        public void onFail(String error) {
          // The server's error text is shown as is, and the entered fields are kept for another
          // try.
          UserToast.show(LoginActivity.this, error);
          hideProgress();
        }
      });
    }
  }
}
