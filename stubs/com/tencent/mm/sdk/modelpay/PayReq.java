package com.tencent.mm.sdk.modelpay;

// Stand-in for the WeChat SDK's payment request (type 5, COMMAND_PAY_BY_WX).

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
