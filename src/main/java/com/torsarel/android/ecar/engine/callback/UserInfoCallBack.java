/*
 * Binds the data string to a User object; onSucceed gets it, or null when the response carried no
 * data.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.base.BaseCallback;

/**
 * 用户信息回调
 */
public abstract class UserInfoCallBack extends BaseCallback<User>{

	@Override
	public User transform(String data) {
		
		return JSON.parseObject( data, User.class);
	}

}
