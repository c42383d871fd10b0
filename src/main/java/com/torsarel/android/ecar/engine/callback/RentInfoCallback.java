/*
 * Binds the data string to a single RentInfo object, which BasePostApi then passes to the
 * subclass's onSucceed.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.RentInfo;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 租车网络数据回调
 * */
public abstract class RentInfoCallback extends BaseCallback<RentInfo> {
	@Override
	public RentInfo transform(String data) {
		return JSON.parseObject(data, RentInfo.class);
	}
}
