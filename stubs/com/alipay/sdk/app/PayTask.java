package com.alipay.sdk.app;

// Stand-in for the Alipay SDK's PayTask: no payment is ever made here, so every order ends as
// cancelled by the user (resultStatus 6001). Only a test may answer otherwise, by shadowing payV2.

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "用户中途取消");
		return result;
	}
}
