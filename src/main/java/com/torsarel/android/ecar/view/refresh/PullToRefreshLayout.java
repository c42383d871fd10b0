/*
 * Wraps one content view between a header and a footer, and moves all three by a drag offset.
 * dispatchTouchEvent turns vertical drags into mPullDownY or mPullUpY. changeState updates the
 * icons and text, and onLayout places the views from the offsets. Releasing past the header or
 * footer height starts a refresh or load callback. The caller then calls refreshFinish or
 * loadmoreFinish, which shows the result and resets after HIDE_DELAY.
 */
package com.torsarel.android.ecar.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.view.refresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载布局。XML里只放一个内容View（实现Pullable，如PullableListView），
 * 头部refresh_head和底部load_more由本布局自己加入。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * Result codes for the finish methods. Any value other than SUCCEED shows the failure text.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * INIT and the two RELEASE states accept drags. REFRESHING, LOADING and DONE ignore them.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 手指移动距离与View移动距离之比 */
	private static final float RATIO = 2f;
	/** 显示结果后多久收起 */
	private static final long HIDE_DELAY = 1000;

	private int mState = INIT;
	private OnRefreshListener mListener;

	private float mLastY;
	/** 下拉距离（>=0）与上拉距离（<=0） */
	private float mPullDownY;
	private float mPullUpY;
	/** 超过头部/底部高度后松开才触发 */
	private int mRefreshDist;
	private int mLoadmoreDist;

	private View mHeadView;
	private View mContentView;
	private View mLoadmoreView;

	private View mPullView;
	private View mRefreshingView;
	private TextView mRefreshStateTv;
	private View mPullUpView;
	private View mLoadingView;
	private TextView mLoadStateTv;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is added, while the XML's only child is index 0.
		mContentView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeadView = inflater.inflate(R.layout.refresh_head, this, false);
		mLoadmoreView = inflater.inflate(R.layout.load_more, this, false);
		addView(mHeadView, 0);
		addView(mLoadmoreView);
		mPullView = mHeadView.findViewById(R.id.pull_icon);
		mRefreshingView = mHeadView.findViewById(R.id.refreshing_icon);
		mRefreshStateTv = (TextView) mHeadView.findViewById(R.id.state_tv);
		mPullUpView = mLoadmoreView.findViewById(R.id.pullup_icon);
		mLoadingView = mLoadmoreView.findViewById(R.id.loading_icon);
		mLoadStateTv = (TextView) mLoadmoreView.findViewById(R.id.loadstate_tv);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 显示刷新头部并回调onRefresh。回调是post出去的，调用者可以之后再设置监听。
	 */
	public void autoRefresh() {
		// Set before the layout pass, so onLayout pulls the header fully into view.
		changeState(REFRESHING);
		requestLayout();
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh(PullToRefreshLayout.this);
				}
			}
		});
	}

	/**
	 * 结束刷新：显示结果，稍后收起头部
	 * 
	 * @param result SUCCEED或FAIL
	 */
	public void refreshFinish(int result) {
		mRefreshingView.setVisibility(View.GONE);
		mRefreshStateTv.setText(result == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		finish();
	}

	/**
	 * 结束加载：显示结果，稍后收起底部
	 * 
	 * @param result SUCCEED或FAIL
	 */
	public void loadmoreFinish(int result) {
		mLoadingView.setVisibility(View.GONE);
		mLoadStateTv.setText(result == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		finish();
	}

	private void finish() {
		// DONE keeps drags off while the result text shows.
		mState = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the reset if a new refresh or load began during the delay, for example
				// autoRefresh called within that second.
				if (mState == DONE) {
					mPullDownY = 0;
					mPullUpY = 0;
					changeState(INIT);
					requestLayout();
				}
			}
		}, HIDE_DELAY);
	}

	/**
	 * Only INIT resets both header and footer. Every other state changes only its own side.
	 */
	private void changeState(int state) {
		mState = state;
		switch (state) {
		case INIT:
			mPullView.setVisibility(View.VISIBLE);
			mPullView.setRotation(0);
			mRefreshingView.setVisibility(View.GONE);
			mRefreshStateTv.setText(R.string.pull_to_refresh);
			mPullUpView.setVisibility(View.VISIBLE);
			mPullUpView.setRotation(0);
			mLoadingView.setVisibility(View.GONE);
			mLoadStateTv.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			mPullView.setRotation(180);
			mRefreshStateTv.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			mPullView.setVisibility(View.GONE);
			mRefreshingView.setVisibility(View.VISIBLE);
			mRefreshStateTv.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			mPullUpView.setRotation(180);
			mLoadStateTv.setText(R.string.release_to_load);
			break;
		case LOADING:
			mPullUpView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadStateTv.setText(R.string.loading);
			break;
		default:
			break;
		}
	}

	private boolean canPullDown() {
		// A content view that isn't Pullable never allows a pull, so the layout then behaves as a
		// plain container.
		return mContentView instanceof Pullable && ((Pullable) mContentView).canPullDown();
	}

	private boolean canPullUp() {
		return mContentView instanceof Pullable && ((Pullable) mContentView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Divided by RATIO, so a 100 px finger move shifts the views 50 px.
			float dy = (ev.getY() - mLastY) / RATIO;
			mLastY = ev.getY();
			// 刷新、加载中或显示结果时不响应拖动
			if (mState != INIT && mState != RELEASE_TO_REFRESH && mState != RELEASE_TO_LOAD) {
				break;
			}
			// A pull already under way continues even if canPullDown turns false. A new pull down
			// starts only when the upward offset is zero, which keeps the two directions apart.
			if (mPullDownY > 0 || (dy > 0 && mPullUpY == 0 && canPullDown())) {
				// Clamped at 0, so pushing back past the start ends the pull instead of going
				// negative.
				mPullDownY = Math.max(0, mPullDownY + dy);
				// With a 60 px header, an offset of 59 stays INIT and 60 becomes
				// RELEASE_TO_REFRESH. Moving back below 60 returns to INIT.
				changeState(mPullDownY >= mRefreshDist ? RELEASE_TO_REFRESH : INIT);
			} else if (mPullUpY < 0 || (dy < 0 && mPullDownY == 0 && canPullUp())) {
				mPullUpY = Math.min(0, mPullUpY + dy);
				changeState(-mPullUpY >= mLoadmoreDist ? RELEASE_TO_LOAD : INIT);
			} else {
				// Not a pull, so the event reaches the content unchanged.
				break;
			}
			requestLayout();
			// 拖动时不让内容View滚动或响应点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, only a RELEASE state starts work. From INIT the offsets are zeroed, so a
			// short drag snaps back.
			if (mState == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mState == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (mState == INIT) {
				mPullDownY = 0;
				mPullUpY = 0;
			}
			// In REFRESHING and LOADING, onLayout forces the full header or footer height, which
			// holds it open until a finish call.
			requestLayout();
			break;
		default:
			break;
		}
		// Children still get every event, but the layout always reports it handled, so it keeps
		// receiving the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The trigger distances are the measured header and footer heights, refreshed on each
		// layout.
		mRefreshDist = mHeadView.getMeasuredHeight();
		mLoadmoreDist = mLoadmoreView.getMeasuredHeight();
		// 刷新/加载中时头部/底部完整显示
		if (mState == REFRESHING) {
			// Forces the full height, so autoRefresh, or a release just past the threshold, shows
			// the whole header.
			mPullDownY = mRefreshDist;
		} else if (mState == LOADING) {
			mPullUpY = -mLoadmoreDist;
		}
		// The two offsets are added. A positive total shifts everything down to show the header,
		// and a negative total shifts up to show the footer.
		int offset = (int) (mPullDownY + mPullUpY);
		int contentBottom = offset + mContentView.getMeasuredHeight();
		// The header sits just above the content and the footer just below it, so at offset 0 both
		// lie outside the content area.
		mHeadView.layout(0, offset - mRefreshDist, mHeadView.getMeasuredWidth(), offset);
		mContentView.layout(0, offset, mContentView.getMeasuredWidth(), contentBottom);
		mLoadmoreView.layout(0, contentBottom, mLoadmoreView.getMeasuredWidth(), contentBottom + mLoadmoreDist);
	}

	/**
	 * After each callback the listener must call refreshFinish or loadmoreFinish. Until it does,
	 * the header or footer stays shown and drags stay ignored.
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
