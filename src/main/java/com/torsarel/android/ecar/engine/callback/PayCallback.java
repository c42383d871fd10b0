/*
 * Builds a PayInfo field by field from the data JSON object, rather than binding the whole object
 * automatically.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torsarel.android.ecar.bean.PayInfo;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 微信支付订单回调
 * */

public abstract class PayCallback extends BaseCallback<PayInfo> {
	@Override
	public PayInfo transform(String data) {
		JSONObject jsonObject = JSON.parseObject(data);
		PayInfo payInfo = new PayInfo();
		// getString returns null for an absent key, so any missing key leaves its PayInfo field
		// null.
		payInfo.setAppid(jsonObject.getString("appid"));
		payInfo.setNoncestr(jsonObject.getString("noncestr"));
		// The JSON key "package" is stored through setPackagenName.
		payInfo.setPackagenName(jsonObject.getString("package"));
		payInfo.setPartnerid(jsonObject.getString("partnerid"));
		payInfo.setTimestamp(jsonObject.getString("timestamp"));
		payInfo.setPrepayid(jsonObject.getString("prepayid"));
		payInfo.setSign(jsonObject.getString("sign"));
		payInfo.setId(jsonObject.getString("id"));
		return payInfo;
	}
}
