/*
 * Binds the data string to one SiteData object; SiteDataListCallback parses the same type as an
 * array instead.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.SiteData;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 分站详细回调
 */
public abstract class SiteDataDetailCallBack extends BaseCallback<SiteData> {

	@Override
	public SiteData transform(String data) {
		return JSON.parseObject( data, SiteData.class);
	}

}
