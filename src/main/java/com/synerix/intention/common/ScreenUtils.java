/*
 * Converts dp to pixels, rounded to nearest: 3dp at density 1.5 gives 5.
 */
package com.synerix.intention.common;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {
	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
