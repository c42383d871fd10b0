/*
 * Reads pixel sizes from the context's display metrics and resources: dp conversion, screen width
 * and height, status bar height, and a view's natural height.
 */
package com.torsarel.android.ecar.util;

import android.content.Context;
import android.view.View;

/**
 * 屏幕尺寸工具，返回值均为像素
 */
public class ScreenUtils {

	/**
	 * dp 转 px，四舍五入，如密度3时 17dp -> 51px
	 */
	public static int convertDip2Px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example 17
		// * 2.75 = 46.75, plus 0.5 gives 47.25, which becomes 47.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 以 UNSPECIFIED 测量 view 后返回其测量高度
	 */
	public static int getMeasureHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED lets the view take its full wanted height. This changes the
		// view's own measured size.
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 状态栏高度，取系统 dimen status_bar_height，取不到时为0
	 */
	public static int getStatusHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static int getStatusBarHeight(Context context) {
		// Returns the same value as getStatusHeight.
		return getStatusHeight(context);
	}
}
