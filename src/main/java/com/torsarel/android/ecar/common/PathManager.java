/*
 * Builds local file-system path strings under FileUtil.getAppRootPath(), either fixed
 * subdirectories or paths derived from a URL. URL-derived paths keep only the text after the last
 * colon and drop every '?' and '=' character. Some getters also create their directory with mkdirs
 * before returning it, while others only build the string. The class keeps no state, and all its
 * methods are static.
 */
package com.torsarel.android.ecar.common;

import com.torsarel.android.ecar.util.Logger;

import java.io.File;

/**
 * 本地路径的管理
 *
 */
public class PathManager {
	private static final String CACHE_PATH = "maincache";

	private static final String APK_PATH = "/apk/";

	private static final String FALL_CACHE_PATH = "/maincache/PhotoWallFalls/";

	private static final String UPLOAD_PATH = "/uploadImage/";

	private static final String UPLOAD_SMALL_PATH = "/uploadImage/small/";

	private static final String USER_HEAD_IMAGE = "/userImage/";

	public static String getLocalPathByUrl(String url) {
		String filePath = FileUtil.getAppRootPath()
				+ url.substring(url.lastIndexOf(":") + 1).replace("?", "").replace("=", "");
		Logger.d(PathManager.class, filePath);
		return filePath;
	}

	/**
	 * Derives the path the same way as getLocalPathByUrl and gives the same result for any input.
	 */
	public static String getLocalFilePathByUrl(String url) {
		String filePath = FileUtil.getAppRootPath()
				+ url.substring(url.lastIndexOf(":") + 1).replace("?", "").replace("=", "");
		Logger.d(PathManager.class, filePath);
		return filePath;
	}

	public static String getLocalFilePathByPath(String path, String url) {
		// Uses the same colon, '?' and '=' rule, but joins the result to the caller's directory
		// with a separator instead of the app root.
		String filePath = url.substring(url.lastIndexOf(":") + 1).replace("?", "").replace("=", "");
		return path + File.separator + filePath;
	}

	public static String getLocalZipFilePathByUrl(String url) {
		// Drops the extension from the last path segment: "/a/b/file.zip" gives "/a/b" + separator
		// + "file". If there is no '.' after the last '/', substring throws.
		String filePath = url.substring(0, url.lastIndexOf("/"));
		filePath = filePath + File.separator + url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
		Logger.d(PathManager.class, filePath);
		return filePath;
	}

	/**
	 * 首页缓存路径
	 */
	public static String getMainCachePath() {
		return FileUtil.getAppRootPath() + CACHE_PATH;
	}

	public static String getFallCachePath() {
		return FileUtil.getAppRootPath() + FALL_CACHE_PATH;
	}

	public static String getUploadPath() {
		return FileUtil.getAppRootPath() + UPLOAD_PATH;
	}

	public static String getUploadSmallPath() {
		return FileUtil.getAppRootPath() + UPLOAD_SMALL_PATH;
	}

	public static String getImagePath(String url) {
		// With no '/', lastSlash is -1, so the whole URL becomes the file name.
		int lastSlash = url.lastIndexOf("/");
		String fileName = url.substring(lastSlash + 1);

		String dirPath = getMainCachePath() + "/PhotoWallFalls/";
		File destDir = new File(dirPath);
		// 目录不存在时创建目录
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return dirPath + fileName;
	}

	/**
	 * pdf文件目录初始化
	 */
	public static String getPdfCachePath() {
		String dirPath = getMainCachePath() + "/pdf/";
		File destDir = new File(dirPath);
		// 目录不存在时创建目录
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return dirPath;
	}

	public static String getServerCachePath() {
		// 8088端口本地路径
		String filePath = FileUtil.getAppRootPath();
		// The result has the form root + separator + "8088" + separator, with the number embedded
		// as a literal directory name.
		return filePath + File.separator + 8088 + File.separator;
	}

	// 获取用户头像保存路径
	public static String getUserHeadImageDir() {
		// Builds maincache plus "/userImage/" and creates it on first use.
		String dir = getMainCachePath();
		dir += USER_HEAD_IMAGE;
		File file = new File(dir);
		// 目录不存在时创建目录
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	public static String getApkDownloadDir() {
		return FileUtil.getAppRootPath() + APK_PATH;
	}

}
