/*
 * Hosts a single in-app web page and lets its script drive the native screen through a JavaScript
 * bridge. onCreate reads the target URL from the intent, configures the WebView, attaches the page
 * and chrome clients and the bridge, then loads the URL through the server's redirect endpoint.
 * Page script calls back into the public methods here to set the title, progress bar, right-hand
 * option button and full-screen mode, and callback() sends results back by running a JavaScript
 * snippet. Activity results from payment, contact selection and bridge-owned requests arrive in
 * onActivityResult. Forwarding sends one chat text message per chosen contact and reports one
 * toast after every send has finished.
 */
package com.dorvonia.gcwds.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.component.CustomWebChromeClient;
import com.dorvonia.gcwds.component.CustomWebViewClient;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.js.JsBridge;
import com.dorvonia.gcwds.manager.MenuManager;
import com.dorvonia.gcwds.manager.NotifyManager;
import com.dorvonia.gcwds.util.StringUtil;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	private static final String TAG = "WebViewActivity";
	public static final String BUNDLE_URL = "bundle_url";
	public static final String BUNDLE_USER_ID = "bundle_user_Id";
	/**
	 * Both forward codes end in the same forward branch of onActivityResult; code 1 reads the
	 * bridge's ON_FORWARD event param, code 2 its CALL_FORWARD_PARAM call param.
	 */
	public static final int REQUEST_CODE_FORWARD = 1;
	public static final int REQUEST_CODE_FORWARD2 = 2;
	public static final int REQUEST_CODE_WECHAT_PAY = 30;
	public static final int REQUEST_CODE_ALI_PAY = 31;
	
	public static final int REQUEST_CODE_DYNAMIC = 12;
	
	private String url;
	
	private SecondaryTitleBarView titleBar;
	private ProgressBar progressBar;
	
	private WebView webView;
	private FrameLayout rootView;
	private ImageView ivClose;
	private CustomWebViewClient webViewClient;
	private CustomWebChromeClient chromeClient;
	private JsBridge jsBridge;
	private boolean enabledApi = false;
	/**
	 * When true, the delayed menu restore in showOptionDelay() is skipped; reset() clears it
	 * again.
	 */
	private boolean isOptionDirty = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		processIntent();
		// processIntent() has already called finish() for an empty URL, so setup stops here and
		// the clients and bridge stay unassigned.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// webView is assigned only in findViewById(), which this class never calls itself, so it
		// must already have run when setupWebView() is reached.
		setupWebView();
		webViewClient = new CustomWebViewClient(this);
		webView.setWebViewClient(webViewClient);

		chromeClient = new CustomWebChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		
		jsBridge = new JsBridge(this);
		// Page script reaches the bridge object as window.JsBridge.
		webView.addJavascriptInterface(jsBridge, "JsBridge");

		// debug tencent webview
		if (url.equals("dorvonia://debugtbs")) {
			// This one special URL opens the web library's debug view instead of loading a page.
			webView.showDebugView("http://debugtbs.cc");
		} else {
			load(url);
		}
		NotifyManager.getInstance().reset();
	}
	
	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_browser);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		webView = (WebView) findViewById(R.id.webView);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		progressBar = (ProgressBar)findViewById(R.id.pb_load);
		progressBar.setMax(100);
		rootView = (FrameLayout) findViewById(R.id.rootview);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
		
		ivClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
	}
	
	public SecondaryTitleBarView getTitleBar() {
		return titleBar;
	}

	public WebView getWebView() {
		return webView;
	}

	/** The default option, the menu, as showOption(JSONObject) shows it for an empty action. */
	public void showOption() {
		showOption(new JSONObject());
	}

	public void setOptionDirty(boolean isDirty) {
		this.isOptionDirty = isDirty;
	}

	/**
	 * Sets the url field that onCreate checks next; opening from a chat user id also resets that
	 * conversation's unread count, and any exception from the chat calls is only logged, so the
	 * page still opens.
	 */
	private void processIntent() {
		url = getIntent().getStringExtra(BUNDLE_URL);
		Console.d(TAG, "url is " + url);
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			String userId = getIntent().getStringExtra(BUNDLE_USER_ID);
			Console.d(TAG, "user id is " + userId);
			if (!TextUtils.isEmpty(userId)) {
				try {
					EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
					conversation.resetUnreadMsgCount();	
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebView() {

		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Both the app cache and the database storage use the same Constant.PATH_CACHE directory.
		webSettings.setAppCachePath(Constant.PATH_CACHE);
		webSettings.setDatabasePath(Constant.PATH_CACHE);
		webSettings.setAppCacheEnabled(true);
		
		// zoom
		webSettings.setBuiltInZoomControls(false);
		
		// Javascript
		webSettings.setJavaScriptEnabled(true);
		
		// DOM Storage
		webSettings.setDomStorageEnabled(true);
	
		// The app's agent string is put in front of the engine default, giving "<app agent>
		// <default agent>", so the server can recognise the app while still seeing the normal
		// browser agent.
		webSettings.setUserAgentString(SystemHelper.getUserAgent() + " " + webSettings.getUserAgentString());
	
	}

	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void setProgressBar(int i) {
		progressBar.setProgress(i);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * The failed URL goes, encoded, into the fragment of the local refresh page, where that page
	 * can read it back.
	 */
	public void showCanReopenError(String url) {
		webView.loadUrl("file:///android_asset/refresh.html#" + StringUtil.toURLEncoded(url));
	}

	public void showCannotReopenError() {
		webView.loadUrl("file:///android_asset/error.html");
	}
	
	public void load(String url) {
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			String encodedUrl = url;
			if (!url.startsWith("file://")) {
				encodedUrl = System.getProperty("gcwds.server", "http://pc.webapp.example") + "/redirect?url=" + StringUtil.toURLEncoded(url);
			}
			Console.d(TAG, "encoded url is " + encodedUrl);
			final String pageUrl = encodedUrl;
			// Posting through runOnUiThread lets bridge code on other threads call load().
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					webView.loadUrl(pageUrl);
				}
			});
		}
	}
	
	@Override
	public void setTitle(final CharSequence title) {
		// Only the title-bar update is posted to the UI thread; super.setTitle still runs on the
		// calling thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				titleBar.setLeftText(title.toString());				
			}
		});
		super.setTitle(title);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A configuration change with an undefined orientation is ignored completely, so the base
		// class never sees it.
		if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) {
			super.onConfigurationChanged(newConfig);
		}
	}
	
	public void hideOption() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				titleBar.hideRightImage();				
			}
		});
	}
	
	/**
	 * Picks the right-hand title-bar button from obj's "action": empty or "option" shows the menu,
	 * "timeline" opens the publish screen, "url" opens "param" in a new instance of this activity.
	 * Any other action leaves the current button unchanged. Missing keys read as empty strings
	 * through optString.
	 */
	public void showOption(JSONObject obj) {
		try {
			final String action = obj.optString("action");
			final String param = obj.optString("param");
			Console.d(TAG, "action is " + action + ", param is " + param);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (TextUtils.isEmpty(action) || "option".equals(action)) {
						titleBar.setRightImage(R.drawable.ic_title_bar_menu);
						titleBar.setRightImageListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MenuManager.getInstance(WebViewActivity.this).showWebViewMenu(v, new WebViewMenuListener());
							}
						});
					} else if ("timeline".equals(action)) {
						titleBar.setRightImage(R.drawable.ic_title_bar_camera);
						titleBar.setRightImageListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(WebViewActivity.this, DynamicPublishActivity.class);
								startActivityForResult(intent, REQUEST_CODE_DYNAMIC);
							}
						});
					} else if ("url".equals(action)) {
						titleBar.setRightImage(R.drawable.ic_title_bar_red_add);
						titleBar.setRightImageListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Console.d(TAG, "load url is " + param);
								Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
								intent.putExtra(BUNDLE_URL, param);
								startActivity(intent);
							}
						});						
					}
				}
			});
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	/**
	 * After one second, puts the menu button back unless page script has marked the option dirty
	 * in the meantime, so a button set by the page within that second is not overwritten.
	 */
	public void showOptionDelay() {
		webView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isOptionDirty) {
					titleBar.setRightImage(R.drawable.ic_title_bar_menu);
					titleBar.setRightImageListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MenuManager.getInstance(WebViewActivity.this).showWebViewMenu(v, new WebViewMenuListener());
						}
					});
				}
			}
		}, 1000);
	}
	
	/**
	 * Calls a page function named by a dotted path with two string arguments, the error JSON and
	 * the result JSON. The snippet walks window segment by segment: for "app.pay.done" it ends
	 * with t = window.app.pay and f = window.app.pay.done, then calls f with t as this. If any
	 * segment is missing or f is not a function, nothing is called.
	 */
	public void callback(final String callback, final JSONObject error, final JSONObject result) {
		Console.d(TAG, "callback, error: " + (error == null ? "" : error.toString()) + ", result: " + (result == null ? "" : result.toString()));
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String resultStr = result == null ? "" : result.toString();
				if (!TextUtils.isEmpty(resultStr)) {
					try {
						resultStr = toJsStringContent(resultStr);
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
					
				}
				// webView is nulled in onDestroy, so a result posted after the screen is gone is
				// dropped here.
				if (webView != null) {
					// A null or empty error object is sent as the literal text "{}"; a null result
					// is sent as an empty string.
					String errorStr = (error == null || error.length() == 0 ? "{}" : toJsStringContent(error.toString()));
					String callbackStr = toJsStringContent(callback == null ? "" : callback);
					webView.loadUrl("javascript:(function(){var n='" + callbackStr + "'.split('.'),t=window,f=window;"
							+ "for(var i=0;i<n.length&&f;i++){t=f;f=f[n[i]];}"
							+ "if(typeof f==='function'){f.call(t,'" + errorStr + "', '"
							+ (TextUtils.isEmpty(resultStr) ? "" : resultStr) + "');}})();");
				}	
			}
		});

	}

	/**
	 * Escapes text for a single-quoted JavaScript string inside a javascript: URL. For example,
	 * {"a":"it's"} becomes {\x22a\x22:\x22it\'s\x22}. Percent signs become \x25 so URL decoding of
	 * the javascript: URL does not alter the content, "<" becomes \x3c, and U+2028 and U+2029 are
	 * escaped because they end a line in older JavaScript.
	 */
	private static String toJsStringContent(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\x22"); break;
			case '%': sb.append("\\x25"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3c"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Clears the bridge state and the dirty flag together, so a later showOptionDelay() restores
	 * the menu again.
	 */
	public void reset() {
		jsBridge.reset();
		isOptionDirty = false;
	}

	@Override
	public void onBackPressed() {
		// Back navigation follows the history kept by the page client and closes the screen only
		// when that client reports nothing to go back to.
		if (webViewClient.canGoBack()) {
			webViewClient.goBack(webView);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is detached from its parent and emptied before destroy() is called on
			// it.
			rootView.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes from 100 upwards belong to the JS bridge
		if (requestCode >= 100) {
			jsBridge.onActivityResult(requestCode, resultCode, data);
		} 
		
		// Pay results are passed to the page function named by the returned callback extra, with a
		// null error; putOpt leaves out keys whose value is null.
		if (REQUEST_CODE_WECHAT_PAY == requestCode || REQUEST_CODE_ALI_PAY == requestCode) {
			String payStatus = data.getStringExtra("key_pay_status");
			String payCallback = data.getStringExtra("key_pay_callback");
			String payment = data.getStringExtra("key_payment");
			String orderNo = data.getStringExtra("key_pay_order_no");
			
			JSONObject result = new JSONObject();
			try {
				result.putOpt("status", payStatus);
				result.putOpt("order_no", orderNo);
				result.putOpt("payment", payment);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
			Console.d(TAG, "pay result is " + result);
			callback(payCallback, null, result);			
		} else if (requestCode == REQUEST_CODE_FORWARD || requestCode == REQUEST_CODE_FORWARD2) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> values = data.getStringArrayListExtra("values");
				// A cancelled or empty selection shows a "nobody" toast instead of sending
				// anything.
				if (values != null && values.size() >= 1) {
					showProgress("正在转发给 " + values.size() + "位好友");
					JSONObject obj = null;
					if (requestCode == REQUEST_CODE_FORWARD) {
						obj = jsBridge.getEventParam(JsBridge.ON_FORWARD);
					} else {
						obj = jsBridge.getCallParam(JsBridge.CALL_FORWARD_PARAM);
					}
					
					if (obj == null) {
						obj = new JSONObject();
					}
					// The event or call params are filled in with page defaults before any message
					// is built, so every message gets a title, type, summary, cover and link.
					fixForwardParams(obj);
					final int total = values.size();
					// Shared by every send callback: slot 0 counts finished sends and slot 1
					// counts failed ones.
					final int[] counts = new int[2];
					
					for (int i = 0; i < values.size(); i++) {
						String yourId = values.get(i);
						EMConversation conversation = EMChatManager.getInstance().getConversation(yourId);
						EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
						// Group ids are sent as group chat messages; every other id stays a single
						// chat.
						if (Utils.isGroupId(yourId)) {
							message.setChatType(EMMessage.ChatType.GroupChat);
						}
						// The plain text body is "title url", so a client that ignores the
						// attributes still shows the link.
						TextMessageBody textBody = new TextMessageBody(obj.optString("title") + " " + obj.optString("url"));
						message.addBody(textBody);
						// Type "url", the default set by fixForwardParams, is sent as a shared
						// article; any other type is sent as a shared video.
						if (obj.optString("type").equals("url")) {
							message.setAttribute("action", "share.article");									
						} else {
							message.setAttribute("action", "share.video");
						}
						message.setAttribute("title", obj.optString("title"));
						message.setAttribute("url", obj.optString("url"));
						message.setAttribute("image", obj.optString("cover_url"));
						message.setAttribute("summary", obj.optString("summary"));
						message.setReceipt(yourId);
						conversation.addMessage(message);
						EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
							
							@Override
							public void onSuccess() {
								finishForward(counts, total, false);
							}

							@Override
							public void onProgress(int arg0, String arg1) {
							}

							@Override
							public void onError(int arg0, String arg1) {
								finishForward(counts, total, true);
							}
						});
					}
					
				} else {
					UserToast.show("没有转发给任何人");
				}
			} else {
				UserToast.show("没有转发给任何人");
			}	
		} 
	}

	/**
	 * Only fills keys that are missing or empty, so values supplied by the page win. Title comes
	 * from the page, type defaults to "url", summary and url both default to the current page URL,
	 * and the cover defaults to an icon on the configured server.
	 */
	private void fixForwardParams(JSONObject params) {
		try {
			if (TextUtils.isEmpty(params.optString("title"))) {
				params.put("title", webView.getTitle());
			}
			if (TextUtils.isEmpty(params.optString("type"))) {
				params.put("type", "url");
			}
			if (TextUtils.isEmpty(params.optString("summary"))) {
				params.put("summary", webView.getUrl());
			}
			if (TextUtils.isEmpty(params.optString("cover_url"))) {
				params.put("cover_url", System.getProperty("gcwds.server", "http://pc.webapp.example") + "/images/icon_link.png");
			}
			if (TextUtils.isEmpty(params.optString("url"))) {
				params.put("url", webView.getUrl());
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}

	}

	/**
	 * Counting is posted to the UI thread, so callbacks from the chat library update the shared
	 * counters one at a time. With total 3 and one error, the third call sees counts {3, 1} and
	 * shows the failure toast; one failure is enough for the failure message.
	 */
	private void finishForward(final int[] counts, final int total, final boolean failed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				counts[0]++;
				if (failed) {
					counts[1]++;
				}
				if (counts[0] == total) {
					hideProgress();
					UserToast.show(counts[1] == 0 ? "发送成功" : "发送失败");
				}
			}
		});
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public boolean isEnabledApi() {
		return enabledApi;
	}

	public void setEnabledApi(boolean enabledApi) {
		this.enabledApi = enabledApi;
	}
	
	/**
	 * Handles every item of the web menu and then always hides the menu, even for an unknown view
	 * id.
	 */
	class WebViewMenuListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_refresh:
				webView.reload();				
				break;

			case R.id.layout_share:
				// Page-supplied share params win; without them the share screen gets defaults
				// built from the current page.
				JSONObject obj = jsBridge.getEventParam(JsBridge.ON_SHARE);
				if (obj == null) {
					obj = createShareParams();
				}
				
				Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
				intent.putExtra("title", obj.optString("title"));
				intent.putExtra("summary", obj.optString("summary"));
				intent.putExtra("cover_url", obj.optString("cover_url"));
				intent.putExtra("url", obj.optString("url"));
				startActivity(intent);
				break;
				
			case R.id.layout_forward:
				Intent forwardIntent = new Intent(WebViewActivity.this, SelectRecentContactsActivity.class);
				
				int max = 1;
				JSONObject forwardObj = jsBridge.getEventParam(JsBridge.ON_FORWARD);
				// The selection limit is 1 unless the page's forward params give a max of at least
				// 1: a max of 5 gives 5, while a max of 0 or no max gives 1.
				if (forwardObj != null && forwardObj.optInt("max", 0) >= 1) {
					max = forwardObj.optInt("max", 1);
				}
				
				forwardIntent.putExtra("filter", SelectRecentContactsActivity.FILTER_FRIEND | SelectRecentContactsActivity.FILTER_GROUP);
				forwardIntent.putExtra("max_count", max);
				forwardIntent.putExtra("title", "转发消息");
				forwardIntent.putExtra("confirm_message", "确认转发给：");
				startActivityForResult(forwardIntent, REQUEST_CODE_FORWARD);
				
				MobclickAgent.onEvent(WebViewActivity.this, "menu_forward");
				break;
				
			case R.id.layout_open_in_browser:
				// Exceptions from parsing or starting the viewer, such as when no app handles the
				// URL, are only logged.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				MobclickAgent.onEvent(WebViewActivity.this, "menu_open_in_browser");
				break;
				
			case R.id.layout_copy:
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(webView.getUrl());
				UserToast.show(R.string.copied_url);
				MobclickAgent.onEvent(WebViewActivity.this, "menu_copy_url");
				break;
				
			default:
				break;
			}
			MenuManager.getInstance(WebViewActivity.this).hideMenu();			
		}	
	}
	
	/**
	 * Builds default share params from the current page. The cover is a logo on the "gcwds.server"
	 * host, whose built-in default here differs from the one used in load() and fixForwardParams.
	 */
	public JSONObject createShareParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("title", webView.getTitle());
			obj.putOpt("cover_url", System.getProperty("gcwds.server", "http://www.webapp.example") + "/system/template/front/webapp/media/images/logo.jpg");
			obj.putOpt("summary", webView.getUrl());
			obj.putOpt("url", webView.getUrl());
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return obj;
	}
		
	/**
	 * 0 leaves full screen, showing the title bar and hiding the floating close button; any other
	 * value enters full screen and swaps the two. FLAG_FULLSCREEN is set or cleared on a copy of
	 * the window attributes that is then written back, while FLAG_LAYOUT_NO_LIMITS is added or
	 * cleared directly.
	 */
	public void setFullScreen(int fullScreen) {
		if (fullScreen == 0) {
			android.view.WindowManager.LayoutParams attrs = WebViewActivity.this.getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			WebViewActivity.this.getWindow().setAttributes(attrs);
			WebViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			titleBar.setVisibility(View.VISIBLE);
			ivClose.setVisibility(View.GONE);
		} else {
			android.view.WindowManager.LayoutParams attrs = WebViewActivity.this.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			WebViewActivity.this.getWindow().setAttributes(attrs);
			WebViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			titleBar.setVisibility(View.GONE);
			ivClose.setVisibility(View.VISIBLE);
		}
			
	}

}
