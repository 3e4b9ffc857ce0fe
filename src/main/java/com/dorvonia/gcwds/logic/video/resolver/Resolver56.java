/*
 * Resolves a video's real download URL in two stages. resolve() first asks the video service for a
 * list of resolve servers, signing the request with the current time; each() then tries those
 * servers one after another through resolveURL() until one answers with success. A successful
 * answer writes the URL, the duration if one is given, and a local path onto the VideoTask before
 * the listener is told. urls and index are instance fields shared by every callback of a resolve.
 */
package com.dorvonia.gcwds.logic.video.resolver;

import android.text.TextUtils;
import android.util.Log;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.logic.video.TaskResolverInterface;
import com.dorvonia.gcwds.logic.video.VideoTask;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.dorvonia.lib.http.HttpStringCallback;
import com.dorvonia.lib.http.HttpUtil;
import com.dorvonia.protocol.message.CsVideoServer;
import com.dorvonia.protocol.message.ScVideoResolve;
import com.dorvonia.protocol.message.ScVideoServer;
import com.dorvonia.protocol.service.VideoService;
import com.dorvonia.protocol.utils.NameValue;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class Resolver56 implements TaskResolverInterface {

	private static final String TAG = "Resolver56";
	
	private ArrayList<String> urls = new ArrayList<String>();
	private int index = 0;
	
	@Override
	public void resolve(final VideoTask task, final CompleteListener listener) {
		// Seconds since the epoch; the key is its last five characters and the sign is the MD5 of
		// the timestamp plus a fixed suffix, e.g. "1234567890" gives key "67890".
		String systemTime = String.valueOf(System.currentTimeMillis() / 1000);
		String md5SystemTime = EncryptionUtil.getMD5Str(systemTime +"key");
		CsVideoServer in = new CsVideoServer();
		in.setUserId(CurrentUser.getId());
		in.setSid(CurrentUser.getSessionId());
		in.setKey(systemTime.substring(systemTime.length() - 5, systemTime.length()));
		in.setSign(md5SystemTime);
		VideoService.server(in, new ServiceCallback<ScVideoServer>() {
			@Override
			public void onSuccess(ScVideoServer obj) {
				// Each server response replaces the list and restarts at the first entry; an empty
				// list fails immediately.
				index = 0;
				urls = obj.url;
				if (urls.size() > 0)
					each(task, listener);
				else
					listener.onFail("no server to be used");
			}
			
			@Override
			public void onFail(String url, ProtocolException e, String result) {
				listener.onFail(e.getMessage());
			}
		});
	}
	
	public void each(final VideoTask task, final CompleteListener listener) {
		// The index is always in range here, because resolve only calls this with a non-empty list
		// and index 0, and the failure branch only increments while index is below the last
		// position.
		if (urls.size() > index) {
			Log.i(TAG, "using " + urls.get(index));
			resolveURL(task, urls.get(index), new CompleteListener() {
				@Override
				public void onSuccess() {
					index = 0;
					listener.onSuccess();
				}
				
				@Override
				public void onFail(String message) {
					Log.e(TAG, "resolveURL fail: " + message);
					// Example with three servers: failures at index 0 and 1 move on to the next; a
					// failure at index 2 reaches size minus one and reports "no more server".
					if (index >= urls.size() - 1) {
						listener.onFail("no more server");
					} else {
						index ++;
						each(task, listener);
					}
				}
			});
		}
	}
	
	private void resolveURL(final VideoTask task, String url, final CompleteListener listener) {
		List<NameValue> postParameters = new ArrayList<NameValue>();
		// Sent as query parameters of a GET request despite the variable name; type is always
		// "56".
		postParameters.add(new NameValue("user_id", CurrentUser.getUser().id));
		postParameters.add(new NameValue("sid", CurrentUser.getSessionId()));
		postParameters.add(new NameValue("type", "56"));
		postParameters.add(new NameValue("vid", task.getVid()));
		postParameters.add(new NameValue("vid2", task.getVid2()));

		Log.e(TAG, "sending url: " + url);

		HttpUtil.get(url, postParameters, new HttpStringCallback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "retrieve content: " + content);
				try {
					ScVideoResolve result = ScVideoResolve.parse(content);
					if (result.success) {
						task.setUrl(result.url);
						// An empty duration in the response keeps whatever duration the task
						// already had.
						if (!TextUtils.isEmpty(result.duration))
							task.setDuration(result.duration);
						// The path uses the suffix from captureUrlSuffix, so the resolved URL does
						// not change the file extension.
						String path = VideoTask.buildPath(task.getVid(), task.getType(), task.getVid2(), captureUrlSuffix(result.url));
						task.setPath(path);
						listener.onSuccess();
					} else {
						listener.onFail("see: " + content);
					}
				} catch (Exception e) {
					// Parse errors are reported as failures, so each() moves on to the next
					// server.
					listener.onFail("see: " + e.getLocalizedMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.i("onFailure", content);
				// 页面获取失败，请求下一个端口
				listener.onFail(content);
			}
		});
	}
	
	/**
	 * Returns ".mp4" for any URL; the argument is not read.
	 */
	public String captureUrlSuffix(String aUrl) {
		return ".mp4";
	}
}
