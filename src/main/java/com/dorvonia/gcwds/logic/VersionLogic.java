/*
 * Checks the server for a newer app build, downloads it and launches the system installer. check
 * first installs an already-downloaded package if one is valid; otherwise it runs checkOnline, at
 * most once per minute and never while a check is in flight. checkOnline stores the server's
 * version code as max_version in shared preferences, and the file path for both download and
 * install is derived from that value. downloadSuccess marks that version as downloaded and
 * installs it. Per-version preference keys also track the first boot after each upgrade.
 */
package com.dorvonia.gcwds.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.framework.CompleteListener;
import com.dorvonia.gcwds.logic.version.VersionTask;
import com.dorvonia.gcwds.util.SharedPreferencesUtil;
import com.dorvonia.gcwds.util.SystemInfo;
import com.dorvonia.protocol.message.CsVersion;
import com.dorvonia.protocol.message.ScVersion;
import com.dorvonia.protocol.service.VersionService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.io.File;

public class VersionLogic {
	protected static final String TAG = VersionLogic.class.getSimpleName();

	/**
	 * Stays true until booted() runs for the current version code; because the key includes the
	 * version, each upgrade counts as a first boot again.
	 */
	public static boolean isFirstBoot() {
		return SharedPreferencesUtil
				.getBoolean("is_first_time_" + SystemInfo.getVersion(), true);
	}

	public static void booted() {
		SharedPreferencesUtil.setBoolean(
				"is_first_time_" + SystemInfo.getVersion(), false);
	}

	/**
	 * Defaults to 0 when never set, so willInstall finds no newer version.
	 */
	public static int getMaxVersion() {
		return SharedPreferencesUtil.getInt(
				"max_version", 0);
	}

	public static void setMaxVersion(int val) {
		SharedPreferencesUtil.setInt(
				"max_version", val);
	}

	public static boolean isDownloaded(int ver) {
		return SharedPreferencesUtil.getBoolean(
				"max_version_downloaded" + ver, false);
	}

	public static void setDownloaded(int ver, boolean ok) {
		SharedPreferencesUtil.setBoolean(
				"max_version_downloaded" + ver, ok);
	}

	/**
	 * For example, version 42 on a brand not containing "meizu" gives UPGRADE_ROOT +
	 * "5dashi-42.apk"; a meizu brand gets ".bin" instead.
	 */
	private static String getVersionFile(int maxVersion) {
		String ext = Build.BRAND.toLowerCase().contains("meizu") ? ".bin"
				: ".apk";
		String file = Constant.UPGRADE_ROOT
				+ "5dashi-"
				+ maxVersion+ext;
		return file;
	}

	static boolean checked = false;
	static boolean checking = false;
	static long lastCheck = 0;

	/**
	 * True only within 60,000 ms of a successful check: a call 30 s later is skipped, while one 61
	 * s later checks again.
	 */
	private static boolean isChecked() {
		return checked && System.currentTimeMillis() - lastCheck < 60 * 1000;
	}

	/**
	 * 检查版本，请求服务器比较版本是否更新，如果有更新则下载新版本
	 */
	public static synchronized void check(Activity activity) {
		// Kept statically so download can pass it to the download manager.
		VersionLogic.activity = activity;
		if (willInstall()) {
			install();
		} else if (!isChecked() && !checking) {
			checking = true;
			final ScVersion out = new ScVersion();
			checkOnline(out, new CompleteListener() {
				@Override
				public void onSuccess() {
					if (out.has_update) {
						download(out);
					} else {
						clean();
					}
					checked = true;
					lastCheck = System.currentTimeMillis();
					checking = false;
				}

				@Override
				public void onFail(String message) {
					// Clearing checked lets the next call retry at once instead of waiting a
					// minute.
					checked = false;
					checking = false;
				}
			});
		}
	}

	/**
	 * Deletes every plain file directly in UPGRADE_ROOT and leaves subdirectories alone; listFiles
	 * returns null when the directory is missing, so nothing happens then.
	 */
	protected static void clean() {
		File dir = new File(Constant.UPGRADE_ROOT);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected static void download(ScVersion out) {
		// Relies on checkOnline having already saved the new max_version before invoking the
		// listener.
		String path = getVersionFile(getMaxVersion());
		VersionTask task = new VersionTask(path, out.url, VersionDownloadManager.getInstance(activity).getType());
		VersionDownloadManager.getInstance(activity).setTask(task);
	}

	static boolean scheduled = false;

	private static Activity activity;

	/**
	 * 检查服务器上的版本是否有更新
	 */
	public static void checkOnline(final ScVersion out,
			final CompleteListener logicCompleteListener) {
		CsVersion in = new CsVersion();
		fill(in);
		VersionService.check(in, new ServiceCallback<ScVersion>() {
			@Override
			public void onSuccess(ScVersion response) {
				// Saved before the listener runs so that download builds its path from the new
				// version; Integer.parseInt throws NumberFormatException on a non-numeric
				// version_code.
				if (response.has_update) {
					VersionLogic.setMaxVersion(Integer
							.parseInt(response.version_code));
				}

				// With a null out, only the stored max_version is updated.
				if (out != null) {
					out.setDescription(response.description);
					out.setHasUpdate(response.has_update);
					out.setUrl(response.url);
					out.setVersionCode(response.version_code).setVersionName(
							response.version_name);
				}
				if (logicCompleteListener != null) {
					logicCompleteListener.onSuccess();
				}
			}

			@Override
			public void onFail(String url, ProtocolException e, String result) {
				if (logicCompleteListener != null) {
					logicCompleteListener.onFail(e.getMessage());
				}
				super.onFail(url, e, result);
			}
		});
	}

	public static void install() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is required because the intent is started from the application context rather
		// than from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + getVersionFile(getMaxVersion())),
				"application/vnd.android.package-archive");
		DorvoniaApplication.getInstance().startActivity(intent);
	}

	/**
	 * True only when the stored max version is above the installed one, is flagged as downloaded,
	 * and its file exists. Otherwise the flag is cleared; for example, current 40 and max 42 with
	 * the file deleted returns false and resets the flag for 42.
	 */
	public static boolean willInstall() {
		boolean result = false;
		int current = SystemInfo.getVersion();
		int max = getMaxVersion();
		if (max > current) {
			if (isDownloaded(max)
					&& new File(getVersionFile(max)).exists()) {
				result = true;
			} else {
				setDownloaded(getMaxVersion(), false);
			}
		}
		return result;
	}

	@SuppressLint("NewApi")
	private static void fill(CsVersion in) {
		in.setPt("android");
		in.setVer(SystemInfo.getVersion() + "");
		in.setStore(SystemInfo.getAppStore());
		in.setChannel(SystemInfo.getChannel());
		int[] resolution = SystemInfo.getResolution();
		// Joins the first two entries as "WxH".
		in.setResolution(resolution[0] + "x" + resolution[1]);
		in.setOsVer(Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE);
		in.setMobileInfo(SystemInfo.getMobileInfo());
		// Build.SERIAL exists from API 9, which is why this guard and the NewApi lint suppression
		// are here.
		if (Build.VERSION.SDK_INT >= 9) {
			in.setSerial(Build.SERIAL);
		}
	}

	/**
	 * Ignores the task argument and checks the max-version path instead; nothing is marked or
	 * installed unless that file exists.
	 */
	public static void downloadSuccess(VersionTask task) {
		File apk = new File(getVersionFile(getMaxVersion()));
		if (apk.exists()) {
			setDownloaded(getMaxVersion(), true);
			install();
		}
	}
}
