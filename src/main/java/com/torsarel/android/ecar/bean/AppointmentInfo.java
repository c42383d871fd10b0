/*
 * Carries one appointment record as ten private fields, each exposed through a plain getter and
 * setter pair with no validation or derived values. Nothing here links fields to each other, so
 * callers keep any agreement between elecpileId and elecpileNumber, or between siteId and
 * siteNumber, themselves.
 */
package com.torsarel.android.ecar.bean;

public class AppointmentInfo {

    /**
     * Until set, the int and long fields read 0 and the String fields read null, so a stored 0
     * cannot be told apart from an unset value.
     */
    private int agingTimes;
    /**
     * createTime and modifyTime are long, so values past the int range are stored without loss.
     */
    private long createTime;
    private int elecpileId;
    private String elecpileNumber;
    private int id;
    private int memberId;
    private long modifyTime;
    private int siteId;
    private String siteNumber;
    private int state;

    public int getAgingTimes() {
        return agingTimes;
    }

    public void setAgingTimes(int agingTimes) {
        this.agingTimes = agingTimes;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getElecpileId() {
        return elecpileId;
    }

    public void setElecpileId(int elecpileId) {
        this.elecpileId = elecpileId;
    }

    public String getElecpileNumber() {
        return elecpileNumber;
    }

    public void setElecpileNumber(String elecpileNumber) {
        this.elecpileNumber = elecpileNumber;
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

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSiteNumber() {
        return siteNumber;
    }

    public void setSiteNumber(String siteNumber) {
        this.siteNumber = siteNumber;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
