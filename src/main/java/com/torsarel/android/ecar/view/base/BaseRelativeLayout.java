/*
 * Uses the same inflate-then-hook scheme as the LinearLayout base, built on RelativeLayout. Each
 * constructor runs init, which inflates getLayout() into this view and calls initView, initEvent
 * and initData in order, and child clicks reach one listener as integer ids.
 */
package com.torsarel.android.ecar.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseRelativeLayout extends RelativeLayout implements
		View.OnClickListener {

	public interface OnViewClickListener {

		void onViewClick(int id);
	}

	protected Context mContext;

	protected View mView;

	/**
	 * The listener is private, so subclasses reach it only through dispatchViewClickEvent, which
	 * does nothing while it is null.
	 */
	private OnViewClickListener mListener;

	public BaseRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public BaseRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mView = inflate(context, getLayout(), this);
		initView();
		initEvent();
		initData();
	}

	/**
	 * The cast is unchecked: asking for the wrong view type fails with ClassCastException where
	 * the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	protected void dispatchViewClickEvent(int id) {
		if (mListener != null) {
			mListener.onViewClick(id);
		}
	}

	protected abstract void initView();

	protected abstract void initEvent();

	protected abstract void initData();

	protected abstract int getLayout();

}
