/*
 * Turns the data string, expected to be a JSON array, into a list of ConsumeRecord; onSucceed
 * receives that list, or null when data was empty.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.ConsumeRecord;
import com.torsarel.android.ecar.engine.base.BaseCallback;

import java.util.List;

/**
 * 消费记录回调
 */
public abstract class ConsumeListCallBack extends BaseCallback<List<ConsumeRecord>>{

	@Override
	public List<ConsumeRecord> transform(String data) {
		return JSON.parseArray( data, ConsumeRecord.class);
	}

}
