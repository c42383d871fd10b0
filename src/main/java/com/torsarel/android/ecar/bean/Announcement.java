/*
 * Carries the title and content of one announcement as plain strings, with getters and setters and
 * no checks.
 */
package com.torsarel.android.ecar.bean;

/**
 * 服务器推送的公告消息（my/pushList.json、my/pushInfo.json）
 */
public class Announcement {

	private String pushTitle;
	private String pushContent;

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}
}
