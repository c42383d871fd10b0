/*
 * Sends GET or POST requests through the shared Volley queue and routes each reply to an
 * ApiCallback. Parameters are always appended to the URL as a query string, for POST as well as
 * GET. The body is parsed as a ResultData envelope. Only a successful envelope with a non-empty
 * data string goes through the callback's transform before onSucceed. Format errors, unsuccessful
 * envelopes and network errors all end in onFailed.
 */
package com.torsarel.android.ecar.common.update.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torsarel.android.ecar.engine.vo.ResultData;
import com.torsarel.android.ecar.util.HttpHelper;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.Map;

public class BaseApi {

    private static final int GET = Request.Method.GET;
    private static final int POST = Request.Method.POST;

    private <T> void request(int type, String baseUrl, Map<String, String> params, final ApiCallback<T> callback) {

        StringBuffer stringBuffer = new StringBuffer(baseUrl);

        stringBuffer.append("?");

        if (params != null) {

            for (String key : params.keySet())
                stringBuffer.append(String.format("%s=%s&", key, params.get(key)));
        }

        // Drops the last character, which is the trailing '&' after the final pair, or the lone
        // '?' when params is null or empty. For example, "u" with {version=1.0} becomes
        // "u?version=1.0&" and then "u?version=1.0".
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        String httpUrl = stringBuffer.toString();

        Logger.d("request url:" + httpUrl);

        RequestQueue requestQueue = HttpHelper.getRequestQueue();

        StringRequest stringRequest = new StringRequest(type, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The catch also covers a JSONException thrown from callback.transform, so a bad
                // data payload ends in onFailed rather than escaping the listener.
                try {
                    ResultData value = JSON.parseObject(result, ResultData.class);
                    if (value == null) {
                        callback.onFailed("数据格式错误");
                    } else if (value.getSuccess()) {
                        String r = value.getData();
                        // Empty or null data is reported as a success with null, and transform is
                        // skipped.
                        if (StringUtils.isNullOrEmpty(r))
                            callback.onSucceed(null);
                        else
                            callback.onSucceed(callback.transform(r));
                    } else {
                        callback.onFailed(value.getMessage());
                    }
                } catch (JSONException e) {
                    Logger.e("数据格式错误,JSON解析错误");
                    callback.onFailed("数据格式错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A VolleyError's message can be null, so onFailed may receive null here.
                callback.onFailed(error.getMessage());
            }
        });

        // 30 s initial timeout, one retry, backoff multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                1, 1.0F));

        requestQueue.add(stringRequest);
    }

    public <T> void httpGet(String baseUrl, Map<String, String> params, final ApiCallback<T> callback) {

        request(GET, baseUrl, params, callback);
    }

    public <T> void httpPost(String baseUrl, Map<String, String> params, final ApiCallback<T> callback) {

        request(POST, baseUrl, params, callback);
    }

}
