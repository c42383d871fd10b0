/*
 * Shows one photo slot of a problem report: an "add" tile until changeImage loads a scaled,
 * round-cornered picture, and back to the tile after clear. A tap on the image or the close icon
 * reports the slot's position to one OnItemClickListener, and mState decides whether an image tap
 * means add or view. startListener subscribes the slot to ImageUploadManager, whose callbacks
 * switch four overlays (wait, progress, success, fail) so that only the latest one is visible. The
 * progress overlay's height grows in proportion to the percentage, based on mTotalHeight computed
 * in initData.
 */
package com.torsarel.android.ecar.view.problem;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.engine.ImageUploadManager;
import com.torsarel.android.ecar.util.BitmapUtils;
import com.torsarel.android.ecar.util.ScreenUtils;
import com.torsarel.android.ecar.view.base.BaseRelativeLayout;

public class ProblemImageView extends BaseRelativeLayout {
	/**
	 * Decides whether a tap on the image sends onItemAdd or onItemClick.
	 */
	private static final int STATE_ADD = 0; //添加
	private static final int STATE_IMAGE = 1; //已有图片
	
	/**
	 * Full height of the progress overlay in dp; initData converts it to px.
	 */
	private static final int HEIGHT = 120;//上传高度
	
	private ImageView ivImage;
	private ImageView ivClose;
	private RelativeLayout rvLoading; //上传视图
	private TextView tvFail; //失败
	private TextView tvSuccess; //成功
	private TextView tvWait; //等待
	private TextView tvLoading; //进度
	private View vBg;
	
	/**
	 * -1 means no position has been assigned, and clear sets it back to this value. Events carry
	 * whatever value is stored here.
	 */
	private int mPosition = -1;
	private int mState = STATE_ADD;
	private int mTotalHeight;
	
	/**
	 * Kept so that clear can recycle the bitmap it decoded.
	 */
	private Bitmap mBitmap;
	
	private OnItemClickListener mListener;

	public ProblemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ProblemImageView(Context context) {
		super(context);
		
	}
	
