/*
 * Base for list adapters backed by a List. It answers count, item and id from that list and leaves
 * getView to subclasses. A subclass must set mView to the current row before calling findView,
 * because findView searches only inside mView.
 */
package com.torsarel.android.ecar.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：持有数据和inflater，子类只需实现getView。
 * 子类在getView里把当前行赋给mView，再用findView查找其中的控件。
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected LayoutInflater mInflater;

	protected List<T> mDatas;

	/** 当前行的根View */
	protected View mView;

	public AbstractBaseAdapter(Context context, List<T> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	/**
	 * Only replaces the list. Callers call notifyDataSetChanged afterwards.
	 */
	public void setData(List<T> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position itself, so a row's id changes when rows before it are added
		// or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	protected <V extends View> V findView(int id) {
		return (V) mView.findViewById(id);
	}
}
