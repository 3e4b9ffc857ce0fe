/*
 * Extends the web view screen with a right title bar button whose icon and action depend on the
 * bundle_user_Id extra. An empty ID or "530" opens the activity-creation page in a new
 * WebViewActivity, "901" opens InterestPublishActivity with the category ID, and "578" opens
 * DynamicPublishActivity; any other ID leaves the button unset. Each button shows a "new" icon
 * until the first tap, tracked by a boolean shared preference that the tap clears. Publishing
 * screens are started for a result, and a RESULT_OK reply to REQUEST_CODE_DYNAMIC reloads the
 * page.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * WebView高级版
 * <p>
 * 根据兴趣id在右上角显示发布按钮（发布活动或发表心情）
 */
public class WebViewActivity24 extends WebViewActivity {
	public static final String TAG = "WebViewActivity24";

	public static final String BUNDLE_CATEGORY_ID       = "bundle_category_id";

	/**
	 * Request code for both mood-publishing screens; onActivityResult matches it to decide whether
	 * to reload.
	 */
	public static final int    REQUEST_CODE_DYNAMIC     = 12;

	/**
	 * 右上角功能按钮是否显示引导图标
	 */
	public static final String SHARED_KEY_DYNAMIC_GUIDE = "key_dynamic_guide";

	/**
	 * Both the empty-ID branch and the "530" branch use this key, so tapping either button clears
	 * the guide icon for both. SHARED_KEY_DYNAMIC_GUIDE is likewise shared by "901" and "578".
	 */
	public static final String SHARED_KEY_NEARBY_GUIDE  = "key_nearby_guide";

	private SecondaryTitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar comes from the parent class, so it is fetched only after super.onCreate.
		titleBar = getTitleBar();

		//兴趣id,判断是哪个兴趣
		String userId = getIntent().getStringExtra("bundle_user_Id");
		Console.d(TAG, "user id is " + userId);

		//如果没有传递任何信息，默认的是活动发布
		if (TextUtils.isEmpty(userId)) {
			// Defaults to true, so the highlighted icon shows until a preference value has been
			// written.
			boolean showGuide = SharedPreferencesHelper.getBoolean(SHARED_KEY_NEARBY_GUIDE, true);
			titleBar.setRightImage(showGuide ? R.drawable.ic_top_add_for_activity_new : R.drawable.ic_top_add_for_activity);
			titleBar.setRightImageListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The preference is cleared before navigating, and the icon is swapped at once
					// so the change shows without recreating the screen.
					SharedPreferencesHelper.setBoolean(SHARED_KEY_NEARBY_GUIDE, false);

					titleBar.setRightImage(R.drawable.ic_top_add_for_activity);
					MobclickAgent.onEvent(WebViewActivity24.this, "publish_activity");
					Intent intent = new Intent(WebViewActivity24.this, WebViewActivity.class);
					// The current time in milliseconds is appended as the query string, so each
					// opened URL is distinct.
					intent.putExtra("bundle_url", System.getProperty("gcwds.server", "http://portal.example") + "/pages/activity/create?" + System.currentTimeMillis());
					startActivity(intent);
				}
			});
		}
		//发表心情（兴趣发布页）
		else if ("901".equals(userId)) {
			// Defaults to 0 when the launching intent carries no category ID; it is final so the
			// click listener can capture it.
			final int categoryId = getIntent().getIntExtra(BUNDLE_CATEGORY_ID, 0);
			boolean showGuide = SharedPreferencesHelper.getBoolean(SHARED_KEY_DYNAMIC_GUIDE, true);
			if (showGuide) {
				titleBar.setRightImage(R.drawable.ic_photo_new);
			} else {
				titleBar.setRightImage(R.drawable.ic_photo);
			}

			titleBar.setRightImageListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SharedPreferencesHelper.setBoolean(SHARED_KEY_DYNAMIC_GUIDE, false);

					titleBar.setRightImage(R.drawable.ic_photo);

					MobclickAgent.onEvent(WebViewActivity24.this, "publish_mood");
					Intent intent = new Intent(WebViewActivity24.this, InterestPublishActivity.class);
					intent.putExtra(BUNDLE_CATEGORY_ID, categoryId);
					// Started for a result so that a successful publish reloads this page through
					// onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_DYNAMIC);
				}
			});
		}
		//发表心情（动态发布页）
		else if ("578".equals(userId)) {
			boolean showGuide = SharedPreferencesHelper.getBoolean(SHARED_KEY_DYNAMIC_GUIDE, true);
			if (showGuide) {
				titleBar.setRightImage(R.drawable.ic_photo_new);
			} else {
				titleBar.setRightImage(R.drawable.ic_photo);
			}

			titleBar.setRightImageListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SharedPreferencesHelper.setBoolean(SHARED_KEY_DYNAMIC_GUIDE, false);

					titleBar.setRightImage(R.drawable.ic_photo);

					MobclickAgent.onEvent(WebViewActivity24.this, "publish_mood");
					Intent intent = new Intent(WebViewActivity24.this, DynamicPublishActivity.class);
					startActivityForResult(intent, REQUEST_CODE_DYNAMIC);
				}
			});
		}
		//活动
		else if ("530".equals(userId)) {
			boolean showGuide = SharedPreferencesHelper.getBoolean(SHARED_KEY_NEARBY_GUIDE, true);
			if (showGuide) {
				titleBar.setRightImage(R.drawable.ic_top_add_for_activity_new);
			} else {
				titleBar.setRightImage(R.drawable.ic_top_add_for_activity);
			}

			titleBar.setRightImageListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SharedPreferencesHelper.setBoolean(SHARED_KEY_NEARBY_GUIDE, false);

					titleBar.setRightImage(R.drawable.ic_top_add_for_activity);

					MobclickAgent.onEvent(WebViewActivity24.this, "publish_activity");
					Intent intent = new Intent(WebViewActivity24.this, WebViewActivity.class);
					intent.putExtra("bundle_url", System.getProperty("gcwds.server", "http://portal.example") + "/pages/activity/create?" + System.currentTimeMillis());
					startActivity(intent);

				}
			});
		}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed publishes leave the page as it is; only RESULT_OK with the dynamic
		// request code triggers a reload.
		if (RESULT_OK == resultCode) {
			if (REQUEST_CODE_DYNAMIC == requestCode) {
				getWebView().reload();
			}
		}
	}
}
