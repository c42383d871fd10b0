/*
 * Shows a single image preview that loads a file path into an ImageView and can release that
 * bitmap again. changePhoto keeps the decoded bitmap in mBitmap, so clear can show the placeholder
 * and recycle it.
 */
package com.torsarel.android.ecar.view.imagepreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.util.BitmapUtils;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;

public class ImagePreview extends BaseLinearLayout {

	private ImageView ivImage;
	
	private Bitmap mBitmap;

	public ImagePreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ImagePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImagePreview(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		ivImage = (ImageView) findView(R.id.iv_image);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.view_image_preview;
	}

	@Override
	public void onClick(View v) {

	}
	
	public void changePhoto(String path) {
		// The size limit is 1024*1024*1.5 = 1572864, truncated to long; BitmapUtils decides how
		// the file is decoded against it.
		mBitmap = BitmapUtils.getSpecialCapacityBitmap(path, (long) (1024 * 1024 * 1.5));
		ivImage.setImageBitmap(mBitmap);
	}
	
	public void clear() {
		// The placeholder is set first so the ImageView no longer references the bitmap when it is
		// recycled.
		ivImage.setImageResource(R.drawable.empty_photo);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

}
