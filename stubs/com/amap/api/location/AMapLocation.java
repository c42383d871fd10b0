package com.amap.api.location;

// Stand-in for the AMap location SDK's fix: error code 0 with a position and an address, or a
// non-zero error code with its error info.

import android.location.Location;

public class AMapLocation extends Location {
	private int mErrorCode;
	private String mErrorInfo = "success";
	private String mAddress = "";
	private String mCity = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorInfo() {
		return mErrorInfo;
	}

	void setError(int errorCode, String errorInfo) {
		mErrorCode = errorCode;
		mErrorInfo = errorInfo;
	}

	public String getAddress() {
		return mAddress;
	}

	void setAddress(String address) {
		mAddress = address;
	}

	public String getCity() {
		return mCity;
	}

	void setCity(String city) {
		mCity = city;
	}
}
