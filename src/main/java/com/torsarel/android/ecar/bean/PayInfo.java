/*
 * Holds the fields of a WeChat prepay request as plain strings, with getters and setters only.
 */
package com.torsarel.android.ecar.bean;

/**
 * 微信支付预支付信息，由 PayCallback 按键名填充
 */
public class PayInfo {

	private String appid;
	private String noncestr;
	/**
	 * "package" is a reserved word in Java and cannot be a field name. Whatever fills this class
	 * must therefore map that key to this field by hand.
	 */
	private String packagenName; // JSON 键为 package
	private String partnerid;
	private String timestamp;
	private String prepayid;
	private String sign;
	/**
	 * This id is text, whereas AlipayOrderResult keeps its order id as an int.
	 */
	private String id; // 服务器订单ID

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getPackagenName() {
		return packagenName;
	}

	public void setPackagenName(String packagenName) {
		this.packagenName = packagenName;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
