package com.torsarel.android.ecar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、裁剪工具
 */
public class BitmapUtils {

	/** 上传小图的最长边 */
	private static final int SMALL_MAX_SIDE = 1280;
	private static final int SMALL_QUALITY = 80;

	/**
	 * 压缩成上传用的小图: longest side at most 1280 px, JPEG, saved under a new name in destDir.
	 * 
	 * @param rotate true to turn the image upright by its EXIF orientation (camera photos)
	 * @return the path of the compressed copy
	 */
	public static String compressSmallBitmap(String srcPath, String destDir, boolean rotate) throws IOException {
		if (srcPath == null || !new File(srcPath).isFile()) {
			throw new IOException("图片不存在:" + srcPath);
		}
		Bitmap bitmap = decode(srcPath, SMALL_MAX_SIDE, SMALL_MAX_SIDE);
		if (bitmap == null) {
			throw new IOException("图片解析失败:" + srcPath);
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > SMALL_MAX_SIDE) {
			bitmap = replace(bitmap, Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * SMALL_MAX_SIDE / side,
					bitmap.getHeight() * SMALL_MAX_SIDE / side, true));
		}
		if (rotate) {
			bitmap = rotate(bitmap, srcPath);
		}
		File dest = new File(destDir, "small_" + System.currentTimeMillis() + ".jpg");
		save(bitmap, dest, Bitmap.CompressFormat.JPEG, SMALL_QUALITY);
		bitmap.recycle();
		return dest.getAbsolutePath();
	}

	/**
	 * 生成圆形头像: the centre of the image cut to width x height, masked to a circle and saved
	 * as PNG at destPath.
	 * 
	 * @param rotate true to turn the image upright by its EXIF orientation
	 * @return destPath, or null on failure
	 */
	public static String getSpecialRoundBitmap(String srcPath, String destPath, int width, int height, boolean rotate) {
		Bitmap bitmap = decode(srcPath, width, height);
		if (bitmap == null) {
			return null;
		}
		if (rotate) {
			bitmap = rotate(bitmap, srcPath);
		}
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		Bitmap round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(round);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, width, height), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
		try {
			save(round, new File(destPath), Bitmap.CompressFormat.PNG, 100);
			return destPath;
		} catch (IOException e) {
			Logger.d("头像保存失败:" + e.getMessage());
			return null;
		} finally {
			round.recycle();
		}
	}

	/**
	 * 获取指定大小的图片: the centre of the image scaled to fill width x height.
	 * 
	 * @return null when the file can't be decoded
	 */
	public static Bitmap getSpecialSizeBitmap(String path, int width, int height) {
		Bitmap bitmap = decode(path, width, height);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 圆角图片
	 * 
	 * @param radius 圆角半径 px
	 * @return a new bitmap, or null when bitmap is null
	 */
	public static Bitmap createRoundCornerImage(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 获取不超过指定内存大小的图片: halves the size until width*height*4 bytes fit in maxBytes.
	 * 
	 * @return null when the file can't be decoded
	 */
	public static Bitmap getSpecialCapacityBitmap(String path, long maxBytes) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > maxBytes) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the image at least
	 * reqWidth x reqHeight.
	 */
	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按EXIF方向旋转
	 */
	private static Bitmap rotate(Bitmap bitmap, String srcPath) {
		int degree = 0;
		try {
			int orientation = new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			Logger.d("读取图片方向失败:" + e.getMessage());
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return replace(bitmap, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	/** recycles old unless it is returned again as new */
	private static Bitmap replace(Bitmap old, Bitmap bitmap) {
		if (bitmap != old) {
			old.recycle();
		}
		return bitmap;
	}

	private static void save(Bitmap bitmap, File dest, Bitmap.CompressFormat format, int quality) throws IOException {
		File dir = dest.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("目录创建失败:" + dir);
		}
		FileOutputStream out = new FileOutputStream(dest);
		try {
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("图片保存失败:" + dest);
			}
		} finally {
			out.close();
		}
	}

}
