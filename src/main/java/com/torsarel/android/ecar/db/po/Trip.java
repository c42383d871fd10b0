/*
 * Plain holder for one trip record, pairing out-site and in-site details with times, distance,
 * cycle counts, money and payment state. Each field has a getter and setter and matches a trip
 * column that TripDaoImpl's updateTrip writes. toString gives a short summary of where the trip
 * went from and to.
 */
package com.torsarel.android.ecar.db.po;

public class Trip {
	
	/**
	 * updateTrip never writes this field, so changing it on an object does not move the stored
	 * row.
	 */
	private int id; // 数据表主键
	private int memberId; // 会员ID

	/**
	 * Held as a String, unlike the numeric distance field.
	 */
	private String carInElecpile; // 车桩距离
	private String carNumber; // 车牌号
	private String inElecpileNumber; // 进站桩号
	private String inSiteName; // 进站站点名称
	private String inSiteNumber; // 进站站点编号
	private String outElecpileNumber; // 出站桩号
	private String outSiteName; // 出站站点名称
	private String outSiteNumber; // 出站站点编号
	
	private long createTime; // 创建时间， 用于行程列表排序
	/**
	 * updateTrip uses this as the id in its where clause, so it must equal the target row's id
	 * column, or the update changes 0 rows.
	 */
	private int tripId; // 行程ID
	/**
	 * A long, so any fractional part is lost before the value reaches this field.
	 */
	private long distance; // 公里数
	private int endCycles; // 结束充电圈数
	private long inTime; // 进站时间
	private long modifyTime; // 修改时间
	/**
	 * A float, so amounts such as 0.1 are held only approximately.
	 */
	private float money; // 金额
	private long outTime; // 出站时间
	private int payState; // 支付状态
	private int startCycles; // 开始充电圈数
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCarInElecpile() {
		return carInElecpile;
	}
	public void setCarInElecpile(String carInElecpile) {
		this.carInElecpile = carInElecpile;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getDistance() {
		return distance;
	}
	public void setDistance(long distance) {
		this.distance = distance;
	}
	public int getEndCycles() {
		return endCycles;
	}
	public void setEndCycles(int endCycles) {
		this.endCycles = endCycles;
	}
	public int getTripId() {
		return tripId;
	}
	public void setTripId(int tripId) {
		this.tripId = tripId;
	}
	public String getInElecpileNumber() {
		return inElecpileNumber;
	}
	public void setInElecpileNumber(String inElecpileNumber) {
		this.inElecpileNumber = inElecpileNumber;
	}
	public String getInSiteNumber() {
		return inSiteNumber;
	}
	public void setInSiteNumber(String inSiteNumber) {
		this.inSiteNumber = inSiteNumber;
	}
	public String getInSiteName() {
		return inSiteName;
	}
	public void setInSiteName(String inSiteName) {
		this.inSiteName = inSiteName;
	}
	public long getInTime() {
		return inTime;
	}
	public void setInTime(long inTime) {
		this.inTime = inTime;
	}
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public long getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public String getOutElecpileNumber() {
		return outElecpileNumber;
	}
	public void setOutElecpileNumber(String outElecpileNumber) {
		this.outElecpileNumber = outElecpileNumber;
	}
	public String getOutSiteName() {
		return outSiteName;
	}
	public void setOutSiteName(String outSiteName) {
		this.outSiteName = outSiteName;
	}
	public String getOutSiteNumber() {
		return outSiteNumber;
	}
	public void setOutSiteNumber(String outSiteNumber) {
		this.outSiteNumber = outSiteNumber;
	}
	public long getOutTime() {
		return outTime;
	}
	public void setOutTime(long outTime) {
		this.outTime = outTime;
	}
	public int getPayState() {
		return payState;
	}
	public void setPayState(int payState) {
		this.payState = payState;
	}
	public int getStartCycles() {
		return startCycles;
	}
	public void setStartCycles(int startCycles) {
		this.startCycles = startCycles;
	}
	
	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(id).append(",");
		builder.append("trip id:").append(tripId).append(",");
		builder.append("from:").append(outSiteName).append(",");
		builder.append("to:").append(inSiteName).append("}");
		
		return builder.toString();
	}
	
}
