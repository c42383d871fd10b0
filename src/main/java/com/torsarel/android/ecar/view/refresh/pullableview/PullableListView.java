/*
 * Tells PullToRefreshLayout, through Pullable, whether the list is at its top or bottom edge, so a
 * pull gesture may start only there.
 */
package com.torsarel.android.ecar.view.refresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉/上拉的ListView，作为PullToRefreshLayout的内容View
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 列表为空，或第一项完全显示在顶部时可下拉
	 */
	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		// getChildCount() > 0 guards getChildAt(0), which is null before layout even when the
		// adapter has items; a top of 0 or more means the first row is not scrolled partly off.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	/**
	 * 最后一项完全显示在底部时可上拉，空列表不可上拉
	 */
	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0) {
			return false;
		}
		return getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
	}
}
