package com.dorvonia.gcwds.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page link to WeChat, to a chat (shareToFriend) or to Moments (shareToTimeline).
 * The icon is downloaded first and sent as the thumbnail; without one, or when it fails to load,
 * the app icon is used.
 */
public class ShareWechatHelper {

	public static final String TAG = "ShareWechatHelper";

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/** WeChat wants a small thumbnail; the icon is scaled to this size in pixels. */
	private static final int THUMB_SIZE = 150;

	private Activity activity;
	private IWXAPI wxApi;

	private String title;
	private String summary;
	private String url;
	private String icon;

	public ShareWechatHelper(Activity activity) {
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

	/** 分享给微信好友 */
	public void shareToFriend() {
		share(SendMessageToWX.Req.WXSceneSession);
	}

	/** 分享到微信朋友圈 */
	public void shareToTimeline() {
		share(SendMessageToWX.Req.WXSceneTimeline);
	}

	// The request is built only once the picture has arrived, so no empty thumbnail is sent.
	private void share(final int scene) {
		if (TextUtils.isEmpty(icon)) {
			send(scene, null);
			return;
		}
		ImageLoader.getInstance().loadImage(icon, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				send(scene, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				send(scene, null);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				send(scene, null);
			}
		});
	}

	/**
	 * Sends the link with title, summary and thumbnail to the scene (WXSceneSession or
	 * WXSceneTimeline).
	 */
	private void send(int scene, Bitmap picture) {
		if (picture == null) {
			picture = BitmapFactory.decodeResource(activity.getResources(),
					activity.getApplicationInfo().icon);
		}

		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = summary;
		msg.mediaObject = webObj;
		if (picture != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;

		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(activity, APP_ID, true);
			wxApi.registerApp(APP_ID);
		}
		// sendReq opens WeChat and returns true; false when WeChat is missing or refuses.
		if (!wxApi.sendReq(req)) {
			Console.d(TAG, "wechat share failed, scene " + scene);
			UserToast.show(activity, "分享失败");
		}
	}
}
