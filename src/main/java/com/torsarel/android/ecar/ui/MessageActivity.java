/*
 * Shows the logged-in user's announcements in a paged list with pull-to-refresh and load-more.
 * Both gestures set mCurrentPage and call requestMessage. Its callback turns the outcome into
 * MESSAGE_SUCCESS, MESSAGE_EMPTY or MESSAGE_FAILED through sendMsg. handMsg then ends the gesture,
 * replaces or extends mMessages and refreshes the adapter. onPage keeps mMaxPage, which limits
 * load-more, and tapping a row opens MessageDetailActivity with that message's title and content.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsarel.android.ecar.MessageEngine;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.adapter.MessageAdapter;
import com.torsarel.android.ecar.bean.Announcement;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.AnnouncementCallback;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;
import com.torsarel.android.ecar.view.refresh.PullToRefreshLayout;

import java.util.List;

public class MessageActivity extends BaseTitleActivity {
	private static final int MESSAGE_EMPTY = 1000009;
	private static final int MESSAGE_SUCCESS = 1000010;
	private static final int MESSAGE_FAILED = 1000011;

	private ListView lvList;
	private PullToRefreshLayout mLayout;
	private ListView mListView;
	private List<Announcement> mMessages;
	private MessageAdapter mAdapter;

	/**
	 * Page being requested, starting at 1. Page 1 replaces the list; later pages append to it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Last page reported by onPage. It stays 1 until then, so load-more stops before the first
	 * response has reported more pages.
	 */
	private int mMaxPage = 1;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_message;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		lvList = findView(R.id.lv_message);
		mLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (ListView) findViewById(R.id.content_view);
	}

	@Override
	protected void initData() {
		tlvTitle.show(R.string.title_message, R.drawable.back, TitleView.NONE, TitleView.NONE);
		// Without a network nothing loads until the user pulls to refresh.
		if (NetUtils.isNetworkAvailable(mContext)) {
			mLayout.autoRefresh();
			mCurrentPage = 1;
		}
	}

	@Override
	protected void initEvent() {
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			}
		});

		mLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				mCurrentPage = 1;
				requestMessage();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// For example, with mMaxPage 3, load-more at page 3 only shows the toast; at page
				// 2 it asks for page 3.
				if (mCurrentPage >= mMaxPage) {
					mCurrentPage = mMaxPage;
					ToastUtil.showShort(mContext, "没有更多数据");
					mLayout.loadmoreFinish(0);
				} else {
					mCurrentPage++;
					requestMessage();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i indexes mMessages directly, so rows must line up with that list, which
				// updateList hands to the adapter.
				if (mMessages != null && !mMessages.isEmpty() && mMessages.get(i) != null) {
					Intent intent = new Intent(mContext, MessageDetailActivity.class);
					intent.putExtra("sp_message_title", mMessages.get(i).getPushTitle());
					intent.putExtra("sp_message_content", mMessages.get(i).getPushContent());
					startAct(intent);
				}
			}
		});
	}

	private void requestMessage() {
		// With no user, or a negative id, the refresh animation ends and no request is sent.
		if (UserManager.getInstance().getLoginUser() == null ||
				UserManager.getInstance().getLoginUser().getId() < 0) {
			mLayout.refreshFinish(0);
		} else {
			MessageEngine.requestMessages(UserManager.getInstance().getLoginUser().getId(),
					mCurrentPage,
					new AnnouncementCallback() {
						@Override
						public void onSucceed(List<Announcement> data, String message) {
							// A null or empty page is reported as MESSAGE_EMPTY rather than as
							// success.
							if (data != null && !data.isEmpty()) {
								sendMsg(MESSAGE_SUCCESS, data);
							} else {
								sendMsg(MESSAGE_EMPTY, null);
							}
						}
						@Override
						public void onFailed(int errCode, String message) {
							if (StringUtils.isNullOrEmpty(message)) {
								message = "获取消息失败";
							}
							sendMsg(MESSAGE_FAILED, message);
						}

						@Override
						public void onPage(int currentPage, int maxPage, int currentSize, int totalSize) {
							Logger.d("当前页数:" + maxPage);
							// The next onLoadMore reads this value.
							mMaxPage = maxPage;
						}
					}
			);
		}

	}

	private void updateList() {
		if (mMessages != null) {
			// The adapter is created for the first non-null list and reused after that.
			if (mAdapter == null) {
				mAdapter = new MessageAdapter(mContext, mMessages);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setData(mMessages);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void handMsg(Message msg) {
		switch (msg.what) {
			case MESSAGE_SUCCESS:
				// mCurrentPage tells which gesture is running, so the matching finish call ends
				// it.
				if (mCurrentPage == 1) {
					mLayout.refreshFinish(0);
				} else {
					mLayout.loadmoreFinish(0);
				}
				// Page 1, or a later page when no list exists yet, replaces mMessages; any other
				// page appends to it.
				if (mCurrentPage > 1 && mMessages != null) {
					if (msg.obj != null) {
						mMessages.addAll((List<Announcement>) msg.obj);
					}
				} else {
					mMessages = (List<Announcement>) msg.obj;
				}
				updateList();
				break;
			case MESSAGE_FAILED:
				if (mCurrentPage == 1) {
					mLayout.refreshFinish(0);
				} else {
					mLayout.loadmoreFinish(0);
				}
				// A failed later page keeps the loaded messages and is asked for again by the next
				// load-more. A failed refresh clears them; mAdapter exists only once mMessages was set.
				if (mCurrentPage > 1) {
					mCurrentPage--;
				} else if (mAdapter != null) {
					mMessages.clear();
					mAdapter.setData(mMessages);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MESSAGE_EMPTY:
				if (mCurrentPage == 1) {
					mLayout.refreshFinish(0);
				} else {
					mLayout.loadmoreFinish(0);
				}
				// An empty later page only ends the list; an empty refresh clears everything shown.
				if (mCurrentPage > 1) {
					mCurrentPage--;
				} else if (mAdapter != null) {
					mMessages.clear();
					mAdapter.setData(mMessages);
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

}
