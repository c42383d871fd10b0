/*
 * Implements the raw ApiCallback, so transform returns data as an Object and subclasses must also
 * implement onPage.
 */
package com.torsarel.android.ecar.engine.callback;

import com.torsarel.android.ecar.engine.base.ApiCallback;

/**
 * 扫码租车回调，直接返回data字符串
 */
public abstract class SweepRentCarCallBack implements ApiCallback {

	@Override
	public Object transform(String data) {
		return data;
	}
}
