/*
 * Callback contract for one request: transform turns the envelope's data string into T, and
 * onSucceed, onFailed or onPage then report the outcome.
 */
package com.torsarel.android.ecar.engine.base;

/**
 * 回调接口
 * <T> 表示转换成的对象数据类型
 * */
public interface ApiCallback<T>{

	void onSucceed(T t, String message);

	void onFailed(int code, String message);
	
	void onPage(int pageIndex, int currentSize, int allSize,int total);

	/**
	 * data字段返回的字符串转换成相关的java bean对象，返回字符串转换成的对象
	 * */
	T transform(String data);
}
