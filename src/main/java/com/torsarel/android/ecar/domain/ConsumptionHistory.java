/*
 * Holds one wallet record and derives its display title and signed money text from its type.
 */
package com.torsarel.android.ecar.domain;

/**
 * 消费记录列表项（旧版钱包列表使用）
 */
public class ConsumptionHistory {

	private String time;
	private float money;
	private int state; // 1 已完成
	private int type; // 0 消费, 1 充值, 2 提现

	/**
	 * 按类型返回标题，未知类型为空串
	 */
	public String getTitle() {
		switch (type) {
		case 0:
			return "消费";
		case 1:
			return "充值";
		case 2:
			return "提现";
		}
		return "";
	}

	/**
	 * 充值显示 "+￥x.x"，其余显示 "-￥x.x"
	 */
	public String getMoneyStr() {
		// The amount is formatted to one decimal place using the default locale. For example,
		// 12.34 shows as -￥12.3 for a spend and +￥12.3 for a top-up; an unknown type also gets the
		// minus sign.
		return (type == 1 ? "+￥" : "-￥") + String.format("%.1f", money);
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
