/*
 * Turns an image Uri from a picker into a file path. File Uris give their path directly. Document
 * Uris are resolved by provider authority. Plain content Uris are looked up through the MediaStore
 * data column. getPath picks the branch and getDataColumn runs the query, and every case it can't
 * resolve returns null.
 */
package com.torsarel.android.ecar.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片Uri转文件路径 (used from KitKat on, where the gallery may return document Uris).
 */
public class CropUtils {

	/**
	 * @return the file path of a file, content or document Uri, or null when it can't be found
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// document ids look like "primary:DCIM/a.jpg" or "image:42"
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			// An id without a colon can't be split into a type and an id, so it can't be resolved.
			if (split.length < 2) {
				return null;
			}
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Only the primary volume maps to a known directory; other volumes fall through to
				// null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null) {
					// The second part of a media document id is the row _id in that collection, so
					// "image:42" queries Images where _id=42.
					return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
			return null;
		}
		// Checked after the document branch because document Uris also use the content scheme.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/**
	 * 查询MediaStore的_data列
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			// Query failures, including a missing _data column, are logged and end in null.
			Logger.d("图片路径查询失败:" + e.getMessage());
		} finally {
			// Runs on the return path too, so the cursor is closed whether a path was found or
			// not.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

}
