/*
 * Binds data to a single TripItinerary; because it implements ApiCallback directly, subclasses
 * must provide onPage along with onSucceed and onFailed.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.TripItinerary;
import com.torsarel.android.ecar.engine.base.ApiCallback;

/**
 * 行程回调
 * （由于行程BO对象中data数据对象是TripItinerary,故传到回调方法中直接获取行程对象，而不是行程列表）
 * */
public abstract class TripCallback implements ApiCallback<TripItinerary>{

	@Override
	public TripItinerary transform(String data) {
		return JSON.parseObject(data, TripItinerary.class);
	}

}
