/*
 * Builds a title bar with a back button, a right-hand button carrying an unread badge, and a title
 * text. Clicks on the two button areas become EVENT_BACK or EVENT_RIGHT for the listener set
 * through the base class. show configures icons, background and title in one call, while
 * setUnread, hideRight and showRight adjust parts afterwards.
 */
package com.torsarel.android.ecar.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;

public class TitleView extends BaseLinearLayout {

	/**
	 * Sentinel for show: passing it for an icon or the title hides or blanks that part, and
	 * passing it for the background selects GREEN_COLOR.
	 */
	public static final int NONE = -1;

	public static final int WHITE_COLOR = -2;

	public static final int GREEN_COLOR = 0xff2abf88;

	public static final int EVENT_BACK = 0;

	public static final int EVENT_RIGHT = 1;

	private ImageView ivBack;

	private ImageView ivRight;

	private LinearLayout llHolder;

	private LinearLayout llBack;

	private RelativeLayout rlRight;

	private TextView tvTitle;

	private TextView tvNum;

	public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		llHolder = findView(R.id.ll_title_holder);
		ivBack = findView(R.id.iv_back);
		ivRight = findView(R.id.iv_right);
		llBack = findView(R.id.ll_back);
		rlRight = findView(R.id.rl_right);
		tvTitle = findView(R.id.tv_title);
		tvNum = findView(R.id.tv_num);
	}

	@Override
	protected void initEvent() {
		llBack.setOnClickListener(this);
		rlRight.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.common_title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			dispatchViewClickEvent(EVENT_BACK);
			break;
		case R.id.rl_right:
			dispatchViewClickEvent(EVENT_RIGHT);
			break;
		default:
			break;
		}
	}

	/**
	 * Icons and title are resource ids. show only hides parts and never makes llBack or rlRight
	 * visible again, so bringing the right button back needs showRight. Hidden parts use
	 * INVISIBLE, so they keep their space in the layout.
	 */
	public void show(int title, int left, int right, int backgroundColor) {
		if (left == NONE) {
			llBack.setVisibility(View.INVISIBLE);
		} else {
			ivBack.setImageResource(left);
		}
		if (right == NONE) {
			rlRight.setVisibility(View.INVISIBLE);
		} else {
			ivRight.setImageResource(right);
		}
		if (backgroundColor == NONE) {
			llHolder.setBackgroundColor(GREEN_COLOR);
		} else {
			llHolder.setBackgroundColor(backgroundColor);
		}
		if (title == NONE) {
			tvTitle.setText("");
		} else {
			tvTitle.setText(title);
		}
	}

	/**
	 * Zero or a negative number removes the badge entirely with GONE; for example, 3 makes the
	 * badge visible with the text "3".
	 */
	public void setUnread(int number) {
		if (number <= 0) {
			tvNum.setVisibility(View.GONE);
		} else {
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(number + "");
		}
	}

	/**
	 * hideRight and showRight only toggle between VISIBLE and INVISIBLE; a GONE state is left as
	 * it is.
	 */
	public void hideRight() {
		if (rlRight.getVisibility() == VISIBLE) {
			rlRight.setVisibility(INVISIBLE);
		}
	}

	public void showRight() {
		if (rlRight.getVisibility() == INVISIBLE) {
			rlRight.setVisibility(VISIBLE);
		}
	}

}
