package com.amap.api.services.core;

// Stand-in for the AMap search SDK's PoiItem: one place of the stand-in's POI data file.

public class PoiItem {
	private final LatLonPoint mLatLonPoint;
	private final String mTitle;
	private final String mSnippet;
	private String mProvinceName;
	private String mCityName;
	private String mAdName;

	/**
	 * The SDK's constructor also takes a POI id first; this one has none.
	 */
	public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
		mLatLonPoint = latLonPoint;
		mTitle = title;
		mSnippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return mLatLonPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public void setProvinceName(String provinceName) {
		mProvinceName = provinceName;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	/**
	 * 区县名
	 */
	public String getAdName() {
		return mAdName;
	}

	public void setAdName(String adName) {
		mAdName = adName;
	}
}
