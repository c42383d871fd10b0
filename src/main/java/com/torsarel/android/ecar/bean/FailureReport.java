/*
 * Holds the fault report form that ReportEngine.requestReport checks and posts. This class only
 * stores the values and checks none of them.
 */
package com.torsarel.android.ecar.bean;

/**
 * 故障上报表单
 */
public class FailureReport {

	/**
	 * The int defaults to 0 when never set, and ReportEngine always sends it as decimal text.
	 */
	private int type; // 0 网点 1 车辆 2 其他
	private String content;
	private String address; // JSON 文本，含地址和经纬度
	private String imgPath; // JSON 文本 {"image1":..}
	private String carNumber;
	/**
	 * When this is left empty, ReportEngine fills it with the saved token through setToken.
	 */
	private String token;
	private String memberId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
