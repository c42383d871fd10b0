/*
 * Files a withdrawal request for a member: resolves the token, checks five values locally and
 * posts them to the withdraw group's apply endpoint. An empty token falls back to the one saved in
 * preferences. When none is saved, the callback gets ERROR_CODE_TOKEN_NOT_EXISTS and a
 * token_invalidate broadcast is sent.
 */
package com.torsarel.android.ecar.engine;

import android.content.Intent;

import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WithdrawEngine {
	
	public static void withdraw(String memberId, String money, String targetAccountType, String targetAccountNumber, String token, ApiCallback apiCallback) {
		
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				apiCallback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				token = tk;
			}
		}
		
		// money is only tested for being non-empty and is not parsed, so its format is left to the
		// server.
		if (StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(money) || StringUtils.isNullOrEmpty(targetAccountType)
				|| StringUtils.isNullOrEmpty(targetAccountNumber) || StringUtils.isNullOrEmpty(token)) {
			// The debug log lists the four caller values but not the token, which makes the empty
			// one visible.
			Logger.d("memberId:" + memberId + ",money:" + money + ",accountType:" + targetAccountType + ",account:" + targetAccountNumber);
			apiCallback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.MEMBER_ID, memberId);
		params.put(ServerType.MONEY, money);
		params.put(ServerType.TARGET_ACCOUNT_TYPE, targetAccountType);
		params.put(ServerType.TARGET_ACCOUNT_Number, targetAccountNumber);
		params.put(ServerType.TOKEN, token);

		RequestEngine.requestByPost(params, "withdraw", "apply.json", apiCallback);
	}

}
