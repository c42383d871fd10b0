/*
 * Checked exception that operations needing a logged-in user throw when nobody is logged in.
 */
package com.torsarel.android.ecar.message;

/**
 * 当用户没有登录时，包含用户信息的类进行相关操作会抛出异常
 */

public class UserNotLoginException extends Exception{

	public UserNotLoginException() {
		super();
	}
	
	public UserNotLoginException(String msg) {
		super(msg);
	}
}
