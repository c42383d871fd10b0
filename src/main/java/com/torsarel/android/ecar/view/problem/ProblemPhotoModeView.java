/*
 * Shows a bottom sheet offering camera, gallery or cancel over a dimming mask. Each option tap is
 * sent as an EVENT_* code through dispatchViewClickEvent. show slides the content up by its own
 * height and fades the mask in over 200ms; hide reverses both and then calls the given listener.
 * mAnimState only allows show from HIDE and hide from SHOW, so calls made during an animation, or
 * repeated calls, do nothing.
 */
package com.torsarel.android.ecar.view.problem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ConstData.ANIM_STATE;
import com.torsarel.android.ecar.view.base.BaseRelativeLayout;

/**
 * 拍照和选择图片视图
 *
 */
public class ProblemPhotoModeView extends BaseRelativeLayout {
	private View vMask;
	private TextView tvPhotograph; //拍照
	private TextView tvTakePhoto; //相片
	private TextView tvCancel; //取消
	private LinearLayout llContent; //内容区域
	
	/**
	 * Codes handed to dispatchViewClickEvent for the three option taps.
	 */
	public static final int EVENT_CANCEL = 0; //取消
	public static final int EVENT_PHOTOGRAPH = 1; //拍照
	public static final int EVENT_TAKE_PHOTO = 2; //相片
	
	/**
	 * Moves from HIDE to SHOWING to SHOW to HIDING and back to HIDE. It starts at HIDE, so hide
	 * does nothing before the first show has finished.
	 */
	private ConstData.ANIM_STATE mAnimState = ConstData.ANIM_STATE.HIDE; //动画状态

	public ProblemPhotoModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ProblemPhotoModeView(Context context) {
		super(context);
		
	}
	
	public ProblemPhotoModeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected void initView() {
		vMask = findView(R.id.v_problem_mode_mask);
		tvPhotograph = (TextView)findView(R.id.tv_problem_mode_photograph);
		tvTakePhoto = (TextView)findView(R.id.tv_problem_mode_take_photo);
		tvCancel = (TextView)findView(R.id.tv_problem_mode_cancel);
		llContent = (LinearLayout)findView(R.id.ll_problem_mode_holder);
	}

	@Override
	protected void initEvent() {
		tvCancel.setOnClickListener(this);
		tvPhotograph.setOnClickListener(this);
		tvTakePhoto.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected int getLayout() {
		return R.layout.view_problem_photo_mode;
	}

	@Override
	public void onClick(View v) {
		// The mask has no click listener, so taps on it send no event.
		switch(v.getId()){
		case R.id.tv_problem_mode_photograph:
			dispatchViewClickEvent(EVENT_PHOTOGRAPH);
			break;
		case R.id.tv_problem_mode_take_photo:
			dispatchViewClickEvent(EVENT_TAKE_PHOTO);
			break;
		case R.id.tv_problem_mode_cancel:
			dispatchViewClickEvent(EVENT_CANCEL);
			break;
		}
	}
	
	/**
	 * 显示页面
	 */
	public void show(){
		// show changes no visibility itself. It only runs the animations, so the caller must make
		// the view visible.
		if(mAnimState==ANIM_STATE.HIDE){
			mAnimState = ANIM_STATE.SHOWING;
			// The content starts one of its own heights below its laid-out position (Y from 1f to
			// 0f) and slides up into place.
			TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,
					TranslateAnimation.RELATIVE_TO_SELF,0f,
					TranslateAnimation.RELATIVE_TO_SELF,1f,
					TranslateAnimation.RELATIVE_TO_SELF,0f);
			trans.setDuration(200);
			trans.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The state becomes SHOW only when the slide ends, so a hide call made during
					// the slide-in is ignored.
					mAnimState = ANIM_STATE.SHOW;
					llContent.clearAnimation();
					vMask.clearAnimation();
				}
			});
			// Has no listener of its own; it shares the translate's 200ms duration so both finish
			// together.
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(200);
			llContent.startAnimation(trans);
			vMask.startAnimation(alpha);
		}
	}
	
	/**
	 * 隐藏页面
	 */
	public void hide(final OnAnimFinishListener listener){
		// listener is called without a null check when the slide ends, so it must not be null
		// whenever this branch runs.
		if(mAnimState==ANIM_STATE.SHOW){
			mAnimState = ANIM_STATE.HIDING;
			// Moves the content from its laid-out position down by its own height (Y from 0f to
			// 1f).
			TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,
					TranslateAnimation.RELATIVE_TO_SELF,0f,
					TranslateAnimation.RELATIVE_TO_SELF,0f,
					TranslateAnimation.RELATIVE_TO_SELF,1f);
			trans.setDuration(200);
			trans.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The listener runs while the state is still HIDING, so a show call made
					// inside onFinish does nothing.
					listener.onFinish();
					mAnimState = ANIM_STATE.HIDE;
					// This view never hides itself. Once the animations are cleared, the content
					// and mask are drawn in place again unless the listener has hidden the view.
					llContent.clearAnimation();
					vMask.clearAnimation();
				}
			});
			AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
			alpha.setDuration(200);
			llContent.startAnimation(trans);
			vMask.startAnimation(alpha);
		}
	}
	
	/**
	 * Notified once each time a hide animation finishes.
	 */
	public interface OnAnimFinishListener{
		public void onFinish();
	}

}
