/*
 * Declares an empty public class with no fields or methods.
 */
package com.torsarel.android.ecar.bean;

public class Report {
}
