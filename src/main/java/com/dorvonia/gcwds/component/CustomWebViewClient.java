package com.dorvonia.gcwds.component;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorvonia.gcwds.activity.WebViewActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.LinkedList;

/**
 * 网页界面的WebViewClient：显示加载进度，出错时显示错误页，只对本应用自己的网页打开JsBridge，
 * 并记录打开过的网页供返回键使用(跳转页和错误页不记)
 */
public class CustomWebViewClient extends WebViewClient {
	private static final String ASSET_PAGE = "file:///android_asset/";

	private final WebViewActivity activity;
	/** 打开过的网页，最后一个为当前网页 */
	private final LinkedList<String> history = new LinkedList<String>();

	public CustomWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * 本应用自己的网页：本地页面，以及应用服务器上的页面(设置了gcwds.server时为它的主机，否则为应用的example域名)
	 */
	static boolean isOwnPage(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith(ASSET_PAGE)) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		String server = System.getProperty("gcwds.server");
		if (server != null && host.equals(Uri.parse(server).getHost())) {
			return true;
		}
		return host.equals("example") || host.endsWith(".example");
	}

	/** 跳转页(/redirect)和错误页不算打开过的网页 */
	private static boolean isHistoryPage(String url) {
		if (url == null || url.startsWith(ASSET_PAGE)) {
			return false;
		}
		return !"/redirect".equals(Uri.parse(url).getPath());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.reset();
		activity.setEnabledApi(isOwnPage(url));
		activity.showProgressBar();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.hideProgressBar();
		if (isHistoryPage(url) && (history.isEmpty() || !history.getLast().equals(url))) {
			history.add(url);
		}
		// 网页1秒内没有自己设置右上角按钮时显示菜单按钮
		activity.showOptionDelay();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.hideProgressBar();
		if (failingUrl != null && (failingUrl.startsWith("http://") || failingUrl.startsWith("https://"))) {
			activity.showCanReopenError(failingUrl);
		} else {
			activity.showCannotReopenError();
		}
	}

	/** 是否有上一个网页 */
	public boolean canGoBack() {
		return history.size() > 1;
	}

	/** 重新打开上一个网页 */
	public void goBack(WebView view) {
		if (canGoBack()) {
			history.removeLast();
			activity.load(history.removeLast());
		}
	}
}
