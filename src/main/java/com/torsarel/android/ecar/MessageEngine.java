/*
 * Static request helpers check their arguments and then POST under the "my" path. requestMessages
 * fetches one page of the push list for a user, and reqeustMessage fetches one push record by id.
 * Bad arguments go to the callback's onFailed with code -1, and no request is sent.
 */
package com.torsarel.android.ecar;

import com.torsarel.android.ecar.engine.RequestEngine;
import com.torsarel.android.ecar.engine.callback.AnnouncementCallback;
import com.torsarel.android.ecar.engine.callback.AnnouncementDetailCallback;

import java.util.HashMap;
import java.util.Map;

public class MessageEngine {

	public static void requestMessages(int uid, int page, AnnouncementCallback callback) {
		// A uid of 0 is accepted. Pages start at 1, so page 0 fails at once.
		if (uid < 0 || page <= 0) {
			callback.onFailed(-1, "请求参数不正确");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("aimUserId", String.valueOf(uid));
			params.put("page", String.valueOf(page));
			params.put("deviceType", "1");
			params.put("aimUserType", "0");
			RequestEngine.requestByPost(params, "my", "pushList.json", callback);
		}
	}

	public static void reqeustMessage(int recordId, AnnouncementDetailCallback callback) {
		if (recordId < 0) {
			callback.onFailed(-1, "请求参数不正确");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pushId", String.valueOf(recordId));
			RequestEngine.requestByPost(params, "my", "pushInfo.json", callback);
		}
	}
}
