/*
 * Holds a recharge order that the server created for Alipay, with plain getters and setters and no
 * checks.
 */
package com.torsarel.android.ecar.bean;

/**
 * 服务器生成的支付宝充值订单
 */
public class AlipayOrderResult {

	private int id; // 订单ID，支付结果回调时使用
	private String subject; // 订单标题
	private String body; // 订单描述
	/**
	 * The amount stays text, so this class does no float conversion or rounding.
	 */
	private String totalAmount; // 金额，元
	private String outTradeNo; // 商户订单号

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
}
