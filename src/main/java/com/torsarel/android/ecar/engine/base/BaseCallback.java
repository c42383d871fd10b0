/*
 * Gives ApiCallback an empty onPage, so subclasses only need to supply transform, onSucceed and
 * onFailed.
 */
package com.torsarel.android.ecar.engine.base;

/**
 * 网络通讯数据接口接口，用户可以实现onPage()接口，并将相关的分页信息封装到适当的对象中
 * 
 * @param <T>
 *            表示返回数据中data转换成的对象类型
 * */
public abstract class BaseCallback<T> implements ApiCallback<T> {

	@Override
	public void onPage(int pageIndex, int currentSize, int allSize,int total) {

	}
}
