package com.dorvonia.gcwds.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

	/**
	 * Inflates the layout. With a parent the views are added to it and the parent is returned;
	 * with a null parent the layout's root is returned unattached.
	 */
	public static View inflaterView(Context context, ViewGroup parent, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, parent);
	}
}
