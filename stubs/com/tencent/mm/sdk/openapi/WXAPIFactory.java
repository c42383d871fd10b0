package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's factory.

import android.content.Context;

public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}
}
