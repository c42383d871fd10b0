/*
 * Holds the logged-in member's profile, balances, mileage and auth state as plain fields. It has
 * no logic: every getter returns the stored value unchanged, and no setter checks its input.
 */
package com.torsarel.android.ecar.bean;

/**
 * 登录用户信息（user/login.json、my/info.json 等接口的 data），也以 JSON 形式缓存在 UserCache
 */
public class User {

	/**
	 * The id is an int here, whereas Feedback and FailureReport keep memberId as text.
	 */
	private int id; // 会员ID
	private String code; // 账号，即手机号
	private String token; // 登录令牌
	private String nickname; // 昵称
	private String headImg; // 头像地址
	/**
	 * An absent value leaves 0, which matches neither of the listed values.
	 */
	private int userSex; // 性别 1男 2女
	private String realName; // 真实姓名
	private String cardNo; // 证件号
	private String cardImg; // 证件照片
	private String contactPhone; // 联系电话
	private String bankAccountNumber; // 银行卡号，null 为未绑定
	/**
	 * A single int holds only one of the listed states at a time.
	 */
	private int authState; // 认证状态 0未认证 1身份证 2银行卡 3证件照片
	/**
	 * Because the field is boolean, its getter is named isBorrowState rather than getBorrowState.
	 */
	private boolean borrowState; // 是否在租车中
	/**
	 * Money is held as float, so an amount such as 0.1 is not exact, and repeated sums can drift
	 * by small fractions.
	 */
	private float totalMoney; // 总金额，含300押金
	private float freezeMoney; // 冻结金额
	private int userPoint; // 积分
	/**
	 * The distance is in metres, so a value of 12500 shows as 12.5 km.
	 */
	private float milestones; // 总里程，米

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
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

	public String getCardImg() {
		return cardImg;
	}

	public void setCardImg(String cardImg) {
		this.cardImg = cardImg;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public void setBankAccountNumber(String bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}

	public int getAuthState() {
		return authState;
	}

	public void setAuthState(int authState) {
		this.authState = authState;
	}

	public boolean isBorrowState() {
		return borrowState;
	}

	public void setBorrowState(boolean borrowState) {
		this.borrowState = borrowState;
	}

	public float getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(float totalMoney) {
		this.totalMoney = totalMoney;
	}

	public float getFreezeMoney() {
		return freezeMoney;
	}

	public void setFreezeMoney(float freezeMoney) {
		this.freezeMoney = freezeMoney;
	}

	public int getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(int userPoint) {
		this.userPoint = userPoint;
	}

	public float getMilestones() {
		return milestones;
	}

	public void setMilestones(float milestones) {
		this.milestones = milestones;
	}
}
