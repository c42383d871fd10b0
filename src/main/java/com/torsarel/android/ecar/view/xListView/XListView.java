/*
 * Extends ListView with a header that stretches as the user drags down at the top, and a footer
 * that loads more. onTouchEvent tracks raw Y between events. At the top it resizes the header
 * through its layout params; at the end of the list it counts a pull-up distance. On release it
 * calls startRefresh or startLoadMore, which set a busy flag and call IXListViewListener. The
 * flags stay set until the caller calls stopRefresh or stopLoadMore, so a second refresh or load
 * can't start meanwhile.
 */
package com.torsarel.android.ecar.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.android.ecar.R;

/**
 * 带下拉刷新和加载更多的ListView。
 * 下拉露出头部，超过头部高度松开即刷新；加载更多开启时，点击底部或在末尾上拉松开即加载。
 */
public class XListView extends ListView {

	/** 手指移动距离与头部拉伸距离之比 */
	private static final float OFFSET_RATIO = 1.8f;
	/** 末尾上拉超过此距离(px)松开即加载 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;

	private float mLastY;

	private View mHeaderContent;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	/** 头部完整高度，拉过它松开即刷新 */
	private int mHeaderHeight;
	private boolean mRefreshing;

	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mLoading;
	private float mPullUp;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// 布局里的高度即完整高度，初始收起
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// false makes the header row not selectable, so a tap on it is not an item click.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true); startLoadMore also ignores footer taps while
		// loading is off.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 开启/关闭加载更多，关闭时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0, since an upward drag on a partly open header can give a negative height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		// Holds the header open at full height while refreshing; only stopRefresh collapses it.
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This guard covers both the footer tap and the pull-up release, so only one load runs at
		// a time.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is the finger's movement since the last event, e.g. 18 px down grows the header
			// by 10 px (18 / 1.8).
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			// Also taken when dragging up while the header is partly open (visible > 0), so an
			// upward drag first shrinks the header back.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// 顶部下拉：拉伸头部
				setHeaderHeight((int) (visible + dy / OFFSET_RATIO));
				// visible is the height before this move, so the hint follows the new height one
				// event late.
				mHeaderHint.setText(visible > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// setSelection(0) keeps the header row in view, and returning without calling
				// super stops the list from also scrolling with this move.
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || dy < 0)) {
				// 末尾上拉
				mPullUp = Math.max(0, mPullUp - dy / OFFSET_RATIO);
				// mPullUp grows with upward moves and shrinks with downward ones, never below 0,
				// e.g. 90 px up gives 50, not yet over PULL_LOAD_MORE_DELTA. This branch falls
				// through to super, so the list still scrolls.
				mFooterHint.setText(mPullUp > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// While refreshing the header stays at full height; otherwise a header pulled past its
			// full height starts a refresh and a shorter one collapses.
			if (!mRefreshing) {
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// mPullUp only grows while loading is enabled and idle, and it is reset on every up or
			// cancel, so each gesture is judged alone.
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (!mLoading && mEnablePullLoad) {
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			}
			mPullUp = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}
}
