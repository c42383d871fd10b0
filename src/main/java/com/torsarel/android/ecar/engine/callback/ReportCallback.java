/*
 * Passes the data string through untouched, so onSucceed receives the raw JSON text.
 */
package com.torsarel.android.ecar.engine.callback;

import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 直接返回data字符串的回调
 */
public abstract  class ReportCallback extends BaseCallback<String> {
	@Override
	public String transform(String data){
		return data;
	}
}
