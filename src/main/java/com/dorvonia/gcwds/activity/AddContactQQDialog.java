/*
 * Share sheet, run as an activity, that posts one link with a title, summary and cover image to
 * QQ, a WeChat chat or WeChat Moments. The link details arrive as intent extras. If the platform
 * extra names a target, sharing starts at once; otherwise the user picks a target by tapping.
 * WeChat shares first load the cover image asynchronously, falling back to a bundled drawable, and
 * then send through a lazily created WeChat API object. A shared flag ignores repeat taps, and the
 * sheet finishes when the user returns to it or when QQ reports completion.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class AddContactQQDialog extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "AddContactQQDialog";

	/**
	 * Intent extra keys read by processIntent; callers put the share details under these names.
	 */
	public static final String BUNDLE_TYPE = "type";
	public static final String BUNDLE_URL = "url";
	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_COVER_URL = "cover_url";
	public static final String BUNDLE_SUMMARY = "summary";
	public static final String BUNDLE_PLATFORM = "platform";

	/**
	 * Values accepted in the platform extra; any other value, or none, leaves the sheet waiting
	 * for a tap.
	 */
	public static final String PLATFORM_WEIXIN = "weixin";
	public static final String PLATFORM_MOMENTS = "moments";
	public static final String PLATFORM_QQ = "qq";

	private RelativeLayout dialog;
	private ImageView qq;
	private ImageView wechat;
	private ImageView wechat_moments;

	private String type;
	private String title;
	private String summary;
	private String cover_url;
	private String url;
	private String platform;

	private Tencent mTencent;
	private String appid = "YOUR_QQ_APP_ID";
	private IWXAPI wxApi;

	/**
	 * Set on the first share tap so that further taps do nothing; cleared again in onResume and
	 * when WeChat refuses the request.
	 */
	private boolean shared = false;

	/**
	 * On create activity.
	 * 
	 * @param savedInstanceState
	 *            Saved instance of current state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processIntent();
	}

	@Override
	protected void onResume() {
		// Each time the screen comes back to the front, a new share tap is allowed again.
		shared = false;
		super.onResume();
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_share);
	}

	@Override
	public void findViewById() {
		dialog = (RelativeLayout) findViewById(R.id.dialog);
		qq = (ImageView) findViewById(R.id.qq);
		wechat = (ImageView) findViewById(R.id.wechat);
		wechat_moments = (ImageView) findViewById(R.id.wechat_moments);
	}

	@Override
	public void setListener() {
		dialog.setOnClickListener(this);
		qq.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechat_moments.setOnClickListener(this);
	}

	/**
	 * url, title, cover_url and summary are required: if any of them is null or empty, the screen
	 * shows a toast and finishes without sharing. type and platform may be missing. For example,
	 * platform "qq" with all four values present calls shareToQQ straight from onCreate.
	 */
	private void processIntent() {

		Intent i = getIntent();
		url = i.getStringExtra(BUNDLE_URL);
		type = i.getStringExtra(BUNDLE_TYPE);
		title = i.getStringExtra(BUNDLE_TITLE);
		cover_url = i.getStringExtra(BUNDLE_COVER_URL);
		summary = i.getStringExtra(BUNDLE_SUMMARY);
		platform = i.getStringExtra(BUNDLE_PLATFORM);
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)
				|| TextUtils.isEmpty(cover_url) || TextUtils.isEmpty(summary)) {
			UserToast.show(this, getString(R.string.lack_of_param));
			finish();
			return;
		}

		if (PLATFORM_QQ.equals(platform)) {
			shareToQQ();
		} else if (PLATFORM_WEIXIN.equals(platform)) {
			shareToWechat();
		} else if (PLATFORM_MOMENTS.equals(platform)) {
			shareToMoments();
		}

	}

	/**
	 * Reports RESULT_CANCELED to the caller; used for the back key and for a tap on the backdrop.
	 */
	public void failFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void successFinish() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {

		failFinish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		// Any return after the activity was stopped, such as coming back from the share app,
		// closes the sheet instead of showing it again.
		finish();
		super.onRestart();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * On button click event handler.
	 * 
	 * @param view
	 *            Clicked view
	 */
	@Override
	public void onClick(View view) {

		// A tap on the backdrop cancels the sheet; it matches none of the share icons below.
		if (view.equals(dialog)) {
			failFinish();
		}

		// Only the first icon tap is acted on until shared is cleared, and each platform tap also
		// logs its own analytics event.
		if (!shared) {
			shared = true;
			if (view.equals(qq)) {
				shareToQQ();
				MobclickAgent.onEvent(this, "share_qq");
			}

			if (view.equals(wechat)) {
				shareToWechat();
				MobclickAgent.onEvent(this, "share_weixin");
			}

			if (view.equals(wechat_moments)) {
				shareToMoments();
				MobclickAgent.onEvent(this, "share_moment");
			}

		}

	}

	/**
	 * Both load outcomes lead to shareToWinxin with the Timeline scene. Failure or cancellation
	 * substitutes the title bar logo drawable; cancellation does this by forwarding to
	 * onLoadingFailed with an UNKNOWN reason.
	 */
	private void shareToMoments() {
		ImageLoader.getInstance().loadImage(cover_url,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String uri, View view) {
					}

					@Override
					public void onLoadingFailed(String uri, View view,
							FailReason failReason) {
						Bitmap b = BitmapFactory.decodeResource(
								AddContactQQDialog.this.getResources(),
								R.drawable.ic_title_bar_logo);
						shareToWinxin(SendMessageToWX.Req.WXSceneTimeline, b);
					}

					@Override
					public void onLoadingComplete(String uri, View view,
							Bitmap bitmap) {
						shareToWinxin(SendMessageToWX.Req.WXSceneTimeline, bitmap);
					}

					@Override
					public void onLoadingCancelled(String uri, View view) {
						onLoadingFailed(
								uri,
								view,
								new FailReason(FailReason.FailType.UNKNOWN,
										null));
					}
				});
	}

	/**
	 * Same as shareToMoments, but it sends to the Session scene, which is a chat rather than the
	 * timeline.
	 */
	private void shareToWechat() {
		ImageLoader.getInstance().loadImage(cover_url,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String uri, View view) {
					}

					@Override
					public void onLoadingFailed(String uri, View view,
							FailReason failReason) {
						Bitmap b = BitmapFactory.decodeResource(
								AddContactQQDialog.this.getResources(),
								R.drawable.ic_title_bar_logo);
						shareToWinxin(SendMessageToWX.Req.WXSceneSession, b);
					}

					@Override
					public void onLoadingComplete(String uri, View view,
							Bitmap bitmap) {
						shareToWinxin(SendMessageToWX.Req.WXSceneSession, bitmap);
					}

					@Override
					public void onLoadingCancelled(String uri, View view) {
						onLoadingFailed(
								uri,
								view,
								new FailReason(FailReason.FailType.UNKNOWN,
										null));
					}
				});

	}

	/**
	 * Wraps url as a webpage message with the title, summary and thumbnail, and stamps it with the
	 * current time in milliseconds as its transaction id.
	 */
	private void shareToWinxin(int scene, Bitmap bitmap) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.description = summary;
		msg.title = title;
		msg.mediaObject = webpage;
		msg.setThumbImage(bitmap);

		// 设置消息
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scene = scene;
		// The WeChat API object is created and registered once, on the first share, and reused
		// after that.
		if (wxApi == null) {
			wxApi = WXAPIFactory
					.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
		// When the request cannot be sent, a failure toast is shown and shared is cleared so that
		// another tap can retry.
		if (!wxApi.sendReq(req)) {
			UserToast.show(this, getString(R.string.share_fail));
			shared = false;
		}
	}

	/**
	 * Passes the link, title, cover URL, summary and app name in a bundle; here the cover is sent
	 * as a URL rather than loaded locally. The Tencent instance is created on first use.
	 * Completion finishes the sheet, an error only shows a toast and leaves the sheet open, and
	 * cancellation does nothing.
	 */
	private void shareToQQ() {
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("targetUrl", url);
		bundle.putString("title", title);
		bundle.putString("imageUrl", cover_url);
		bundle.putString("summary", summary);
		bundle.putString("appName",
				getString(R.string.app_name));
		if (mTencent == null) {
			mTencent = Tencent.createInstance(appid, this);
		}
		mTencent.shareToQQ(this, bundle, new IUiListener() {
			@Override
			public void onError(UiError error) {
				UserToast.show(AddContactQQDialog.this,
						getString(R.string.share_fail));
			}

			@Override
			public void onComplete(Object response) {
				finish();
			}

			@Override
			public void onCancel() {

			}
		});

	}

}
