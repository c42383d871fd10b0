/*
 * Posts feedback and fault reports to the report module through RequestEngine, after checking each
 * form. A failed check answers the callback at once. Only fault reports carry a token: it comes
 * from the form or, when that is empty, from saved preferences.
 */
package com.torsarel.android.ecar.engine;

import android.content.Intent;

import com.torsarel.android.ecar.bean.FailureReport;
import com.torsarel.android.ecar.bean.Feedback;
import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: ReportEngine
 * @Description: 意见反馈、故障上报接口
 */
public class ReportEngine {

	/**
	 * 意见反馈. title, content and memberId are required; imgPath (JSON text of the uploaded
	 * images) is sent only when set. No token.
	 */
	public static void requestFeedback(Feedback feedback, ApiCallback callback) {
		// The null check on the form comes first and short-circuits, so no getter is called on a
		// null form.
		if (feedback == null || StringUtils.isNullOrEmpty(feedback.getTitle())
				|| StringUtils.isNullOrEmpty(feedback.getContent()) || StringUtils.isNullOrEmpty(feedback.getMemberId())) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.TITLE, feedback.getTitle());
		params.put(ServerType.CONTENT, feedback.getContent());
		params.put(ServerType.MEMBER_ID, feedback.getMemberId());
		// Only null is skipped here; an empty imgPath is still sent as an empty value.
		if (feedback.getImgPath() != null) {
			params.put(ServerType.IMG_PATH, feedback.getImgPath());
		}
		RequestEngine.requestByPost(params, "report", "feedback.json", callback);
	}

	/**
	 * 故障上报. content, memberId and token are required; address, imgPath and carNumber are sent
	 * when set. The resolved token is stored back into the report.
	 */
	public static void requestReport(FailureReport report, ApiCallback callback) {
		if (report == null) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}

		if (StringUtils.isNullOrEmpty(report.getToken())) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			// With no saved token, the callback gets the token error, the invalidation broadcast
			// is sent, and nothing is posted.
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				// Writing the token into the report means the check below and the form both read
				// this one value.
				report.setToken(tk);
			}
		}

		// The token is checked again because a saved empty string passes the null test above.
		if (StringUtils.isNullOrEmpty(report.getContent()) || StringUtils.isNullOrEmpty(report.getMemberId())
				|| StringUtils.isNullOrEmpty(report.getToken())) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// The type is always sent as decimal text; an unset type goes as "0".
		params.put(ServerType.TYPE, report.getType() + "");
		params.put(ServerType.CONTENT, report.getContent());
		params.put(ServerType.MEMBER_ID, report.getMemberId());
		params.put(ServerType.TOKEN, report.getToken());
		// Each optional field is sent only when it is non-null; an empty string is still sent.
		if (report.getAddress() != null) {
			params.put(ServerType.ADDRESS, report.getAddress());
		}
		if (report.getImgPath() != null) {
			params.put(ServerType.IMG_PATH, report.getImgPath());
		}
		if (report.getCarNumber() != null) {
			params.put(ServerType.CAR_NUMBER, report.getCarNumber());
		}
		RequestEngine.requestByPost(params, "report", "failure.json", callback);
	}

}
