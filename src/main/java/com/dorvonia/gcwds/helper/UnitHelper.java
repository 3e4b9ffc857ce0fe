package com.dorvonia.gcwds.helper;

import android.content.Context;

/**
 * Unit conversion.
 */
public class UnitHelper {

	/**
	 * dp to pixels, rounded to the nearest pixel: 20 dp at density 2.0 gives 40 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
