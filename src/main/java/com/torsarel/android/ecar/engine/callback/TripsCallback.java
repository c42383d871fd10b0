/*
 * Parses data as a JSON array of TripItinerary and hands the resulting list to onSucceed.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.TripItinerary;
import com.torsarel.android.ecar.engine.base.BaseCallback;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.List;

/**
 * 行程回调
 * 
 * */
public abstract class TripsCallback extends BaseCallback<List<TripItinerary>> {

	@Override
	public List<TripItinerary> transform(String data) {
		// Empty or null data returns null without parsing; BasePostApi reaches the same null
		// result by not calling transform at all.
		if (StringUtils.isNullOrEmpty(data)) {
			return null;
		}
		return JSON.parseArray(data, TripItinerary.class);
	}

}
