/*
 * Shows a swipeable pager of the images whose paths and starting index come from the Intent extras
 * that FeedbackActivity sets, with a "current/total" counter. init reads the list, opens the pager
 * at the starting index and sets the counter; onPageSelected keeps the counter current, and the
 * back control finishes the screen.
 */
package com.torsarel.android.ecar.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.view.imagepreview.ImagePreviewAdapter;

import java.util.List;

//图片预览
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager vpPager;
	private TextView tvNumber;
	private LinearLayout llBack;
	private ImagePreviewAdapter mPhotoAdapter;
	private List<String> mUrls;

	@Override
	protected int getLayout() {
		return R.layout.activity_image_preview;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		llBack = (LinearLayout) findView(R.id.ll_back);
		vpPager = (ViewPager) findView(R.id.vp_pager);
		tvNumber = (TextView) findView(R.id.tv_number);
		llBack.setOnClickListener(this);
		vpPager.setOnPageChangeListener(this);

		mUrls = getIntent().getStringArrayListExtra("image_preview_urls");
		// If the list extra is missing, no adapter is set and the counter is left unchanged.
		if (mUrls != null) {
			mPhotoAdapter = new ImagePreviewAdapter(mContext, mUrls);
			vpPager.setAdapter(mPhotoAdapter);
			int position = getIntent().getIntExtra("image_preview_position", 0);
			vpPager.setCurrentItem(position);
			// The counter is 1-based: position 0 of three images shows "1/3".
			tvNumber.setText(new StringBuilder().append(position + 1).append("/").append(mUrls.size()).toString());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		tvNumber.setText(new StringBuilder().append(position + 1).append("/").append(mUrls.size()).toString());
	}
}
