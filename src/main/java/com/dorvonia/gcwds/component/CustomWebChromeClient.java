package com.dorvonia.gcwds.component;

import android.text.TextUtils;

import com.dorvonia.gcwds.activity.WebViewActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页界面的WebChromeClient：更新加载进度条，并以网页标题作为界面标题
 */
public class CustomWebChromeClient extends WebChromeClient {
	private final WebViewActivity activity;

	public CustomWebChromeClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress < 100) {
			activity.showProgressBar();
			activity.setProgressBar(newProgress);
		} else {
			activity.hideProgressBar();
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (!TextUtils.isEmpty(title)) {
			activity.setTitle(title);
		}
	}
}
