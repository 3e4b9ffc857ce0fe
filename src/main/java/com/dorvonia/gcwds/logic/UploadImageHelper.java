/*
 * Uploads image files to the image service after scaling each one down. It tracks three things: a
 * set of pending files, a map from source path to the image id the server returned, and a cache of
 * compressed copies kept in a temporary cache folder. For each file, upload(List) skips it if it
 * already has an id, queues it, compresses it (reusing the cached copy), and sends it with the
 * helper's token, type, user id and session id. On success the id is stored. On failure the file
 * is sent again after a delay, unless the helper is cancelled or there is no network. getId joins
 * the stored ids with commas, and isCompleted reports whether nothing is pending.
 */
package com.dorvonia.gcwds.logic;

import android.text.TextUtils;

import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.common.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.MultiExecutor;
import com.dorvonia.gcwds.util.CommonUtils;
import com.dorvonia.gcwds.util.ImageUtils;
import com.dorvonia.protocol.message.CsImageUpload;
import com.dorvonia.protocol.message.ScImageUpload;
import com.dorvonia.protocol.service.ImageService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上传图片，会自动重试的
 */
public class UploadImageHelper {

	public static final String TAG = "UploadImageHelper";
	
	/**
	 * Values sent as the request's type; setType picks one, and uploads default to the mood type.
	 */
	public static final String TYPE_MOOD = "mood";
	
	public static final String TYPE_INTEREST = "interest";
	
	private static final long RETRY_DELAY_MS = 3000;
	
	/**
	 * Files queued or in flight. A file is added before compression and removed on a successful
	 * upload or when compression yields nothing. An empty set is what isCompleted reports, and
	 * files left here after a failure are what retry() resends.
	 */
	private Set<File> tasks = Collections.synchronizedSet(new HashSet<File>());

