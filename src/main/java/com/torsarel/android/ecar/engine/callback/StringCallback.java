/*
 * Returns data as it is, so onSucceed gets the raw data string, or null when the data was empty.
 */
package com.torsarel.android.ecar.engine.callback;

import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 直接返回reps中的data数据类型的回调为字符串
 * 
 * */
public abstract class StringCallback extends BaseCallback<String>{

	@Override
	public String transform(String data) {
		return data;
	}

}
