/*
 * Checks a version server for a newer app build, downloads its package and launches the system
 * installer for it. check() is the entry point: a package already downloaded for the recorded
 * newest version is installed at once; otherwise checkOnline() queries the server and its result
 * leads to download() or clean(). The download manager is handed a VersionTask, and
 * downloadSuccess() marks that version as downloaded and installs it. The newest server version
 * and a per-version downloaded flag persist in shared preferences, while checked, checking,
 * lastCheck and activity are static state shared by every caller.
 */
package com.dorvonia.gcwds.logic.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.framework.CompleteListener;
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
	 * Held only while a check is in flight, so download() can pass it to the download manager;
	 * both callbacks clear it afterwards.
	 */
	private static Activity activity;

	/**
	 * True after the last online check succeeded; together with lastCheck it suppresses repeat
	 * checks for one minute.
	 */
	static boolean checked = false;
	/**
	 * Set while a server request is outstanding so a second check() returns without sending
	 * another.
	 */
	static boolean checking = false;
	static long lastCheck = 0;
	
	public static int getMaxVersion() {
		return SharedPreferencesUtil.getInt("max_version", 0);
	}

	public static void setMaxVersion(int val) {
		SharedPreferencesUtil.setInt("max_version", val);
	}

	/**
	 * The flag key embeds the version number, so each version keeps its own flag, e.g.
	 * "max_version_downloaded12".
	 */
	public static boolean isDownloaded(int ver) {
		return SharedPreferencesUtil.getBoolean("max_version_downloaded" + ver, false);
	}

	public static void setDownloaded(int ver, boolean ok) {
		SharedPreferencesUtil.setBoolean("max_version_downloaded" + ver, ok);
	}

	/**
	 * The local package path depends only on the version number and the device brand: brands whose
	 * lowercase name contains the tested word get a .bin extension, all others .apk.
	 */
	private static String getVersionFile(final int maxVersion) {
		if(Build.BRAND.toLowerCase().contains("meizu")){
			return Constant.UPGRADE_ROOT + "5dashi-" + maxVersion + ".bin";
		} else {
			return Constant.UPGRADE_ROOT + "5dashi-" + maxVersion + ".apk";
		}
	}
	
	private static boolean isChecked() {
		// Example: a check succeeding at time T makes this true until T+60000 ms, so a call at
		// T+30 s is skipped and one at T+61 s queries again.
		return checked && System.currentTimeMillis() - lastCheck < 60000;
	}

	public synchronized static void check(Activity act) {
		
		//如果刚下载好的，直接安装
		if (willInstall()) {
			// A package fully downloaded for a newer version skips the server check entirely.
			install();
		} else {
			if (isChecked() || checking) 
				return;
			
			checking = true;
			activity = act;
			
			final ScVersion out = new ScVersion();
			
			checkOnline(out, new CompleteListener() {
				@Override
				public void onSuccess() {
					// download() reads the activity field, so it must run before activity is
					// cleared below; it also relies on checkOnline having just stored the new
					// maximum version.
					if (out.has_update)
						download(out);
					else
						clean();
					
					checked = true;
					lastCheck = System.currentTimeMillis();
					checking = false;
					activity = null;
				}

				@Override
				public void onFail(String message) {
					checked = false;
					checking = false;
					activity = null;
				}

			});
		}
	}

	/**
	 * Lists only the top level of the upgrade folder and skips subdirectories; a missing or
	 * unreadable folder gives null and returns with nothing deleted.
	 */
	protected static void clean() {
		File dir = new File(Constant.UPGRADE_ROOT);
		File[] files = dir.listFiles();
		if (files == null)
			return;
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

	/**
	 * 下载升级包文件
	 * @param out 
	 */
	protected static void download(ScVersion out) {
		String path = getVersionFile(getMaxVersion());
		// The task id is always "version", and the save path is built from the maximum version
		// stored by checkOnline.
		VersionTask task = new VersionTask(path, out.url, "version");
		VersionDownloadManager.getInstance(activity).setTask(task);
	}

	/**
	 * 发送更新请求
	 * @param out
	 * @param logicCompleteListener
	 */
	public static void checkOnline(final ScVersion out, final CompleteListener logicCompleteListener) {
		CsVersion in = new CsVersion();
		fill(in);
		VersionService.check(in, new ServiceCallback<ScVersion>() {
			@Override
			public void onSuccess(ScVersion scVersion) {
				Log.d(TAG, "ScVersion is " + scVersion);
				if (scVersion.has_update) {
					// The maximum version is recorded only when the server reports an update, so
					// without one the previous value stays in preferences.
					setMaxVersion(Integer.parseInt(scVersion.version_code));
				}
				//将结果返回给调用者
				if (out != null) {
					out.setDescription(scVersion.description);
					out.setHasUpdate(scVersion.has_update);
					out.setUrl(scVersion.url);
					out.setVersionCode(scVersion.version_code).setVersionName(scVersion.version_name);
				}
				if (logicCompleteListener != null)
					logicCompleteListener.onSuccess();
			}

			@Override
			public void onFail(String url, ProtocolException e, String result) {
				if (logicCompleteListener != null)
					logicCompleteListener.onFail(e.getMessage());
				super.onFail(url, e, result);
			}
		});
	}

	public static void install() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// NEW_TASK is set because the activity is started from the application context rather than
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + getVersionFile(getMaxVersion())), "application/vnd.android.package-archive");
		DorvoniaApplication.getInstance().startActivity(intent);
	}

	public static boolean willInstall() {
		boolean installed = false;
		int currentVersion = SystemInfo.getVersion();
		int maxVersion = getMaxVersion();
		// Example: installed version 10 and stored maximum 12 means a newer package is expected; a
		// maximum of 10 or less returns false with nothing changed.
		if (maxVersion > currentVersion) {
			if (isDownloaded(maxVersion) && new File(getVersionFile(maxVersion)).exists()) {
				installed = true;
			} else {
				// A flag set while the file has since vanished is reset, so the package is fetched
				// again on the next online check.
				setDownloaded(getMaxVersion(), false);
			}
		}
		return installed;
	}

	@SuppressLint("NewApi")
	private static void fill(CsVersion in) {
		in.setPt("android");
		in.setVer(SystemInfo.getVersion() + "");
		in.setStore(SystemInfo.getAppStore());
		in.setChannel(SystemInfo.getChannel());
		int[] resolution = SystemInfo.getResolution();
		// Sent as width "x" height, e.g. "720x1280", taking element 0 as width and element 1 as
		// height.
		in.setResolution(resolution[0] + "x" + resolution[1]);
		in.setOsVer(Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE);
		in.setMobileInfo(SystemInfo.getMobileInfo());
		// The serial is only sent on SDK level 9 and above, where Build.SERIAL exists.
		if (Build.VERSION.SDK_INT >= 9) {
			in.setSerial(Build.SERIAL);
		}
	}

	/**
	 * The task argument is not read; the file path is recomputed from the stored maximum version,
	 * and when that file is missing the flag stays unset and nothing is installed.
	 */
	public static void downloadSuccess(VersionTask task) {
		if (new File(getVersionFile(getMaxVersion())).exists()) {
			setDownloaded(getMaxVersion(), true);
			install();
		}
	}
}
