/*
 * The Builder keeps the plain minimum and maximum latitude and longitude of the included points.
 */
package com.amap.api.maps.model;

// Stand-in for the AMap map SDK's LatLngBounds: the box around the points given to its Builder.

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private double mSouth = Double.MAX_VALUE, mWest = Double.MAX_VALUE;
		private double mNorth = -Double.MAX_VALUE, mEast = -Double.MAX_VALUE;

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			mWest = Math.min(mWest, point.longitude);
			mEast = Math.max(mEast, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
