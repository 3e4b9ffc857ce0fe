package com.dorvonia.gcwds.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvonia.gcwds.debug.Console;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Assorted helpers for screens and lists.
 */
public class Utils {

	public static final String TAG = "Utils";

	/**
	 * The device id: the IMEI/MEID when the system gives it out, otherwise Settings.Secure
	 * ANDROID_ID. Null when neither can be read.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// Newer systems refuse the IMEI to ordinary apps (SecurityException).
			Console.printStackTrace(e);
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return TextUtils.isEmpty(id) ? null : id;
	}

	/**
	 * Sets a ListView's height to the sum of its rows and dividers, so it shows every row inside
	 * a scrolling parent. Does nothing without an adapter.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		if (listView.getWidth() > 0) {
			widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** 屏幕宽度 (px) */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/** 屏幕高度 (px) */
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * Whether the conversation id names a chat group rather than a user. User ids are the
	 * server's short numbers ("528"); group ids are the chat server's long numbers (13 digits or
	 * more). A group already known locally counts whatever its id looks like.
	 */
	public static boolean isGroupId(String id) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		if (id.length() >= 13 && isNumeric(id)) {
			return true;
		}
		return EMGroupManager.getInstance().getGroup(id) != null;
	}

	/**
	 * Display length: a Chinese character counts 1, anything else 0.5, rounded up. "张三ab" gives 3.
	 */
	public static double getLength(String text) {
		double length = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
				length += 1;
			} else {
				length += 0.5;
			}
		}
		return Math.ceil(length);
	}

	/**
	 * Names of the emotion drawables: ee_1 to ee_max.
	 */
	public static List<String> getEmotionRes(int max) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= max; i++) {
			names.add("ee_" + i);
		}
		return names;
	}

	/**
	 * Hides the soft keyboard. With an Activity it hides it for the focused view; with any other
	 * context it hides the keyboard if the input method is showing it.
	 */
	public static void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Cuts the text to max characters and adds "..." when it is longer. Null gives "".
	 */
	public static String getStringEllipsis(String text, int max) {
		if (text == null) {
			return "";
		}
		if (text.length() <= max) {
			return text;
		}
		return text.substring(0, max) + "...";
	}

	/**
	 * A distance in metres as text: below 1000 "850米", from there in kilometres with one decimal,
	 * "1.2公里".
	 */
	public static String getDistance(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		return String.format(Locale.getDefault(), "%.1f公里", meters / 1000.0);
	}

	/**
	 * A duration in seconds as a clock: 95 gives "01:35", 3725 gives "1:02:05".
	 */
	public static String seondFormate(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
	}

	/**
	 * Whether the text is one or more digits only.
	 */
	public static boolean isNumeric(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
