/*
 * Holds one locally stored recharge order and whether its pay result has been sent back to the
 * server. toString gives a short text form of the order.
 */
package com.torsarel.android.ecar.db.po;

/**
 * 本地保存的充值订单，支付结果尚需回传服务器
 */
public class OrderState {

	private int id; // 数据表主键 _id
	private int recordId; // 服务器订单ID
	private int state; // 支付结果 1 成功 0 失败 2 取消
	/**
	 * -1 stands for no logged-in member, so code that reads this value must not use it as a real
	 * member id.
	 */
	private int memberId; // 会员ID，未登录为 -1
	private boolean update; // 是否已回传

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(id).append(",");
		builder.append("recordId:").append(recordId).append(",");
		builder.append("state:").append(state).append(",");
		// toString leaves out memberId, so two rows that differ only by member print the same
		// text.
		builder.append("update:").append(update).append("}");
		
		return builder.toString();
	}
}
