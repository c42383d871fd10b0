/*
 * Asks the server about app updates by posting the given version with a fixed app type of "0". An
 * empty version fails with -1 before any request is made.
 */
package com.torsarel.android.ecar.engine;

import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateEngine {
	
	public static void getAppUpdate(String appVersion, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(appVersion)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.APP_TYPE, "0");
		params.put(ServerType.APP_VERSION, appVersion);
		RequestEngine.requestByPost(params, "app", "ver.json", callback);
	}
}
