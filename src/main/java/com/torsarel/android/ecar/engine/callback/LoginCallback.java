/*
 * Logs the raw user data and parses it into a User, which onSucceed receives; an empty data string
 * never reaches transform and yields null.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.base.BaseCallback;
import com.torsarel.android.ecar.util.Logger;

public abstract class LoginCallback extends  BaseCallback<User>  {

	@Override
	public User transform(String data) {
		Logger.d("user info:"+data);
		return JSON.parseObject(data, User.class);
	}
}
