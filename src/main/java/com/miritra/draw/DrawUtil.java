/*
 * Converts dp to pixels with the screen density, rounding by adding 0.5 before truncation.
 */
package com.miritra.draw;

import android.content.Context;

public class DrawUtil {
	/**
	 * dp 转像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
