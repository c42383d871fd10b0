/*
 * Listener for image uploads that reports percent through progress and the final outcome as a
 * message through onSuccess or onFail.
 */
package com.torsarel.android.ecar.engine.callback;

/**
 * 图片上传分段回调
 * 
 * */
public interface ImageProgressCallback {

	void onSuccess(String message);

	void onFail(String message);

	/**
	 * 只包含段信息，还没有验证是否请求成功：在OnSuccess回调的时候，用户需要主动去查询是否以及上传的内容
	 * 
	 * */
	void progress(int percent);

}
