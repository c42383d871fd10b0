/*
 * Pages through a list of image paths. Each page gets its own ImagePreview, made when the pager
 * asks for it and cleared and removed when the pager drops it. The preview view itself is the page
 * key, so isViewFromObject compares by identity.
 */
package com.torsarel.android.ecar.view.imagepreview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片预览适配器，每页一个ImagePreview，显示一张本地图片。
 */
public class ImagePreviewAdapter extends PagerAdapter {

	private Context mContext;

	private List<String> mUrls;

	public ImagePreviewAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		// The caller's list is kept, not copied, so later changes to it count here once the pager
		// is notified.
		return mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImagePreview preview = new ImagePreview(mContext);
		// Each page loads its image when created, so a page the pager drops and recreates loads
		// again.
		preview.changePhoto(mUrls.get(position));
		container.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return preview;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImagePreview preview = (ImagePreview) object;
		// 移除时回收图片
		preview.clear();
		container.removeView(preview);
	}
}
