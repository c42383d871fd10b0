package com.lidroid.xutils.http.callback;

// Stand-in for xUtils' RequestCallBack; every call comes on the main looper.

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onLoading(long total, long current, boolean isUploading) {
	}
}
