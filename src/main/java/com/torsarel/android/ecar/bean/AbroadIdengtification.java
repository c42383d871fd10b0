/*
 * Holds the fields of a document-photo identification submission: member id, real name, card
 * number, token and the card image text. Each field has a plain getter and setter, and nothing is
 * checked.
 */
package com.torsarel.android.ecar.bean;

/**
 * 证件照片认证的提交内容（my/abroadIdentification.json）
 */
public class AbroadIdengtification {

	private String id; // 会员ID
	private String realName;
	private String cardNo; // 证件号
	/**
	 * The token is stored exactly as given; this class never fills it in.
	 */
	private String token;
	private String cardImg; // JSON 文本 {"image1":..,"image2":..}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCardImg() {
		return cardImg;
	}

	public void setCardImg(String cardImg) {
		this.cardImg = cardImg;
	}
}
