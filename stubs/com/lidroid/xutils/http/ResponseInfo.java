package com.lidroid.xutils.http;

// Stand-in for xUtils' ResponseInfo.

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
