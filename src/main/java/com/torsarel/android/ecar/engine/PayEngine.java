/*
 * Builds the recharge payment requests. Both order methods share one private routine that resolves
 * the token, checks the fields and posts the order form. A separate call posts the payment result.
 * Each request goes through RequestEngine to the pay module; bad input is reported to the callback
 * at once, with no network call.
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

/**
 * 
 * @ClassName: PayEngine
 * @Description: 充值支付接口
 */
public class PayEngine {

	/**
	 * 请求支付宝充值订单 (payMethod ServerType.TYPE_PAY_ALIPAY)
	 */
	public static void getAlipayOrder(String memberId, String payMethod, String payAccount, String token, String money, ApiCallback callback) {
		// Both public order methods pass straight through to the same routine; only the caller's
		// payMethod value tells Alipay from WeChat.
		requestOrder(memberId, payMethod, payAccount, token, money, callback);
	}

	/**
	 * 请求微信充值订单 (payMethod ServerType.TYPE_PAY_WECHAT)
	 */
	public static void getPayInfo(String memberId, String payMethod, String payAccount, String token, String money, ApiCallback callback) {
		requestOrder(memberId, payMethod, payAccount, token, money, callback);
	}

	/**
	 * 支付结果回传. state: "1" 成功, "0" 失败, "2" 取消/错误. No token is sent.
	 */
	public static void requestPayCallback(String orderId, String state, ApiCallback callback) {
		// A null or empty id or state fails at once. The callback is called directly, so it must
		// not be null here.
		if (StringUtils.isNullOrEmpty(orderId) || StringUtils.isNullOrEmpty(state)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.ID, orderId);
		params.put("state", state);
		RequestEngine.requestByPost(params, "pay", "callback.json", callback);
	}

	/**
	 * Both pay methods post the same order form; the method tells them apart. payAccount may be
	 * empty (the callers send ""), the other values are required.
	 */
	private static void requestOrder(String memberId, String payMethod, String payAccount, String token, String money, ApiCallback callback) {
		// Same stored-token fallback as the other engines.
		if (StringUtils.isNullOrEmpty(token)) {
			// An empty token is replaced by the one saved under "token" in preferences. If none is
			// saved, the callback gets the token error, the invalidation broadcast is sent, and no
			// request is made.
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

		// The token is checked again because a saved empty string passes the null test above.
		if (StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(payMethod)
				|| StringUtils.isNullOrEmpty(money) || StringUtils.isNullOrEmpty(token)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.MEMBER_ID, memberId);
		params.put(ServerType.PAY_METHOD, payMethod);
		// A null account is sent as an empty string, so the key is always present in the form.
		params.put(ServerType.PAY_ACCOUNT, payAccount == null ? "" : payAccount);
		params.put(ServerType.MONEY, money);
		params.put(ServerType.TOKEN, token);
		RequestEngine.requestByPost(params, "pay", "order.json", callback);
	}

}
