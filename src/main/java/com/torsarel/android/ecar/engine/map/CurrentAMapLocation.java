package com.torsarel.android.ecar.engine.map;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果: one answer of LocationAMapEngine. location is null unless status is true.
 */
public class CurrentAMapLocation {

	/** 是否定位成功 */
	private boolean status;
	private String errorInfo;
	private String result;
	/** the id the caller gave with its request, or null */
	private String id;
	private AMapLocation location;

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setId(String id) {
		this.id = id;
	}

	public AMapLocation getLocation() {
		return location;
	}

	public void setLocation(AMapLocation location) {
		this.location = location;
	}

}
