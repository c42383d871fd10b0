/*
 * Holds one site as two nested beans: base info and live counts. Each bean is plain getters and
 * setters. The outer class only links the two parts, and nothing here enforces that either part is
 * set.
 */
package com.torsarel.android.ecar.bean;

/**
 * 网点数据（site/near.json 列表项、site/info.json），siteInfo 与 siteStat 均不为空
 */
public class SiteData {

	private SiteInfoBean siteInfo;
	private SiteStatBean siteStat;

	public SiteInfoBean getSiteInfo() {
		return siteInfo;
	}

	public void setSiteInfo(SiteInfoBean siteInfo) {
		this.siteInfo = siteInfo;
	}

	public SiteStatBean getSiteStat() {
		return siteStat;
	}

	public void setSiteStat(SiteStatBean siteStat) {
		this.siteStat = siteStat;
	}

	/**
	 * 网点基本信息
	 */
	public static class SiteInfoBean {

		private int id; // 网点ID
		private String siteName;
		private String address;
		private String contactWay; // 联系方式
		/**
		 * The state is a plain int with no range check. The server value is not kept anywhere
		 * else, so once a caller overwrites it (for example to mark a selection), the earlier
		 * value is lost.
		 */
		private int state; // 0 运营 1 维护；选中时客户端置为3
		/**
		 * Coordinates default to 0.0 when never set. That is a real point on the map, not a marker
		 * for missing data.
		 */
		private double latitude;
		private double longitude;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getSiteName() {
			return siteName;
		}

		public void setSiteName(String siteName) {
			this.siteName = siteName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getContactWay() {
			return contactWay;
		}

		public void setContactWay(String contactWay) {
			this.contactWay = contactWay;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
	}

	/**
	 * 网点统计
	 */
	public static class SiteStatBean {

		/**
		 * Each count defaults to 0 when absent, so a zero cannot tell an empty site from missing
		 * data.
		 */
		private int parkNum; // 可租车辆数
		private int orderNum; // 已预约数
		private int elecpileFreeNum; // 空闲桩数

		public int getParkNum() {
			return parkNum;
		}

		public void setParkNum(int parkNum) {
			this.parkNum = parkNum;
		}

		public int getOrderNum() {
			return orderNum;
		}

		public void setOrderNum(int orderNum) {
			this.orderNum = orderNum;
		}

		public int getElecpileFreeNum() {
			return elecpileFreeNum;
		}

		public void setElecpileFreeNum(int elecpileFreeNum) {
			this.elecpileFreeNum = elecpileFreeNum;
		}
	}
}
