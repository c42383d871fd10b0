/*
 * Shows pushed messages in a dialog-like layout. showMessages adds to mMessages and redraws the
 * whole collected set. With one message it fills the title and content text. With zero or several
 * it shows a reversed list whose height is measured from its rows and capped at maxListHeight. A
 * tap on confirm reports CLICK_CONFIRM through dispatchViewClickEvent.
 */
package com.torsarel.android.ecar.view.pushmessage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.domain.QPushMessage;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.ScreenUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.pushmessage.adapter.PushMessageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushMessageView extends BaseLinearLayout implements View.OnClickListener {

	public static final int CLICK_CONFIRM = 0;

	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvConfirm;
	private ListView lvList;

	private PushMessageAdapter mAdapter;

	/**
	 * Static, so the value from the most recent initData is shared by every instance.
	 */
	private static int maxListHeight;

	private List<QPushMessage> mMessages = new ArrayList<QPushMessage>();

	public PushMessageView(Context context) {
		super(context);
	}

	public PushMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findView(R.id.tv_title);
		tvContent = (TextView) findView(R.id.tv_content);
		tvConfirm = (TextView) findView(R.id.tv_confirm);
		lvList = (ListView) findView(R.id.lv_list);
	}

	@Override
	protected void initEvent() {
		tvConfirm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Screen height minus status bar height minus convertDip2Px of 300. For example, 1920 - 75
		// - 900 = 945 px when convertDip2Px returns 900.
		maxListHeight = ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getStatusBarHeight(mContext)
				- ScreenUtils.convertDip2Px(mContext,300);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_push_message;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			dispatchViewClickEvent(CLICK_CONFIRM);
			break;

		default:
			break;
		}
	}

	/**
	 * Each row is built with getView without a recycled view and measured with no constraint. The
	 * heights are summed and the dividers between rows added. For example, 3 rows of 100 px with 2
	 * px dividers give 300 + 2 * 2 = 304 px, before the cap. With no adapter, the list is left
	 * untouched.
	 */
	public void setListViewHeightBasedOnChildren(ListView list) {
		final ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View itemView = adapter.getView(i, null, list);
				itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				totalHeight += itemView.getMeasuredHeight();
				Logger.d(String.valueOf(totalHeight));
			}
			ViewGroup.LayoutParams params = list.getLayoutParams();
			int currentHeight = totalHeight + list.getDividerHeight() * (adapter.getCount() - 1);
			if (currentHeight>maxListHeight){
				currentHeight = maxListHeight;
			}
			params.height = currentHeight;
			list.setLayoutParams(params);
			list.requestLayout();
		}
	}

	private void showSingle(QPushMessage message) {
		lvList.setVisibility(View.GONE);
		tvContent.setVisibility(View.VISIBLE);
		String title = message.getTitle();
		// A null or empty title is replaced with the fixed default text.
		if (StringUtils.isNullOrEmpty(title)) {
			title = "青田天气";
		}
		tvTitle.setText(title);
		tvContent.setText(message.getContent());
	}

	private void showList(List<QPushMessage> messages) {
		tvContent.setVisibility(View.GONE);
		lvList.setVisibility(View.VISIBLE);
		// Reverses a copy so the caller's list, usually mMessages, keeps its order while the
		// newest message shows first.
		List<QPushMessage> mes = new ArrayList<QPushMessage>();
		for (QPushMessage message : messages) {
			mes.add(message);
		}
		Collections.reverse(mes);
		if (mAdapter == null) {
			mAdapter = new PushMessageAdapter(mContext, mes);
			lvList.setAdapter(mAdapter);
		} else {
			mAdapter.setMessages(mes);
			mAdapter.notifyDataSetChanged();
		}
		// Must follow the adapter update, because the measurement reads rows from the list's
		// current adapter.
		setListViewHeightBasedOnChildren(lvList);
	}

	public void changeData(List<QPushMessage> messages) {
		// Only exactly one message uses the plain text view. An empty list takes the list path
		// with no rows.
		if (messages.size() == 1) {
			showSingle(messages.get(0));
		} else {
			showList(messages);
		}
	}

	public void showMessages(List<QPushMessage> messages) {
		// Adds rather than replaces. Two calls with one message each make the second call show a
		// list of two, newest first.
		mMessages.addAll(messages);
		changeData(mMessages);
	}

	/**
	 * Only empties the collected messages. The views keep their content until the next
	 * showMessages.
	 */
	public void clear() {
		mMessages.clear();
	}
}
