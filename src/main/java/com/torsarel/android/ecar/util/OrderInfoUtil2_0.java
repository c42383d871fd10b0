package com.torsarel.android.ecar.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.torsarel.android.ecar.bean.AlipayOrderResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝订单信息 (Alipay v2 app pay, RSA2): builds the order parameters of a server order, the
 * request string and its signature. orderInfo = buildOrderParam(map) + "&" + getSign(map, key).
 */
public class OrderInfoUtil2_0 {

	/**
	 * 构造支付订单参数
	 */
	public static Map<String, String> buildOrderParamMap(String appId, AlipayOrderResult order) {
		// ordered keys, so the same order always gives the same biz_content
		JSONObject biz = new JSONObject(true);
		biz.put("out_trade_no", order.getOutTradeNo());
		biz.put("total_amount", order.getTotalAmount());
		biz.put("subject", order.getSubject());
		biz.put("body", order.getBody());
		biz.put("product_code", "QUICK_MSECURITY_PAY");

		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		params.put("biz_content", biz.toJSONString());
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("sign_type", "RSA2");
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		params.put("version", "1.0");
		return params;
	}

	/**
	 * 构造支付订单请求串: key=value pairs sorted by key, values URL-encoded (UTF-8), joined with &.
	 */
	public static String buildOrderParam(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (String key : sortedKeys(params)) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(encode(params.get(key)));
		}
		return sb.toString();
	}

	/**
	 * 对支付参数签名: SHA256withRSA over the sorted, unencoded key=value pairs.
	 * 
	 * @param privateKey PKCS8 private key, base64
	 * @return "sign=" + the URL-encoded base64 signature, or "" when the key can't be used
	 */
	public static String getSign(Map<String, String> params, String privateKey) {
		StringBuilder content = new StringBuilder();
		for (String key : sortedKeys(params)) {
			if (content.length() > 0) {
				content.append("&");
			}
			String value = params.get(key);
			content.append(key).append("=").append(value == null ? "" : value);
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update(content.toString().getBytes("UTF-8"));
			return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			Logger.e("支付宝订单签名失败:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			// not base64, e.g. the placeholder key
			Logger.e("支付宝私钥格式错误:" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Logger.e(e.getMessage());
		}
		return "";
	}

	private static List<String> sortedKeys(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		return keys;
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
