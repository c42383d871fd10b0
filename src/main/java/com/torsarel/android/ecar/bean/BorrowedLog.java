/*
 * Declares five private fields with no accessors and only the default constructor.
 */
package com.torsarel.android.ecar.bean;

public class BorrowedLog {
    private String carNumber;
    private long createTime;
    private int id;
    private String inElecpileNumber;
    private String inSiteName;
}
