/*
 * Shows a toast from either literal text or a string resource id, resolved through the given
 * context's resources, with Toast.LENGTH_SHORT or LENGTH_LONG; each call builds and shows a new
 * Toast at once.
 */
package com.torsarel.android.ecar.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static final void showShort(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static final void showLong(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

	public static final void showShort(Context context, int resId) {
		Toast.makeText(context, context.getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	public static final void showLong(Context context, int resId) {
		Toast.makeText(context, context.getResources().getString(resId),
				Toast.LENGTH_LONG).show();
	}
}
