/*
 * Pairs a borrowed-log entry with a transaction-log entry in one object, each typed by its own
 * static nested class. Both nested classes are plain holders of private fields with matching
 * getters and setters, and the outer class only stores and returns references to them. No copy is
 * made on set or get, so changes made through a returned BorrowedLogBean or TransLogBean are seen
 * by every other holder of that same nested object. Either part stays null until its setter is
 * called.
 */
package com.torsarel.android.ecar.bean;

/**
 * 消费记录
 */
public class ConsumeRecord {

    /**
     * Null until setBorrowedLog runs, so callers check for null before reading its fields.
     */
    private BorrowedLogBean borrowedLog;

    /**
     * Independent of borrowedLog: the class does not require both parts, and nothing checks that
     * the two entries share a memberId.
     */
    private TransLogBean transLog;

    /**
     * Returns the stored reference itself, not a copy.
     */
    public BorrowedLogBean getBorrowedLog() {
        return borrowedLog;
    }

    public void setBorrowedLog(BorrowedLogBean borrowedLog) {
        this.borrowedLog = borrowedLog;
    }

    public TransLogBean getTransLog() {
        return transLog;
    }

    public void setTransLog(TransLogBean transLog) {
        this.transLog = transLog;
    }

    /**
     * Static nested, so instances are created without an enclosing ConsumeRecord and attached
     * afterwards through setBorrowedLog.
     */
    public static class BorrowedLogBean {
        private String carNumber;
        private long createTime;
        private int id;
        /**
         * Each in and out group (elecpile number, site name, site number, time) is kept as
         * separate fields, with no check that the out values are set only after the in values are.
         */
        private String inElecpileNumber;
        private String inSiteName;
        private String inSiteNumber;
        /**
         * inTime and outTime are long; an unset one reads 0.
         */
        private long inTime;
        private int memberId;
        private long modifyTime;
        /**
         * money is a float, which holds about seven significant decimal digits, so values summed
         * across records can pick up binary rounding.
         */
        private float money;
        private String outElecpileNumber;
        private String outSiteName;
        private String outSiteNumber;
        private long outTime;
        /**
         * payState is a bare int with no named constants in this class; its default is 0.
         */
        private int payState;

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
    }

    /**
     * Static nested holder for the transaction side, filled through setters and attached with
     * setTransLog.
     */
    public static class TransLogBean {
        private String businessEventCode;
        private long createTime;
        /**
         * fundFlow, state, transCode, subTransCode and targetUserType are plain ints with no range
         * checks, so any value passes through the setters unchanged.
         */
        private int fundFlow;
        private int id;
        private int memberId;
        /**
         * money here is also a float and is not tied to BorrowedLogBean.money by any code in this
         * class.
         */
        private float money;
        private int state;
        private int subTransCode;
        /**
         * targetUserId is a String while memberId is an int, so the two ids cannot be compared
         * without a conversion.
         */
        private String targetUserId;
        private int targetUserType;
        private int transCode;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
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

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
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
    }
}
