/*
 * Plain holder for one consumption record, with a getter and setter per field and a short toString
 * for logging. Its fields match the columns that ConsumeDaoImpl writes, with memberId going to
 * memeber_id.
 */
package com.torsarel.android.ecar.db.po;

/**
 * 消费记录
 */
public class Consume {
	
	/**
	 * Local table key. updateConsume never writes it, so changing it on an object leaves the
	 * stored row's key as it was.
	 */
	private int id;
	private String businessEventCode; //业务事件编码

	/**
	 * getMyConsumes sorts on this, newest first.
	 */
	private long createTime; // 日期
	private int fundFlow; // 资金流向

	/**
	 * updateConsume passes this value, as text, as the id that its where clause matches.
	 */
	private String consumeId; // 消费记录id

	private int memberId;
	/**
	 * A float, so amounts such as 0.1 are held only approximately.
	 */
	private float money; // 金额
	private int state; // 状态
	private int subTransCode;
	private String targetUserId; // 目标用户id
	
	private int targetUserType; // 目标用户类型
	private int transCode;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBusinessEventCode() {
		return businessEventCode;
	}
	public void setBusinessEventCode(String businessEventCode) {
		this.businessEventCode = businessEventCode;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getFundFlow() {
		return fundFlow;
	}
	public void setFundFlow(int fundFlow) {
		this.fundFlow = fundFlow;
	}
	public String getConsumeId() {
		return consumeId;
	}
	public void setConsumeId(String consumeId) {
		this.consumeId = consumeId;
	}
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public float getMoney() {
		return money;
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
	public int getSubTransCode() {
		return subTransCode;
	}
	public void setSubTransCode(int subTransCode) {
		this.subTransCode = subTransCode;
	}
	public String getTargetUserId() {
		return targetUserId;
	}
	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}
	public int getTargetUserType() {
		return targetUserType;
	}
	public void setTargetUserType(int targetUserType) {
		this.targetUserType = targetUserType;
	}
	public int getTransCode() {
		return transCode;
	}
	public void setTransCode(int transCode) {
		this.transCode = transCode;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(id).append(",");
		builder.append("consumeId:").append(consumeId).append(",");
		builder.append("businessEventCode:").append(businessEventCode).append(",");
		builder.append("money:").append(money).append("}");
		
		return builder.toString();
	}
	
}
