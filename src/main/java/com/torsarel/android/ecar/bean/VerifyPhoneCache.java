/*
 * Keeps a phone number together with a sendTime long, set either by the two-argument constructor
 * or by setters after the no-argument one.
 */
package com.torsarel.android.ecar.bean;

/**
 * 验证手机缓存类
 */
public class VerifyPhoneCache {

    private String phoneNumber;
    private long sendTime;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Leaves phoneNumber null and sendTime 0 until the setters run.
     */
    public VerifyPhoneCache(){}

    public VerifyPhoneCache(String phoneNubmer, long sendTime) {
        this.phoneNumber = phoneNubmer;
        this.sendTime = sendTime;
    }
}
