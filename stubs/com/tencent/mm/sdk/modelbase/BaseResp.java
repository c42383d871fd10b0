package com.tencent.mm.sdk.modelbase;

// Stand-in for the WeChat SDK's response base. errCode: 0 ok, -1 error, -2 cancelled by the user.

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
