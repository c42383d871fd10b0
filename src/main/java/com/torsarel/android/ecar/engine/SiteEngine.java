/*
 * Sends site lookups to the server: a nearby-site search by coordinates and a request for one
 * site's details. Each method checks its input locally first, then hands the request to
 * RequestEngine with the caller's callback.
 */
package com.torsarel.android.ecar.engine;

import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SiteEngine {
	
	public static void getNearSite(double lat, double lon, ApiCallback callback) {
		
		// Any coordinate at or below 0.1, negatives included, fails with -1 before a request is
		// made.
		if (lat <= 0.1 || lon <= 0.1) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.LAT, lat + "");
		params.put(ServerType.LON, lon + "");
		
		RequestEngine.requestByPost(params, "site", "near.json", callback);
	}
	
	public static void getSiteInfo(String siteId, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(siteId)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.SITE_ID, siteId);
		
		RequestEngine.requestByPost(params, "site", "info.json", callback);
	}
}
