/*
 * Reads only title, text and custom from body, each "" when absent, while Umeng's UMessage also
 * reads fields such as msg_id, ticker and extra.
 */
package com.umeng.message.entity;

// Stand-in for the Umeng push SDK's message: {"body":{"title":..,"text":..,"custom":..}}.

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
	public String title;
	public String text;
	public String custom;

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		custom = body.optString("custom");
	}
}
