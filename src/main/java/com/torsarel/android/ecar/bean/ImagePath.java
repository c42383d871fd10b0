/*
 * Holds one image address that the server returned for an upload.
 */
package com.torsarel.android.ecar.bean;

/**
 * 图片上传返回的服务器图片地址
 */
public class ImagePath {

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
