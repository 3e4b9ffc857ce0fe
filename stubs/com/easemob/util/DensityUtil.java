/*
 * Stand-in for the Easemob chat SDK's DensityUtil (com.easemob.util), part of the small chat client in
 * stubs/com/easemob.
 */
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
	/** dp to whole pixels at the screen's density, rounded. */
	public static int dip2px(Context c, float dp) {
		float density = c.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
