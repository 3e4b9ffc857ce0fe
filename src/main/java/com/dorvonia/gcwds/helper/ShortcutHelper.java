/*
 * Adds and removes home-screen shortcuts by sending the launcher's install and uninstall
 * broadcasts. It checks for an existing shortcut by querying the default launcher's favorites
 * provider by title. checkSamsungShortcut ties these together: on Samsung devices it looks up a
 * shortcut titled with the app name and installs one opening MainActivity when none is found.
 * Errors from broadcasts and queries are logged, not thrown.
 */
package com.dorvonia.gcwds.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.MainActivity;
import com.dorvonia.gcwds.debug.Console;

import java.util.Locale;

public class ShortcutHelper {
	public static final String TAG = "ShortcutHelper";
	
	/**
	 * 添加快捷方式的广播
	 */
	private static final String BROADCAST_ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * 删除快捷方式的广播
	 */
	private static final String BROADCAST_ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	/**
	 * Homepage 的 uri, <b>content://com.android.launcher.settings/favorites?notify=true</b>
	 */
	private static final String HOMEPAGE_URI_FORMAT = "content://%s.settings/favorites?notify=true";
	
	/**
	 * 创建快捷方式
	 * @param context
	 * @param resourceId 图片资源Id
	 * @param installName 快捷方式名称
	 * @param clazz 关联的界面
	 */
	public static void installShortcut(Context context, int resourceId, String installName, Class<?> clazz) {
		try {
			Intent shotcutIntent = new Intent(Intent.ACTION_MAIN);
			shotcutIntent.setClass(context, clazz);
			shotcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			Intent shortcut = new Intent(BROADCAST_ACTION_INSTALL);
			// Asks the launcher not to add a second shortcut with the same name.
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, installName);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shotcutIntent);
			// The icon is passed as a resource reference resolved against the context's package,
			// not as a bitmap.
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
					Intent.ShortcutIconResource.fromContext(context, resourceId));
			
			// The broadcast returns no result, so whether the shortcut appeared can only be
			// checked afterwards with hasInstalled.
			context.sendBroadcast(shortcut);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	/**
	 * 删除快捷方式
	 * @param context
	 * @param installName 快捷方式名称
	 * @param clazz 关联的界面
	 */
	public static void uninstallShortcut(Context context, String installName, Class<?> clazz) {
		try {
			// Built exactly as in installShortcut, so the name and intent sent here match those of
			// a shortcut installed by that method.
			Intent shotcutIntent = new Intent(Intent.ACTION_MAIN);
			shotcutIntent.setClass(context, clazz);
			shotcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			Intent shortcut = new Intent(BROADCAST_ACTION_UNINSTALL);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, installName);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shotcutIntent);
			
			context.sendBroadcast(shortcut);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	public static boolean hasInstalled(Context context, String installName) {
		// 无法获取 launcher 包名时视为已安装
		boolean has = true;
		
		String name = getLauncherPackageName(context);
		if (!TextUtils.isEmpty(name)) {
			// Once a launcher is known, the default flips to false, so a failed query or a null
			// cursor reports the shortcut as absent.
			has = false;
			Cursor cursor = null;
			try {
				Uri uri = Uri.parse(String.format(HOMEPAGE_URI_FORMAT, name));
				Console.d(TAG, "uri is " + uri.toString());
				ContentResolver cr = context.getContentResolver();
				// Matches only rows whose title equals installName exactly.
				cursor = cr.query(uri, new String[] {"title", "iconResource"}, 
						"title=?", new String[]{installName}, null);
				Console.d(TAG, "cursor is " + cursor);
				
				if (cursor != null) {
					has = cursor.getCount() > 0;
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}
		}
		
		return has;
	}
	
	/**
	 * 获取默认launcher包名
	 * @param context
	 * @return
	 */
	public static String getLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		
		ResolveInfo result = context.getPackageManager().resolveActivity(intent, 0);
		// When no default home is set, resolution returns the system chooser from package
		// "android"; that case is reported as null, as is a missing activityInfo.
		if (result.activityInfo == null || 
				result.activityInfo.packageName.equalsIgnoreCase("android")) {
			return null;
		} else {
			return result.activityInfo.packageName;
		}
	}
	
	/**
	 * 检查 Samsung 系列手机是否创建过快捷方式，若无则创建
	 * @param context
	 */
	public static void checkSamsungShortcut(Context context) {
		String manufacturer = Build.MANUFACTURER;
		Console.d(TAG, "manufacturer is " + manufacturer);
		if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase(Locale.getDefault()).contains("samsung")) {
			// The same app_name string is used as the install name below, so a later check finds
			// the shortcut created here.
			boolean has = hasInstalled(context, context.getResources().getString(R.string.app_name));
			Console.d(TAG, "has installed ? " + has);
			if (!has) {
				installShortcut(context, R.drawable.ic_launcher, 
						context.getResources().getString(R.string.app_name),
						MainActivity.class);
			}
		}
	}
}