	public ProblemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}


	@Override
	protected void initView() {
		ivImage = (ImageView)findView(R.id.iv_problem_image);
		ivClose = (ImageView)findView(R.id.iv_problem_close);
		rvLoading = (RelativeLayout)findView(R.id.rl_problem_image_loading);
		tvFail = (TextView)findView(R.id.tv_problem_image_fail);
		tvSuccess = (TextView)findView(R.id.tv_problem_image_success);
		tvWait = (TextView)findView(R.id.tv_problem_image_wait);
		tvLoading = (TextView)findView(R.id.tv_problem_image_loading_text);
		vBg = findView(R.id.v_problem_image_loading_bg);
	}

	@Override
	protected void initEvent() {
		ivImage.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		tvFail.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Depends on mContext, so it is computed here rather than in the field initializer.
		mTotalHeight = ScreenUtils.convertDip2Px(mContext, HEIGHT);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_problem_image;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_problem_image: //图像
			// In STATE_ADD a tap asks to add a picture; in STATE_IMAGE it asks to view the
			// existing one.
			if(mState==STATE_ADD){
				dispatchItemAddEvent(mPosition);
			}else if(mState==STATE_IMAGE){
				dispatchItemClickEvent(mPosition);
			}
			break;
		case R.id.iv_problem_close: //关闭
			// The close icon becomes visible only through changeImage, so close events come from
			// filled slots.
			dispatchItemCloseEvent(mPosition);
			break;
		}
	}
	
	/**
	 * 改变位置
	 * @param position
	 */
	public void changePosition(int position){
		this.mPosition = position;
	}
	
	public void changeImage(String path,int width,int height){
		ivClose.setVisibility(View.VISIBLE);
		// The state switches to STATE_IMAGE even when decoding yields null. In that case image
		// taps send onItemClick while the previous drawable stays shown.
		mState = STATE_IMAGE;
		mBitmap = BitmapUtils.getSpecialSizeBitmap(path, width, height);
		// The bitmap is decoded at the requested size and then given 5dp corners. The null check
		// below covers either step returning null.
		mBitmap = BitmapUtils.createRoundCornerImage(mBitmap,ScreenUtils.convertDip2Px(mContext, 5));
		if(mBitmap!=null){
			ivImage.setImageBitmap(mBitmap);
		}
	}
	
	public void clear(){
		// The tile is switched to the add drawable before the bitmap is recycled, so the image
		// view no longer draws the recycled bitmap.
		ivImage.setImageResource(R.drawable.problem_add);
		ivClose.setVisibility(View.GONE);
		mPosition = -1;
		mState = STATE_ADD;
		
		if(mBitmap!=null){
			mBitmap.recycle();
		}
	}
	
	public int getPosition(){
		return mPosition;
	}
	
	/**
	 * 添加元素点击监听
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener){
		// Only one listener is kept; each call replaces it. Null is allowed because every dispatch
		// checks for it.
		this.mListener = listener;
	}
	
	private void dispatchItemClickEvent(int position){
		if(mListener!=null){
			mListener.onItemClick(position);
		}
	}
	
	private void dispatchItemCloseEvent(int position){
		if(mListener!=null){
			mListener.onItemClose(position);
		}
	}
	
	private void dispatchItemAddEvent(int position){
		if(mListener!=null){
			mListener.onItemAdd(position);
		}
	}
	
	public interface OnItemClickListener{
		public void onItemClick(int position);
		public void onItemClose(int position);
		public void onItemAdd(int position);
	}
	
	/**
	 * 开启监听
	 */
	public void startListener(String url,String key){
		// Subscribes to upload events for this url on the manager instance for key. Each callback
		// maps to the matching show method.
		ImageUploadManager.getInstance(key).addUploadItemListener(url, new ImageUploadManager.OnUploadItemListener() {
			
			@Override
			public void onWait() {
				showWait();
			}
			
			@Override
			public void onSuccess() {
				showSuccess();
			}
			
			@Override
			public void onFailed() {
				showFail();
			}
			
			@Override
			public void onProgress(int progress) {
				showLoading(progress);
			}
		});
	}
	
	
	
	/**
	 * 显示等待
	 */
	private void showWait(){
		// Each show method hides the other three overlays first, leaving only the requested one
		// visible among the four.
		hideLoading();
		hideFail();
		hideSuccess();
		if(tvWait.getVisibility()==View.GONE) tvWait.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示成功
	 */
	private void showSuccess(){
		hideFail();
		hideLoading();
		hideWait();
		if(tvSuccess.getVisibility()==View.GONE) tvSuccess.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示失败
	 */
	private void showFail(){
		hideWait();
		hideLoading();
		hideSuccess();
		if(tvFail.getVisibility()==View.GONE) tvFail.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示上传进度
	 * @param progress 进度
	 */
	private void showLoading(int progress){
		hideSuccess();
		hideWait();
		hideFail();
		if(rvLoading.getVisibility()==View.GONE) rvLoading.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vBg.getLayoutParams();
		// Multiplying before dividing keeps integer precision. For example, a 240px total at 37%
		// gives 8880/100 = 88px, whereas dividing first would give 0 for any progress under 100.
		params.height = mTotalHeight*progress/100;
		vBg.setLayoutParams(params);
		
		tvLoading.setText("上传:"+progress+"%");
	}
	
	/**
	 * 隐藏等待
	 */
	private void hideWait(){
		// The hide methods act only on VISIBLE views, so a view set to INVISIBLE elsewhere stays
		// as it is.
		if(tvWait.getVisibility()==View.VISIBLE) tvWait.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏成功
	 */
	private void hideSuccess(){
		if(tvSuccess.getVisibility()==View.VISIBLE) tvSuccess.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏失败
	 */
	private void hideFail(){
		if(tvFail.getVisibility()==View.VISIBLE) tvFail.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏上传进度
	 */
	private void hideLoading(){
		if(rvLoading.getVisibility()==View.VISIBLE) rvLoading.setVisibility(View.GONE);
	}

}
