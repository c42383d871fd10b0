/*
 * Holds one trip record with the same kinds of fields as RentInfo, exposed through plain getters
 * and setters, but with several values kept as text. createTime, id, memberId and money are
 * Strings here, while inTime, outTime and modifyTime stay long, so the creation time comes in a
 * different form from the other three times. No method converts or checks any field.
 */
package com.torsarel.android.ecar.bean;

/**
 * @des 行程表
 */
public class TripItinerary {

    private String inElecpileNumber;
    private String inSiteName;
    private String inSiteNumber;
    private long inTime;
    private boolean carInElecpile;
    private String carNumber;
    /**
     * createTime is a String, so comparing two values compares text, not numbers; for example a
     * String comparison puts "9" after "10".
     */
    private String createTime;
    /**
     * id and memberId are Strings, so equality needs equals rather than ==, and an unset id reads
     * null where RentInfo would read 0.
     */
    private String id;
    private String memberId;
    private long modifyTime;
    /**
     * money as a String carries no numeric type, so arithmetic needs a parse, which fails on null
     * or non-numeric text.
     */
    private String money;
    /**
     * distance is an int, while RentInfo has a long field named distanc; copying from there needs
     * a narrowing cast.
     */
    private int distance;

    private String outElecpileNumber;



    private String outSiteName;
    private String outSiteNumber;
    private long outTime;
    private int payState;

    /**
     * startCycles and endCycles default to 0 and are stored without checking that endCycles is not
     * below startCycles.
     */
    private int startCycles;
    private int endCycles;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getStartCycles() {
        return startCycles;
    }

    public void setStartCycles(int startCycles) {
        this.startCycles = startCycles;
    }

    public int getEndCycles() {
        return endCycles;
    }

    public void setEndCycles(int endCycles) {
        this.endCycles = endCycles;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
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

    public boolean isCarInElecpile() {
        return carInElecpile;
    }

    public void setCarInElecpile(boolean carInElecpile) {
        this.carInElecpile = carInElecpile;
    }
}
