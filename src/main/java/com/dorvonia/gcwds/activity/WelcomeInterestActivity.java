/*
 * Shows a web page to a visitor together with a bar of register and login buttons; either button
 * forwards the launching intent's extras to its screen and closes this one. The title bar's back
 * button calls onBackPressed, and its right image opens a dialog asking the user to log in rather
 * than a publish action. The option hooks are no-ops. The inner LocationListener stores a received
 * location in GlobalStatus and sends city, district, province and coordinates, with the current
 * user's ID and session, to UserService.geo, only logging the result.
 */
package com.dorvonia.gcwds.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.common.GlobalStatus;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.logic.DialogLogic;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.protocol.message.CsUserGeo;
import com.dorvonia.protocol.message.ScUserGeo;
import com.dorvonia.protocol.service.UserService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * 包含WebView展示的页面，底部带有注册和登录的入口
 */
public class WelcomeInterestActivity extends WebViewActivity implements View.OnClickListener {
	private static final String TAG = "WelcomeInterestActivity";

	/**
	 * 整个标题栏
	 */
	private SecondaryTitleBarView titleBar;

	private Button             buttonRegister;
	private Button             buttonLogin;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBar = getTitleBar();

		titleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The photo icon here leads only to the login prompt, not to a publishing screen.
		titleBar.setRightImage(R.drawable.ic_photo);
		titleBar.setRightImageListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		//显示出登录和注册的条幅
		LinearLayout ll_nav = (LinearLayout) findViewById(R.id.ll_navigation);
		ll_nav.setVisibility(View.VISIBLE);

		buttonRegister = (Button) findViewById(R.id.button_register);
		buttonRegister.setOnClickListener(this);
		buttonLogin = (Button) findViewById(R.id.button_login);
		buttonLogin.setOnClickListener(this);
	}

	@Override
	public void showOption() {
		//do nothing
	}

	@Override
	public void showOptionDelay() {
		//do nothing
	}

	@Override
	public void hideOption() {
		//do nothing
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Extras may be null when the screen was launched without any, so they are copied only
		// when present.
		Bundle bundle = getIntent().getExtras();
		// Buttons are matched by identity against the two stored fields; clicks from any other
		// view do nothing.
		if (v == buttonRegister) {

			intent = new Intent(this, RegisterFirstActivity.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			// Finishing here means pressing back on the register or login screen does not return
			// to this page.
			finish();
		} else if (v == buttonLogin) {

			intent = new Intent(this, LoginActivity.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 显示对话框，提示用户登录
	 */
	private void showDialog() {

		final DialogLogic.AlertBuilder builder = new DialogLogic.AlertBuilder(this);
		// An empty title leaves only the login message and a single OK button, which just
		// dismisses the dialog.
		builder.setTitle("");
		builder.setMessage(getResources().getString(R.string.please_login));
		builder.setButton(getResources().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, leaving GlobalStatus.location at its previous value.
			if (location != null) {
				GlobalStatus.location = location;

				CsUserGeo geo = new CsUserGeo();
				// The request is built from the current user's ID and session ID as they are at
				// the moment the location arrives.
				geo.setUserId(CurrentUser.getId());
				geo.setSid(CurrentUser.getSessionId());
				geo.setCity(location.getCity());
				geo.setCounty(location.getDistrict());
				geo.setProvince(location.getProvince());
				geo.setLat(location.getLatitude());
				geo.setLng(location.getLongitude());
				// Success and failure are only logged; a failed report is not retried and nothing
				// else is affected.
				UserService.geo(geo, new ServiceCallback<ScUserGeo>() {
					@Override
					public void onSuccess(ScUserGeo response) {
						Console.d(TAG, "ScUserGeo is " + response);
					}

					@Override
					public void onFail(String name, ProtocolException exception, String string) {
						Console.d(TAG, "geo fail, result is " + string);
					}
				});

			}
		}
	}
}
