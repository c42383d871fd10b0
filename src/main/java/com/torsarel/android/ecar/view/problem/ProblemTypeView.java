/*
 * Shows a list of problem types that slides up over a fading mask. Tapping a row passes only its
 * position to the listener set with setOnItemClickListener. The cancel text reports EVENT_CANCEL
 * through the base class's dispatchViewClickEvent. mAnimState ties show() and hide() together:
 * show runs only from HIDE and hide only from SHOW. Each passes through SHOWING or HIDING until
 * its slide ends, so calls made during an animation are dropped. changeData creates the adapter on
 * its first non-null list and reuses it after that.
 */
package com.torsarel.android.ecar.view.problem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.domain.ProblemType;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.view.base.BaseRelativeLayout;
import com.torsarel.android.ecar.view.problem.adapter.ProblemTypeAdapter;

import java.util.List;

/**
 * 问题反馈类型选择View
 */
public class ProblemTypeView extends BaseRelativeLayout {

	/**
	 * Event code passed to dispatchViewClickEvent when the cancel text is tapped.
	 */
	public static final int EVENT_CANCEL = 0;

	/**
	 * Starts at HIDE, so a hide() before the first completed show() does nothing.
	 */
	private ConstData.ANIM_STATE mAnimState = ConstData.ANIM_STATE.HIDE;

	private ListView lvType;
	private TextView tvCancel;
	private View vMask;
	private RelativeLayout rlContent;
	private ProblemTypeAdapter mAdapter;

	private OnItemClickListener mItemListener;

	public ProblemTypeView(Context context) {
		super(context);
	}

	public ProblemTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProblemTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		lvType = (ListView) findView(R.id.lv_problem_type);
		tvCancel = (TextView) findView(R.id.tv_problem_cancel);
		vMask = findView(R.id.v_problem_type_mask);
		rlContent = (RelativeLayout) findView(R.id.rl_problem_type_holder);
	}

	@Override
	protected void initEvent() {
		tvCancel.setOnClickListener(this);
		// The row position is forwarded through dispatchItemClickEvent, which does nothing while
		// no listener is set.
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dispatchItemClickEvent(position);
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected int getLayout() {
		return R.layout.view_problem_type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_problem_cancel:
			dispatchViewClickEvent(EVENT_CANCEL);
			break;

		default:
			break;
		}
	}

	public void show() {
		if (mAnimState == ConstData.ANIM_STATE.HIDE) {
			mAnimState = ConstData.ANIM_STATE.SHOWING;
			// Y moves from 1 to 0 in self-relative units, so the content starts one full height of
			// itself below its place and slides up into it. X stays fixed.
			TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			trans.setDuration(200);
			// Only the slide carries a listener. Both animations last 200 ms, so its end also
			// marks the end of the mask fade, and both animations are cleared there.
			trans.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// State becomes SHOW only here, so a hide() called while the slide is still
					// running is ignored.
					mAnimState = ConstData.ANIM_STATE.SHOW;
					rlContent.clearAnimation();
					vMask.clearAnimation();
				}
			});
			AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
			alpha.setDuration(200);
			rlContent.startAnimation(trans);
			vMask.startAnimation(alpha);
		}
	}

	/**
	 * If the state is not SHOW, the call returns without animating and listener is never called.
	 */
	public void hide(final OnAnimFinishListener listener) {
		if (mAnimState == ConstData.ANIM_STATE.SHOW) {
			mAnimState = ConstData.ANIM_STATE.HIDING;
			TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
			trans.setDuration(200);
			trans.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs while the state is still HIDING, so a show() called from inside
					// onFinish is ignored. The state becomes HIDE only after onFinish returns.
					listener.onFinish();
					mAnimState = ConstData.ANIM_STATE.HIDE;
					rlContent.clearAnimation();
					vMask.clearAnimation();
				}
			});
			AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
			alpha.setDuration(200);
			rlContent.startAnimation(trans);
			vMask.startAnimation(alpha);
		}
	}

	/**
	 * A null list is ignored and keeps the current rows. Later non-null lists go through setData
	 * and notifyDataSetChanged rather than a new adapter.
	 */
	public void changeData(List<ProblemType> types) {
		if (types != null) {
			if (mAdapter == null) {
				mAdapter = new ProblemTypeAdapter(mContext, types);
				lvType.setAdapter(mAdapter);
			} else {
				mAdapter.setData(types);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemListener = listener;
	}

	private void dispatchItemClickEvent(int position) {
		if (mItemListener != null) {
			mItemListener.onItemClick(position);
		}
	}

	public interface OnAnimFinishListener {
		void onFinish();
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
