package com.amap.api.location;

// Stand-in for the AMap location SDK's client options. The mode changes nothing: every fix is the
// device's last GPS fix.

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private boolean mOnceLocation;
	private boolean mNeedAddress = true;
	private long mInterval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
		return this;
	}

	public boolean isNeedAddress() {
		return mNeedAddress;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		mOnceLocation = onceLocation;
		return this;
	}

	public boolean isOnceLocation() {
		return mOnceLocation;
	}

	public AMapLocationClientOption setInterval(long interval) {
		mInterval = interval;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}
}
