/*
 * Parses the registration response data into a User; onSucceed receives it, or null when data was
 * empty.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 注册回调
 * 
 * */
public abstract class RegisterInfoCallback extends BaseCallback<User> {

	@Override
	public User transform(String data) {
		return JSON.parseObject(data, User.class);
	}

}
