// Stand-in for Umeng analytics' MobclickAgent. The real com.umeng.umsdk:analytics 8.0.0 jar is
// served, but its common SDK fails Robolectric's class verification (VerifyError: no stackmap
// frames), and there is no analytics server here, so page visits are not reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
