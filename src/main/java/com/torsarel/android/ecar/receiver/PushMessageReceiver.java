/*
 * Receives push broadcasts and handles two action codes. For the client-id action, it stores the
 * id in shared preferences under "push_client_id". For the pass-through action, it turns the
 * payload into a QPushMessage, stamps it with the time, and adds it to a static in-memory list. It
 * then broadcasts "com.torsarel.qtqx.new_coming_message" so a screen can come and drain the list
 * through getMessages.
 */
package com.torsarel.android.ecar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torsarel.android.ecar.domain.QPushMessage;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushMessageReceiver extends BroadcastReceiver {
	
	/**
	 * Static buffer shared by every receiver instance and the static helpers. It lives only as
	 * long as the process and grows until getMessages or clear empties it.
	 */
	private static List<QPushMessage> messages = new ArrayList<QPushMessage>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Logger.d("消息推送");
		switch(bundle.getInt("action")) {
		case 10002:		// 获取 clientid
			String clientId = bundle.getString("clientid");
			Logger.d("clientId = " + clientId);
			SPUtils.setString(context, "push_client_id", clientId);
			break;
		case 10001:		// 透传消息
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				Logger.d("消息推送：" + data);
				QPushMessage message = null;
				try {
					message = JSON.parseObject(data, QPushMessage.class);
					if (message == null) {
						// A blank payload parses to null instead of throwing.
						throw new JSONException("empty payload");
					}
				} catch (JSONException e) {
					// A payload that is not valid JSON, or is blank, is still kept, with no title
					// and the raw text as content.
					message = new QPushMessage();
					message.setTitle(null);
					message.setContent(data);
				}
				// Both parsed and fallback messages get the local arrival time, overriding any
				// time the JSON carried.
				message.setTime(new Date());
				messages.add(message);
				// Carries no extras, so listeners must fetch the content through getMessages.
				Intent i = new Intent("com.torsarel.qtqx.new_coming_message");
				context.sendBroadcast(i);
				Logger.d("发送广播");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取消息列表，并清空已缓存的消息
	 */
	public static List<QPushMessage> getMessages() {
		// Returns a snapshot copy and then empties the shared list, so each buffered message is
		// handed out once. A second call with no new pushes returns an empty list.
		List<QPushMessage> mess = new ArrayList<QPushMessage>();
		for (QPushMessage message:messages) {
			mess.add(message);
		}
		messages.clear();
		return mess;
	}
	
	public static void addMessage(QPushMessage message) {
		messages.add(message);
	}
	
	/**
	 * 清空列表
	 */
	public static void clear() {
		messages.clear();
	}
}
