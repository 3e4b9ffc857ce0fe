package com.dorvonia.gcwds.share;

import android.app.Activity;
import android.os.Bundle;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.widget.UserToast;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares a web page link through QQ, to a friend (shareToFriend) or to QZone (shareToZone). QQ
 * loads the icon from its URL itself.
 */
public class ShareQQHelper {

	public static final String TAG = "ShareQQHelper";

	private static final String APP_ID = "YOUR_QQ_APP_ID";

	/** QQ share extra: flags for the share page. */
	private static final String KEY_EXT_INT = "cflag";

	/** Flag that opens the QZone share page at once instead of the friend picker. */
	private static final int FLAG_QZONE_AUTO_OPEN = 1;

	private Activity activity;
	private Tencent tencent;

	private String title;
	private String summary;
	private String url;
	private String icon;

	public ShareQQHelper(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * URL of the picture shown with the link.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** 分享给QQ好友 */
	public void shareToFriend() {
		share(createParams());
	}

	/** 分享到QQ空间 */
	public void shareToZone() {
		Bundle params = createParams();
		params.putInt(KEY_EXT_INT, FLAG_QZONE_AUTO_OPEN);
		share(params);
	}

	private Bundle createParams() {
		Bundle bundle = new Bundle();
		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, icon);
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
		return bundle;
	}

	private void share(Bundle params) {
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID, activity);
		}
		tencent.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onError(UiError error) {
				Console.d(TAG, "qq share failed");
				UserToast.show(activity, "分享失败");
			}

			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
