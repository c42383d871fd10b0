/*
 * Maps the response data string to a single CarStateInfo object; paging reports are ignored
 * through BaseCallback's empty onPage.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.CarStateInfo;
import com.torsarel.android.ecar.engine.base.BaseCallback;

//车状态回调
public abstract class CarStateInfoCallback extends BaseCallback<CarStateInfo> {

	@Override
	public CarStateInfo transform(String data) {
		return JSON.parseObject(data, CarStateInfo.class);
	}
}
