/*
 * Holds one pass-through push message: its title, its content and the time it was received.
 */
package com.torsarel.android.ecar.domain;

import java.util.Date;

/**
 * 透传推送消息，title 可为空
 */
public class QPushMessage {

	private String title;
	private String content;
	/**
	 * Date is mutable and the getter returns this same object, so a change made through it changes
	 * this message.
	 */
	private Date time; // 接收时间

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
