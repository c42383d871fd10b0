/*
 * Holds one rental record as private fields with a getter and setter each, covering where a car
 * went in and out, its timing, charge, payment state and cycle counts. No method computes anything
 * from the fields, so values such as the difference between endCycles and startCycles, or between
 * outTime and inTime, are left to callers. Unset fields read 0, false or null.
 */
package com.torsarel.android.ecar.bean;

/**
 * @des 租赁信息
 */
public class RentInfo {

    /**
     * The in group and the out group are independent fields; setting one group never touches the
     * other.
     */
    private String inElecpileNumber;
    private String inSiteName;
    private String inSiteNumber;

    private long inTime;
    /**
     * Read through isCarInElecpile rather than a get-prefixed method; it is false until set.
     */
    private boolean carInElecpile;
    private String carNumber;
    private long createTime;
    private int id;
    private int memberId;
    private long modifyTime;

    /**
     * money is a float, unlike TripItinerary where the same field is a String, so converting
     * between the two needs parsing or formatting.
     */
    private float money;
    private String outElecpileNumber;
    private String outSiteName;
    private String outSiteNumber;

    private long outTime;
    private int payState;

    /**
     * distanc is a long here while TripItinerary keeps distance as an int; a value above
     * Integer.MAX_VALUE copied across would be truncated by a narrowing cast.
     */
    private long distanc;
    /**
     * endCycles and startCycles are stored as given; for example startCycles 120 and endCycles 135
     * leave the caller to compute the 15.
     */
    private int endCycles;
    private int startCycles;

    public String getInElecpileNumber() {
        return inElecpileNumber;
    }

    public void setInElecpileNumber(String inElecpileNumber) {
        this.inElecpileNumber = inElecpileNumber;
    }

    public String getInSiteName() {
        return inSiteName;
    }

    public void setInSiteName(String inSiteName) {
        this.inSiteName = inSiteName;
    }

    public String getInSiteNumber() {
        return inSiteNumber;
    }

    public void setInSiteNumber(String inSiteNumber) {
        this.inSiteNumber = inSiteNumber;
    }

    public long getInTime() {
        return inTime;
    }

    public void setInTime(long inTime) {
        this.inTime = inTime;
    }

    public boolean isCarInElecpile() {
        return carInElecpile;
    }

    public void setCarInElecpile(boolean carInElecpile) {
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public long getDistanc() {
        return distanc;
    }

    public void setDistanc(long distanc) {
        this.distanc = distanc;
    }

    public int getEndCycles() {
        return endCycles;
    }

    public void setEndCycles(int endCycles) {
        this.endCycles = endCycles;
    }

    public int getStartCycles() {
        return startCycles;
    }

    public void setStartCycles(int startCycles) {
        this.startCycles = startCycles;
    }
}
