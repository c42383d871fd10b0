/*
 * Holds the feedback form that ReportEngine.requestFeedback checks and posts. There, title,
 * content and memberId must be non-empty; imgPath may stay null and is then left out of the
 * request.
 */
package com.torsarel.android.ecar.bean;

/**
 * 意见反馈表单
 */
public class Feedback {

	private String title;
	private String content;
	private String imgPath; // JSON 文本 {"image1":..}
	private String memberId;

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

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
