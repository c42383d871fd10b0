/*
 * The single path for posting forms: it joins the server address, module and action into one URL
 * and hands that URL, the params and the callback to one shared BasePostApi.
 */
package com.torsarel.android.ecar.engine;

import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.engine.base.BasePostApi;

import java.util.Map;

/**
 * 接口请求入口：地址为 SERVER_URL + module + "/" + action，由 BasePostApi 在新线程中 post。
 * token 的取得和 -10000 广播由各 engine 在调用前处理
 */
public class RequestEngine {

	private static final BasePostApi postApi = new BasePostApi();

	/**
	 * callback 为 null 时（不关心结果的请求）结果被丢弃
	 */
	public static <T> void requestByPost(Map<String, String> params, String module, String action,
			ApiCallback<T> callback) {
		// No separator is added between SERVER_URL and module. For example, "pay" and "order.json"
		// give SERVER_URL + "pay/order.json".
		String url = ServerConfig.SERVER_URL + module + "/" + action;
		if (callback == null) {
			// A null callback is replaced by one whose methods do nothing and whose transform
			// returns null, so BasePostApi always receives a non-null callback.
			callback = new IgnoreCallback<T>();
		}
		postApi.httpPost(url, params, callback);
	}

	/**
	 * 忽略一切结果的回调
	 */
	private static class IgnoreCallback<T> implements ApiCallback<T> {

		@Override
		public void onSucceed(T t, String message) {
		}

		@Override
		public void onFailed(int code, String message) {
		}

		@Override
		public void onPage(int pageIndex, int currentSize, int allSize, int total) {
		}

		@Override
		public T transform(String data) {
			return null;
		}
	}
}
