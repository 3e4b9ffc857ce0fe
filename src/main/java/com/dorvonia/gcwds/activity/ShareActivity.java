/*
 * Takes a link, title, cover image address and summary from intent extras and shares them to QQ, a
 * WeChat chat or the WeChat timeline. If the platform extra names a target, the share starts as
 * soon as the extras are read; otherwise the user taps a target in the layout. WeChat shares first
 * load the cover through ImageLoader, fall back to a bundled logo when loading fails or is
 * cancelled, and then send a webpage message. QQ shares pass the cover address itself. The shared
 * flag ignores repeat taps until onResume clears it or WeChat refuses the request.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys read by processIntent; url, title, cover_url and summary must all be non-empty or
	 * the activity closes at once.
	 */
	public static final String BUNDLE_URL = "url";
	public static final String BUNDLE_TYPE = "type";
	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_COVER_URL = "cover_url";
	public static final String BUNDLE_SUMMARY = "summary";
	public static final String BUNDLE_PLATFORM = "platform";
	
	/**
	 * Values of the platform extra that start a share with no tap; null, empty or any other value
	 * leaves the choice to the user.
	 */
	public static final String PLATFORM_QQ = "qq";
	public static final String PLATFORM_WEIXIN = "weixin";
	public static final String PLATFORM_MOMENTS = "moments";
	
	private RelativeLayout dialog, rlShareToQQ, rlShareToWechart, rlShareToWechartMoments;
	
	// 分享相关信息
    private String url;
    private String type;
    private String title;
    private String cover_url;
    private String summary;
    private String platform;
    
    // qq相关
    private Tencent mTencent;
    /**
     * App id handed to Tencent.createInstance the first time shareToQQ runs.
     */
    private String mAppid = "YOUR_QQ_APP_ID";
    
    // 微信API
    private IWXAPI wxApi;
	
	/**
	 * Set by the first tap on a target so later taps do nothing; cleared in onResume and when
	 * WeChat's sendReq returns false, so the user can try again.
	 */
	private boolean shared = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processIntent();
	}
	
	@Override
	protected void onResume() {
		// Cleared on every resume, so the targets answer taps again after the user comes back from
		// the other app.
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
		rlShareToQQ = (RelativeLayout) findViewById(R.id.rl_share_to_qq);
		rlShareToWechart = (RelativeLayout) findViewById(R.id.rl_share_to_wechart);
		rlShareToWechartMoments = (RelativeLayout) findViewById(R.id.rl_share_to_wechart_moments);
	}

	@Override
	public void setListener() {
		dialog.setOnClickListener(this);
		rlShareToQQ.setOnClickListener(this);
		rlShareToWechart.setOnClickListener(this);
		rlShareToWechartMoments.setOnClickListener(this);
	}

	/**
	 * Runs after super.onCreate, so the fields are still null until this call returns.
	 */
	private void processIntent() {
		Intent data = getIntent();
		url = data.getStringExtra(BUNDLE_URL);
		type = data.getStringExtra(BUNDLE_TYPE);
		title = data.getStringExtra(BUNDLE_TITLE);
		cover_url = data.getStringExtra(BUNDLE_COVER_URL);
		summary = data.getStringExtra(BUNDLE_SUMMARY);
		platform = data.getStringExtra(BUNDLE_PLATFORM);
		// platform = "" 弹出分享图标界面
		// 传入参数为空，则不分享，返回取消分享的状态码
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(cover_url) || 
			TextUtils.isEmpty(summary)) {
			// No result is set here, so the caller gets Android's default RESULT_CANCELED.
			UserToast.show("缺少参数");
			finish();
			return;
		}
    	// The constant is the receiver of equals, so a null platform matches nothing and no call
    	// is made; shared is not set on this path.
    	if(PLATFORM_QQ.equals(platform)) {
    		shareToQQ();
    	} else if(PLATFORM_WEIXIN.equals(platform)) {
    		shareToWechat();
    	} else if(PLATFORM_MOMENTS.equals(platform)) {
    		shareToMoments();
    	}
	}
	
	// 分享失败
	public void failFinish() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.push_bottom_in_share, R.anim.push_bottom_out_share);
	}
	
	// 分享成功
	public void successFinish() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.push_bottom_in_share, R.anim.push_bottom_out_share);
	}
	
	@Override
	public void onBackPressed() {
		failFinish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Coming back from stopped, for example after the QQ or WeChat app had the foreground, closes
	 * this screen.
	 */
	@Override
	protected void onRestart() {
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

	@Override
	public void onClick(View v) {
		// The method does not return here, but the background matches none of the targets below,
		// so a tap on it only sets shared.
		if(v.equals(dialog)) {
			failFinish();
		}
		// The first tap wins; a second target tapped before the first finishes is ignored.
		if(!shared) {
			shared = true;
			if(v.equals(rlShareToQQ)) {
				shareToQQ();
				MobclickAgent.onEvent(ShareActivity.this, "share_qq");
			}
			if(v.equals(rlShareToWechart)) {
				shareToWechat();
				MobclickAgent.onEvent(ShareActivity.this, "share_weixin");
			}
			if(v.equals(rlShareToWechartMoments)) {
				shareToMoments();
				MobclickAgent.onEvent(ShareActivity.this, "share_moment");
			}
		}
	}
	
	// 注意请求体不能直接放在分享类中，否则图片还未下载到，就开始发送空图片
	// 分享到微信朋友圈
	private void shareToMoments() {
		// loadImage is asynchronous, so the WeChat message is built only in the callbacks, once a
		// thumbnail bitmap exists.
		ImageLoader.getInstance().loadImage(cover_url, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				shareToWinxin(SendMessageToWX.Req.WXSceneTimeline, 
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_title_bar_logo));
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				shareToWinxin(SendMessageToWX.Req.WXSceneTimeline, 
						loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// Cancelling goes through the failure path so the logo still gets sent as the
				// thumbnail.
				onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.UNKNOWN, null));
			}
		});
	}
	
	// 分享到微信好友
	private void shareToWechat() {
		// Same flow as shareToMoments, but it targets a single chat through WXSceneSession.
		ImageLoader.getInstance().loadImage(cover_url, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				shareToWinxin(SendMessageToWX.Req.WXSceneSession, 
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_title_bar_logo));
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				shareToWinxin(SendMessageToWX.Req.WXSceneSession, 
						loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.UNKNOWN, null));
			}
		});
	}
	
	/**
	 * Wraps url, title and summary in a webpage message with the bitmap as thumbnail, sent to the
	 * given scene.
	 */
	private void shareToWinxin(int scene, Bitmap bitmap) {
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = url;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.description = summary;
		msg.title = title;
		msg.mediaObject = webObj;
		msg.setThumbImage(bitmap);
		
		// 将分享内容包装成一个sendmessagetowx.Req对象
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The current time in milliseconds serves as the transaction id for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		// 分享到对话(或朋友圈)
		req.scene = scene;
		
		// The API object is made and registered only once and reused for later shares in this
		// activity.
		if(wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
		// 调用sendReq方法
		// sendReq();会跳转到微信，返回true，微信没下载或出错返回false
		if(!wxApi.sendReq(req)) {
			UserToast.show("分享失败");
			// Clearing the flag lets the user tap a target again after the failure toast.
			shared = false;
		}
	}
	
	/**
	 * The QQ SDK gets the cover address, not a bitmap, so no image is loaded here first.
	 */
	private void shareToQQ() {
		Bundle bundle = new Bundle();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, cover_url);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        // Made lazily once and reused for later QQ shares.
        if(mTencent == null) {
        	mTencent = Tencent.createInstance(mAppid, this);
        }
        mTencent.shareToQQ(this, bundle, new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				UserToast.show("分享失败");
			}

			@Override
			public void onComplete(Object arg0) {
				// A finished share closes the screen without setting a result; cancelling keeps it
				// open.
				finish();
			}

			@Override
			public void onCancel() {
				
			}
		});
	}
}
