/*
 * Discards the data string: transform returns null, so onSucceed receives null whatever the server
 * sends.
 */
package com.torsarel.android.ecar.engine.callback;

import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 用户更新回调
 * 
 * */
public abstract  class UpdateUserCallback extends BaseCallback<String>{

	@Override
	public String transform(String data) {
		
		return null;
	}
}
