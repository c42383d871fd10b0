/*
 * Parses data into a single Announcement; since it implements ApiCallback directly, every concrete
 * subclass must also write onPage itself.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.Announcement;
import com.torsarel.android.ecar.engine.base.ApiCallback;

/**
 * 公告详细回调
 * */
public abstract class AnnouncementDetailCallback implements ApiCallback<Announcement>{

	@Override
	public Announcement transform(String data) {
		return  JSON.parseObject(data, Announcement.class);
	}
	
}
