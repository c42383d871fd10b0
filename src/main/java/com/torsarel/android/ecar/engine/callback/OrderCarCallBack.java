/*
 * Logs the data string and hands it unchanged to onSucceed as a String.
 */
package com.torsarel.android.ecar.engine.callback;

import com.torsarel.android.ecar.engine.base.BaseCallback;
import com.torsarel.android.ecar.util.Logger;

public abstract class OrderCarCallBack extends BaseCallback<String>{
	@Override
	public String transform(String data) {
		Logger.d(data);
		return data;
	}
}
