/*
 * Parses the success data string as one AlipayOrderResult object; subclasses supply onSucceed and
 * onFailed, and paging is ignored.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.AlipayOrderResult;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 支付宝支付订单回调
 * */

public abstract class AlipayOrderCallback extends
		BaseCallback<AlipayOrderResult> {
	@Override
	public AlipayOrderResult transform(String data) {
		return JSON.parseObject(data, AlipayOrderResult.class);
	}
}
