/*
 * Parses a JSON array in data into a list of SiteData for onSucceed; paging numbers go to
 * BaseCallback's empty onPage unless it is overridden.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.SiteData;
import com.torsarel.android.ecar.engine.base.BaseCallback;

import java.util.List;

/**
 * 分站查询回调
 * 
 * */

public abstract class SiteDataListCallback extends BaseCallback<List<SiteData>> {

	@Override
	public List<SiteData> transform(String data) {
		return JSON.parseArray(data, SiteData.class);
	}

}
