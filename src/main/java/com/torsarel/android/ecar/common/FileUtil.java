/*
 * Gives the path of the app's working directory and decodes local image files into bitmaps.
 */
package com.torsarel.android.ecar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torsarel.android.ecar.util.ContextHelper;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * App 工作区根目录（应用专属外部存储目录，无外部存储时用内部 files 目录），以分隔符结尾。
	 * 依赖 ContextHelper.saveContext 已在 Application 中调用
	 */
	public static String getAppRootPath() {
		Context context = ContextHelper.getContext();
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files directory is used instead.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// The trailing separator lets callers append a file name directly, as in root + "a.jpg".
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 解码本地图片文件，失败时返回 null
	 */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
