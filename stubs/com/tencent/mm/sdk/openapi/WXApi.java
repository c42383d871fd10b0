package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat app behind the SDK. It takes no payment: a pay request comes back to
// <package>.wxapi.WXPayEntryActivity as a PayResp with errCode -2 (cancelled by the user). Only a
// test may answer otherwise, by shadowing payErrCode.

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApi implements IWXAPI {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private final Context mContext;

	WXApi(Context context) {
		mContext = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	/**
	 * 0x22000001 is the first version that supports payment.
	 */
	@Override
	public int getWXAppSupportAPI() {
		return 0x22000001;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		Intent intent = new Intent();
		intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_ERR_CODE, payErrCode());
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		handler.onResp(resp);
		return true;
	}

	/**
	 * -2: 用户取消, no payment is made.
	 */
	private int payErrCode() {
		return -2;
	}
}
