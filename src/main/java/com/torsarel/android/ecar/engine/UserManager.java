/*
 * Keeps the logged-in user and the rented car's plate number in memory through one instance
 * created at class load. Both fields are volatile, so a value set on one thread is seen by readers
 * on other threads, with no locking.
 */
package com.torsarel.android.ecar.engine;

import com.torsarel.android.ecar.bean.User;

/**
 * 当前登录用户和所租车辆的内存保存，持久化由 cache.UserCache 负责
 */
public class UserManager {

	private static final UserManager instance = new UserManager();

	/** 登录用户，null 表示未登录 */
	private volatile User mLoginUser;
	/** 当前所租车辆的车牌号，可为 null */
	private volatile String mCarNumber;

	private UserManager() {
	}

	public static UserManager getInstance() {
		return instance;
	}

	public User getLoginUser() {
		return mLoginUser;
	}

	public void setLoginUser(User user) {
		mLoginUser = user;
	}

	public String getCarNumber() {
		return mCarNumber;
	}

	public void setCarNumber(String carNumber) {
		mCarNumber = carNumber;
	}
}
