/*
 * Variant of ApiCallback whose outcome methods also carry a requestId, so one callback can serve
 * several requests; it has no paging hook.
 */
package com.torsarel.android.ecar.engine.base;

/**
 * 回调接口
 * <T> 表示转换成的对象数据类型
 * */
public interface ApiNativeCallback<T>{

	void onSucceed(int requestId, T t, String message);

	void onFailed(int requestId, int code, String message);

	/**
	 * data字段返回的字符串转换成相关的java bean对象，返回字符串转换成的对象
	 * */
	T transform(String data);
}
