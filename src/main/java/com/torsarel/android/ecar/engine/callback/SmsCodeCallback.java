package com.torsarel.android.ecar.engine.callback;

import com.torsarel.android.ecar.engine.base.ApiCallback;

/**
 * 短信发送回调
 * */
public abstract class SmsCodeCallback implements ApiCallback {
}
