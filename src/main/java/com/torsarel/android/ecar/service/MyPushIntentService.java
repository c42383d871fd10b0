package com.torsarel.android.ecar.service;

import android.content.Context;
import android.content.Intent;

import com.torsarel.android.ecar.domain.QPushMessage;
import com.torsarel.android.ecar.receiver.PushMessageReceiver;
import com.torsarel.android.ecar.util.Logger;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 友盟推送消息处理: a message is kept in PushMessageReceiver's list like a pass-through message,
 * and the same broadcast tells the open screen (BaseActivity) to show it.
 */
public class MyPushIntentService extends UmengMessageService {

	@Override
	public void onMessage(Context context, Intent intent) {
		String body = intent.getStringExtra("body");
		Logger.d("友盟推送：" + body);
		if (body == null) {
			return;
		}
		try {
			UMessage msg = new UMessage(new JSONObject(body));
			QPushMessage message = new QPushMessage();
			message.setTitle(msg.title);
			message.setContent(msg.text);
			message.setTime(new Date());
			PushMessageReceiver.addMessage(message);
			context.sendBroadcast(new Intent("com.torsarel.qtqx.new_coming_message"));
		} catch (JSONException e) {
			Logger.e("推送消息解析失败:" + e.getMessage());
		}
	}

}
