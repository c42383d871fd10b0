package com.tencent.mm.sdk.modelpay;

// Stand-in for the WeChat SDK's payment response (type 5, COMMAND_PAY_BY_WX).

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return 5;
	}
}
