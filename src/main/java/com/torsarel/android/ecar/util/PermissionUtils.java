package com.torsarel.android.ecar.util;

import android.Manifest;

/**
 * 运行时权限组, passed to BaseActivity.checkSelfMultiPermission.
 */
public class PermissionUtils {

	/**
	 * 拍照: the camera, and the storage the photo is written to and compressed in.
	 */
	public static String[] getCameraPermissions() {
		return new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	/**
	 * 定位
	 */
	public static String[] getLocationPermissions() {
		return new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	}

}
