/*
 * Shows each ProblemType's name in one row, reusing convertView when the list passes one in.
 */
package com.torsarel.android.ecar.view.problem.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.adapter.base.AbstractBaseAdapter;
import com.torsarel.android.ecar.domain.ProblemType;

import java.util.List;

/**
 * 问题类型列表适配器，每行显示类型名称
 */
public class ProblemTypeAdapter extends AbstractBaseAdapter<ProblemType> {

	public ProblemTypeAdapter(Context context, List<ProblemType> datas) {
		super(context, datas);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the XML root are not applied.
			convertView = mInflater.inflate(R.layout.adapter_problem_type, null);
		}
		mView = convertView;
		TextView tvType = findView(R.id.tv_type);
		// position indexes mDatas directly, so the list and the count must stay in step.
		tvType.setText(mDatas.get(position).getName());
		return convertView;
	}
}
