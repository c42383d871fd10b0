/*
 * Parses data into a Version object from the update request package; subclasses react to it in
 * onSucceed.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.common.update.request.Version;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 更新回调
 * 
 * */

public abstract class UpdateCallback  extends  BaseCallback<Version>  {

	@Override
	public Version transform(String data) {
		return JSON.parseObject(data, Version.class);
	}
}
