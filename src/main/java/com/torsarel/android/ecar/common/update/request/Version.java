/*
 * Holds the version data that the server returns for an update check, with plain getters and
 * setters.
 */
package com.torsarel.android.ecar.common.update.request;

/**
 * 服务器返回的版本信息（app/ver.json 的 data）
 */
public class Version {

	/** 版本号，格式 x.y.z */
	private String appVersion;
	/** 更新说明 */
	private String appDesc;
	/** APK 下载地址 */
	private String restoreUrl;
	/** 是否强制更新 */
	private boolean forceUpdate;

	/**
	 * Comparing x.y.z versions as plain text puts 1.10.0 before 1.9.0, so each part must be
	 * compared as a number.
	 */
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getRestoreUrl() {
		return restoreUrl;
	}

	public void setRestoreUrl(String restoreUrl) {
		this.restoreUrl = restoreUrl;
	}

	/**
	 * Defaults to false when the value is absent.
	 */
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
