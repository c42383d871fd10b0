/*
 * Requests a member's trip list, one trip's details and the current borrowing record, each as a
 * POST through RequestEngine. Every method first resolves a token. An empty token argument is
 * replaced by the one saved under "token" in shared preferences. If none is saved, the callback
 * gets ERROR_CODE_TOKEN_NOT_EXISTS and a token_invalidate broadcast is sent. Only after that are
 * the other arguments checked, and a failure there gives -1.
 */
package com.torsarel.android.ecar.engine;

import android.content.Intent;

import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TripEngine {

	public static void getTrips(String memberId, String page, String token, ApiCallback callback) {
		
		// The token is resolved before the parameter check. So a missing token reports the token
		// error, not -1, even when memberId is empty as well.
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				token = tk;
			}
		}
		
		// A saved token that is an empty string passes the null test above and is rejected here
		// with -1.
		if (StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(page) || StringUtils.isNullOrEmpty(token)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		String pageRegex = "^\\d+$";
		// The regex lets only plain digit strings through, so "-1", "1.5" or " 2" fail. "0" passes
		// it and is caught by the check below.
		if (!page.matches(pageRegex)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		// A digit string beyond int range, such as "3000000000", passes the regex. parseInt then
		// throws NumberFormatException instead of the callback being called.
		int pageInt = Integer.parseInt(page);
		if (pageInt <= 0) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.MEMBER_ID, memberId);
		// The original string is posted, not pageInt, so "007" is sent with its leading zeros.
		params.put(ServerType.PAGE, page);
		params.put(ServerType.TOKEN, token);
		
		RequestEngine.requestByPost(params, "my", "trips.json", callback);
	}
	
	public static void getTripInfo(String tripId, String token, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				token = tk;
			}
		}
		
		if (StringUtils.isNullOrEmpty(tripId) || StringUtils.isNullOrEmpty(token)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.ID, tripId);
		params.put(ServerType.TOKEN, token);
		
		RequestEngine.requestByPost(params, "my", "tripInfo.json", callback);
	}
	
	public static void getTripNow(String memberId, String token, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				token = tk;
			}
		}
		
		if (StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(token)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.MEMBER_ID, memberId);
		params.put(ServerType.TOKEN, token);
		
		// The current trip is read from the car group's borrowInfo endpoint, not from the my group
		// that the other two calls use.
		RequestEngine.requestByPost(params, "car", "borrowInfo.json", callback);
	}
}
