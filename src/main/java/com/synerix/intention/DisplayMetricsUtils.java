/*
 * Converts dp to pixels, rounding half up: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
 */
package com.synerix.intention;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DisplayMetricsUtils {
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