	/**
	 * Absolute source path to server image id. The presence of a key marks a file as done, so
	 * upload skips it.
	 */
	private Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>()); 
	
	/**
	 * Absolute source path to its scaled copy, so a resend reuses the same compressed file instead
	 * of compressing again.
	 */
	private Map<String, File> compressMap = Collections.synchronizedMap(new HashMap<String, File>());
	
	/**
	 * Set once from the construction time in hexadecimal and sent with every request of this
	 * helper.
	 */
	private String token;
	
	private String type = TYPE_MOOD;
	
	/**
	 * Holds the compressed copies; the constructor empties it if it exists, or creates it
	 * otherwise.
	 */
	private File temporary = new File(Constant.CACHE_ROOT, "temporary");
	
	// 是否取消
	private boolean isCancelled;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public File getTemporary() {
		return temporary;
	}

	/**
	 * Deletes only the files directly inside the folder; the folder itself stays.
	 */
	public void deleteTemporary() {
		for (File file : temporary.listFiles()) {
			file.delete();
		}
	}

	public String getToken() {
		return token;
	}

	/**
	 * Forgets pending files, ids and cached copies; the compressed files stay on disk until
	 * deleteTemporary runs.
	 */
	public void clear() {
		map.clear();
		compressMap.clear();
		tasks.clear();
	}
	
	public UploadImageHelper() {
		token = Long.toHexString(System.currentTimeMillis());
		if (temporary.exists()) {
			deleteTemporary();
		} else {
			temporary.mkdirs();
		}
	}
	
	/**
	 * Resends every pending file on the calling thread. It loops over the array snapshot from
	 * getTasks, so changes to the set during the loop do not disturb it.
	 */
	public void retry() {
		for (File f : getTasks()) {
			upload(f);
		}
	}
	
	public File[] getTasks() {
		return tasks.toArray(new File[tasks.size()]);
	}
	
	public int getSize() {
		return tasks.size();
	}
	
	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	public boolean isCompleted() {
		return tasks.isEmpty();
	}
	
	/**
	 * Returns at once; the whole list is then uploaded one file after another inside a single
	 * executor task.
	 */
	public void upload(final List<File> list) {
		MultiExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (File file : list) {
					upload(file);
				}
			}
		});
	}
	
	/**
	 * Example: files A, B and C with stored ids "7", none and "9" give "7,9". Order follows the
	 * list, and files without an id add nothing.
	 */
	public String getId(List<File> list) {
		StringBuilder ids = new StringBuilder();
		for (File f : list) {
			String id = map.get(f.getAbsolutePath());
			Console.d(TAG, "id is " + id);
			if (!TextUtils.isEmpty(id)) {
				ids.append(id).append(",");
			}
		}
		// Drops the trailing comma; with no ids the result is "".
		if (ids.length() > 0) {
			ids.deleteCharAt(ids.length() - 1);
		}
		return ids.toString();
	}
	
	/*
	 * Compress file.
	 */
	private File getCompressedFile(final File file) {
		// On any compression exception this returns null and caches nothing, so the next call
		// tries compressing again.
		File out = compressMap.get(file.getAbsolutePath());
		if (out == null) {
			try {
				out = compress(file);
				Console.d(TAG, "source file length is " + file.length());
				Console.d(TAG, "compressed file length is " + out.length());
				compressMap.put(file.getAbsolutePath(), out);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
		return out;
	}
	
	/*
	 * Upload single file.
	 */
	private void upload(final File file) {
		if (map.containsKey(file.getAbsolutePath())) {
			Console.d(TAG, file.getAbsolutePath() + " is has uploaded");
			return;
		}
		// Queued before compressing, so getSize and isCompleted count the file while it is being
		// scaled.
		tasks.add(file);
		File compressed = getCompressedFile(file);
		// Compression failed: the file is dropped from pending so the helper can still complete,
		// and it is never sent.
		if (compressed == null) {
			tasks.remove(file);
			return;
		}
		Console.d(TAG, "compressed file path is " + compressed.getAbsolutePath() 
				+ ", exists ? " + compressed.exists());
		Console.d(TAG, "current type is " + type);
		CsImageUpload req = new CsImageUpload();
		req.setFile(compressed);
		req.setToken(token);
		req.setType(type);
		// user id and session id
		req.setUserId(CurrentUser.getId());
		req.setSid(CurrentUser.getSessionId());
		ImageService.upload(req, new ServiceCallback<ScImageUpload>() {
			@Override
			public void onSuccess(ScImageUpload result) {
				Console.d(TAG, "upload image complete, ScImageUpload is " + result);
				// A refusal from the server and a transport failure in onFail follow the same
				// path: stop if cancelled, otherwise resend only while connected.
				if (result.success) {
					try {
						boolean isRemove = tasks.remove(file);
						Console.d(TAG, "upload image success, file has removed ? " + isRemove);
						map.put(file.getAbsolutePath(), result.image_id);
						Console.d(TAG, "upload image success, save result, id is " + result.image_id);
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				} else {
					if (isCancelled) {
						Console.d(TAG, "upload image fail, is cancelled ? " + isCancelled);
						return;
					}
					// When offline, the file stays in tasks with no resend scheduled; a later
					// retry() picks it up.
					if (CommonUtils.isNetworkConnected()) {
						uploadAgain(file);
					}
				}
			}
			@Override
			public void onFail(String url, ProtocolException e, String result) {
				Console.d(TAG, "upload image fail, result is" + "|ProtocolException is " + e.getMessage());
				if (isCancelled) {
					Console.d(TAG, "upload image fail, is cancelled ? " + isCancelled);
					return;
				}
				if (CommonUtils.isNetworkConnected()) {
					uploadAgain(file);
				}
			}
		});
	}
	
	/*
	 * Waits RETRY_DELAY_MS before resending, so a file that the server keeps refusing is not sent
	 * again at once, over and over. Nothing is sent once the helper is cancelled.
	 */
	private void uploadAgain(File file) {
		try {
			// Blocks the callback's thread for the 3 s delay.
			Thread.sleep(RETRY_DELAY_MS);
		} catch (InterruptedException e) {
			Console.printStackTrace(e);
		}
		if (!isCancelled) {
			upload(file);
		}
	}
	
	/*
	 * Compress file.
	 */
	private File compress(File raw) throws Exception {
		// The name starts with the current time and is made unique, and any file of that name is
		// removed before the image is scaled to width 600.
		File output = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpeg", temporary);
		if (output.exists()) {
			// delete it first
			output.delete();
		}
		ImageUtils.scaleImageWidth(raw, output, 600f);
		return output;
	}
	
}
