/*
 * Maps the data string to one AppointmentInfo object by field name; subclasses implement only
 * onSucceed and onFailed.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.AppointmentInfo;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 预约网络数据回调
 * */
public abstract class AppointmentInfoCallback extends BaseCallback<AppointmentInfo> {
	@Override
	public AppointmentInfo transform(String data) {
		return JSON.parseObject(data, AppointmentInfo.class);
	}
}
