/*
 * Uploads image files for the current user, compressing each into a cached copy first and
 * recording the image id the server returns for each source path. A file is in the pending set
 * from the start of its upload until the server reports success or compression fails, so
 * isCompleted and getTasks show what is still outstanding. A failed send is resent after a delay
 * while the network is connected and the manager is not cancelled. Files left pending while
 * offline can be sent again through retry, and getId then joins the recorded ids for the caller's
 * list.
 */
package com.dorvonia.gcwds.manager;

import android.text.TextUtils;

import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.helper.NetworkHelper;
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

public class UploadImageManager {

	public static final String TAG = "UploadImageHelper";

	/**
	 * Read only when a send fails and before a delayed resend; setting it stops further resends
	 * but leaves the files in the pending set.
	 */
	private boolean isCancelled;

	/**
	 * Source files still waiting for a successful upload; a file is added before compression and
	 * removed on success or when compression fails.
	 */
	private Set<File> tasks = Collections
			.synchronizedSet(new HashSet<File>());

	/**
	 * Maps an absolute source path to the image id the server returned; a path found here is not
	 * sent again until clear.
	 */
	private Map<String, String> map = Collections
			.synchronizedMap(new HashMap<String, String>());

	/**
	 * Maps an absolute source path to its compressed copy in the temporary folder, so a resend
	 * reuses the copy instead of compressing again.
	 */
	private Map<String, File> compressMap = Collections
			.synchronizedMap(new HashMap<String, File>());

	private String type = TYPE_MOOD;

	public static final String TYPE_MOOD = "mood";

	public static final String TYPE_INTEREST = "interest";

	private static final long RETRY_DELAY_MS = 3000;

	private File temporary = new File(Constant.PATH_CACHE, "temporary");

	/**
	 * Hexadecimal form of the construction time in milliseconds, sent with every upload from this
	 * instance.
	 */
	private String token = Long.toHexString(System.currentTimeMillis());

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public File getTemporary() {
		return temporary;
	}

	public void deleteTemporary() {
		for (File file : temporary.listFiles()) {
			file.delete();
		}
	}

	public String getToken() {
		return token;
	}

	/**
	 * Empties a cache folder left by an earlier instance, or creates the folder if it is absent.
	 */
	public UploadImageManager() {
		if (temporary.exists()) {
			deleteTemporary();
		} else {
			temporary.mkdirs();
		}
	}

	/**
	 * Forgets recorded ids, compressed copies and pending files, so every file is treated as new;
	 * the compressed files stay on disk until deleteTemporary.
	 */
	public void clear() {
		map.clear();
		compressMap.clear();
		tasks.clear();
	}

	/**
	 * Resends a snapshot of the pending files on the calling thread; upload skips any file that
	 * finished in the meantime.
	 */
	public void retry() {
		for (File file : getTasks()) {
			upload(file);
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

	/**
	 * Also true before any upload has started and when every file failed to compress.
	 */
	public boolean isCompleted() {
		return tasks.isEmpty();
	}

	/**
	 * Runs the uploads one after another on a background thread and returns at once.
	 */
	public void upload(final List<File> list) {
		ThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (File file : list) {
					upload(file);
				}
			}
		});
	}

	/**
	 * Separated by commas
	 */
	public String getId(List<File> list) {
		// Joins ids in list order and skips files with no recorded id. For ids 7 and 9 the builder
		// holds "7,9," and dropping the trailing comma gives "7,9"; with no ids the result is an
		// empty string.
		StringBuilder builder = new StringBuilder();
		for (File file : list) {
			String id = map.get(file.getAbsolutePath());
			Console.d(TAG, "id is " + id);
			if (!TextUtils.isEmpty(id)) {
				builder.append(id).append(",");
			}
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	private File getCompressedFile(File file) {
		File compressedFile = compressMap.get(file.getAbsolutePath());
		// On failure nothing is cached, so the next attempt compresses again; a null return tells
		// upload to drop the file.
		if (compressedFile == null) {
			try {
				compressedFile = compress(file);
				Console.d(TAG, "source file length is " + file.length());
				Console.d(TAG,
						"compressed file length is "
								+ compressedFile.length());
				compressMap.put(file.getAbsolutePath(), compressedFile);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
		return compressedFile;
	}

	private void upload(final File file) {
		if (map.containsKey(file.getAbsolutePath())) {
			Console.d(TAG,
					file.getAbsolutePath() + " is has uploaded");
		} else {
			// Added before compressing so the file counts as pending while it is being prepared.
			tasks.add(file);

			File compressedFile = getCompressedFile(file);
			if (compressedFile == null) {
				tasks.remove(file);
				return;
			}

			Console.d(TAG, "compressed file path is "
					+ compressedFile.getAbsolutePath() + ", exists ? "
					+ compressedFile.exists());
			Console.d(TAG, "current type is " + type);

			CsImageUpload imageUpload = new CsImageUpload();
			imageUpload.setFile(compressedFile);
			imageUpload.setToken(token);
			imageUpload.setType(type);
			imageUpload.setUserId(CurrentUser.getId());
			imageUpload.setSid(CurrentUser.getSessionId());
			ImageService.upload(imageUpload, new ServiceCallback<ScImageUpload>() {
						@Override
						public void onSuccess(ScImageUpload result) {
							Console.d(TAG, "upload image complete, ScImageUpload is "
									+ result);
							// Success removes the file from the pending set before its id is
							// stored; a failure that is not resent leaves the file pending for
							// retry.
							if (result.success) {
								try {
									boolean isRemoved = tasks.remove(file);
									Console.d(TAG, "upload image success, file has removed ? "
															+ isRemoved);
									map.put(file.getAbsolutePath(),
											result.image_id);
									Console.d(TAG,
											"upload image success, save result, id is "
													+ result.image_id);
								} catch (Exception e) {
									Console.printStackTrace(e);
								}
							} else if (isCancelled) {
								Console.d(TAG,
										"upload image fail, is cancelled ? "
												+ isCancelled);
							} else if (NetworkHelper.isNetworkConnected()) {
								// Resends after a pause, with no limit on attempts, while the
								// network is connected.
								uploadAgain(file);
							}
						}

						@Override
						public void onFail(String action,
								ProtocolException exception, String result) {
							Console.d(
									TAG,
									"upload image fail, result is |ProtocolException is "
											+ exception.getMessage());
							// When cancelled or offline nothing is resent and the file stays in
							// the pending set.
							if (isCancelled) {
								Console.d(TAG,
										"upload image fail, is cancelled ? "
												+ isCancelled);
							} else if (NetworkHelper.isNetworkConnected()) {
								uploadAgain(file);
							}
						}
					});
		}
	}

	/**
	 * Waits RETRY_DELAY_MS before resending, so a file that the server keeps refusing is not sent
	 * again at once, over and over. Nothing is sent once the manager is cancelled.
	 */
	private void uploadAgain(File file) {
		try {
			Thread.sleep(RETRY_DELAY_MS);
		} catch (InterruptedException e) {
			Console.printStackTrace(e);
		}
		if (!isCancelled) {
			upload(file);
		}
	}

	private File compress(File file) throws Exception {
		// The name starts with the current time in milliseconds and is made unique. A file already
		// at that path is deleted before scaling to width 600.
		File destination = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpeg", temporary);
		if (destination.exists()) {
			destination.delete();
		}
		ImageUtils.scaleImageWidth(file, destination, 600.0F);
		return destination;
	}
}
