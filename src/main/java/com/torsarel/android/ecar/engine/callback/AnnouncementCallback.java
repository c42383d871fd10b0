/*
 * Parses the data string as a JSON array into a list of Announcement; subclasses handle the
 * outcome, and onPage stays empty unless they override it.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.Announcement;
import com.torsarel.android.ecar.engine.base.BaseCallback;

import java.util.List;

/**
 * 公告回调
 * */
public abstract class AnnouncementCallback extends BaseCallback<List<Announcement>> {

	@Override
	public List<Announcement> transform(String data) {
		return JSON.parseArray(data, Announcement.class);
	}

}
