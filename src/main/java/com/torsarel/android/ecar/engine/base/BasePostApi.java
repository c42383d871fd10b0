/*
 * Runs HTTP requests on a new background thread each and turns the server's JSON envelope into
 * callback calls. httpPost and httpGet only start a thread that calls post or get; these block on
 * OkHttp, parse the body as ResultData, and on success hand a non-empty data string to
 * callback.transform before calling onSucceed. Every callback method therefore runs on that worker
 * thread, not on the caller's thread. Local failures (empty body, bad JSON, IO errors) are
 * reported with code -99999, while server failures pass the envelope's own code through.
 */
package com.torsarel.android.ecar.engine.base;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torsarel.android.ecar.engine.vo.ResultData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.StringUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 基本网络post数据处理类
 * @uml.dependency   supplier="com.torsarel.android.ecar.engine.base.ApiCallback"
 */
public class BasePostApi  {

	/**
	 * post sends the map as a form body, except for a "token" entry, which becomes the token
	 * request header instead; posts also report paging, gets do not.
	 */
	@SuppressWarnings("unchecked")
	private <T> void post(final String url, Map<String, String> params,
			ApiCallback<T> callback) {
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// 支持参数为空的情况
		String token = null;
		// Iterating needs a non-null map; an empty map simply gives an empty form.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getKey().equals("token")) {
				token = param.getValue();
			} else {
				// A null value is sent as an empty field rather than dropped, so the key still
				// reaches the server.
				if (param.getValue() == null) {
					builder.add(param.getKey(), "");
				} else {
					builder.add(param.getKey(), param.getValue());
				}
			}
		}
		RequestBody formBody = builder.build();

		Logger.d("post url:" + url);
		Request.Builder requestBuilder = new Request.Builder();
		
		// Without a token entry, or with an empty one, the header is still added but with an empty
		// value.
		Request request = requestBuilder.url(url).post(formBody).addHeader("token", StringUtils.isNullOrEmpty(token)?"":token).build();
		ResultData result;
		try {
			// execute blocks until the response arrives, which is why callers reach this only
			// through the thread started in httpPost.
			Response response = client.newCall(request).execute();
			String value = response.body().string();
			result = JSON.parseObject(value, ResultData.class);
			if (result == null) {
				// An empty body parses to no envelope at all, a local failure like bad JSON.
				callback.onFailed(-99999, "返回数据为空");
			} else if (result.getSuccess()) {
				// 此处转换数据
				String data = result.getData();
				// 当data为空的时候转换处理：针对删除等不需要返回数据的情况以及登陆失败等情况
				if (StringUtils.isNullOrEmpty(data)) {
					// onSucceed gets null here, so each handler must accept a null result when the
					// server sends no data.
					callback.onSucceed(null, result.getMessage());
				} else {
					// 转换数据给回调方法
					callback.onSucceed(callback.transform(data),
							result.getMessage());
				}
				// 分页信息转换回调
				callback.onPage(result.getPageIndex(),
						result.getTotalPage(), result.getTotalPage(), result.getTotalRecord());
			} else {
				// An empty server message is replaced by a generic text, so onFailed never
				// receives an empty message from this branch.
				if (StringUtils.isNullOrEmpty(result.getMessage())) {
					callback.onFailed(result.getCode(), "请求失败");
				} else {

					callback.onFailed(result.getCode(), result.getMessage());
				}
			}
		} catch (JSONException e) {
			Logger.d("网络数据转换为JSON错误");
			// A JSONException thrown inside callback.transform also lands here, so a malformed
			// data payload is reported through onFailed rather than ending the thread.
			callback.onFailed(-99999, e.getMessage());
		} catch (IOException e) {
			Logger.d("网络请求IO错误");
			
			// IO exceptions can carry no message, so a fallback text is substituted; the code
			// -99999 marks every local failure.
			if (StringUtils.isNullOrEmpty(e.getMessage())) {
				callback.onFailed(-99999, "网络错误");
			} else {
				callback.onFailed(-99999, e.getMessage());
			}
		}
	}

	/**
	 * Builds the query by hand, values URL-encoded. For url "u" and {a=1, b=2} the result is
	 * "u?a=1&b=2"; with no params the trailing "?" is removed instead.
	 */
	private <T> void get(String url, Map<String, String> params,
			ApiCallback<T> callback) {
		OkHttpClient client = new OkHttpClient();

		StringBuffer sb = new StringBuffer(url);
		sb.append("?");
		// A null map is allowed here; "u" then becomes "u?" and the deletion below turns it back
		// into "u".
		if (params != null) {
			for (String key : params.keySet()) {
				// Only values are encoded, not keys; every pair ends with "&", which is why
				// exactly one trailing character is deleted afterwards.
				sb.append(String.format("%s=%s&", key, Uri.encode(params.get(key))));
			}
		}
		// 去除多余的&符号
		sb.deleteCharAt(sb.length() - 1);
		String getUrl = sb.toString();
		Logger.d("get url:" + getUrl);
		Request request = new Request.Builder().url(getUrl).get().build();

		ResultData result;
		try {
			Response response = client.newCall(request).execute();
			String value = response.body().string();
			Logger.d("post result:" + value);
			result = JSON.parseObject(value, ResultData.class);
			if (result == null) {
				callback.onFailed(-99999, "返回数据为空");
			} else if (result.getSuccess()) {
				// 此处转换数据
				String data = result.getData();
				// Same success and failure rules as post, except that get never calls onPage.
				if (StringUtils.isNullOrEmpty(data)) {
					callback.onSucceed(null, result.getMessage());
				} else {
					callback.onSucceed(callback.transform(data),
							result.getMessage());
				}
			} else {
				if (StringUtils.isNullOrEmpty(result.getMessage())) {
					callback.onFailed(result.getCode(), "请求失败");
				} else {

					callback.onFailed(result.getCode(), result.getMessage());
				}
			}
		} catch (JSONException e) {
			callback.onFailed(-99999, e.getMessage());
		} catch (IOException e) {
			// Unlike post, the IO message is passed through as it is, even when it is null.
			callback.onFailed(-99999, e.getMessage());
		}

	}

	/**
	 * Returns at once; the result arrives later on the new thread through callback.
	 */
	public <T> void httpGet(final String url, final Map<String, String> params, final ApiCallback<T> callback) {
		new Thread() {
			@Override
			public void run() {
				get(url, params, callback);
			}
		}.start();
	}

	/**
	 * post获取网络请求结果，处理了分页
	 * */
	public <T> void httpPost(final String url, final Map<String, String> params, final ApiCallback<T> callback) {
		new Thread() {
			@Override
			public void run() {
				post(url, params, callback);
			}
		}.start();
	}
}
