/*
 * Adapter over ConsumptionHistory items, built on AbstractBaseAdapter, from which it uses
 * mInflater, mDatas, mContext, mView and findView. Each row shows the title, the time (blank when
 * it is null or empty), the preformatted money string and a money color chosen by type. A state
 * label appears unless the state is 1.
 */
package com.torsarel.android.ecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.adapter.base.AbstractBaseAdapter;
import com.torsarel.android.ecar.domain.ConsumptionHistory;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.List;

/**
 * 功能描述：适配器
 */
public class ConsumptionHistoryAdapter extends AbstractBaseAdapter<ConsumptionHistory> {

	public ConsumptionHistoryAdapter(Context context, List<ConsumptionHistory> datas) {
		super(context, datas);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_consumption_history, null);
			// The new row is stored in the inherited mView before the findView lookups that fill
			// the holder.
			mView = convertView;
			holder.tvTitle = findView(R.id.tv_consumption_title);
			holder.tvTime = findView(R.id.tv_consumption_time);
			holder.tvMoney = findView(R.id.tv_consumption_money);
			holder.tvState = findView(R.id.tv_consumption_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConsumptionHistory his = mDatas.get(position);

		holder.tvTitle.setText(his.getTitle());
		String time = his.getTime();
		if (StringUtils.isNullOrEmpty(time))
			time = "";
		holder.tvTime.setText(time);
		holder.tvMoney.setText(his.getMoneyStr());

        int type = his.getType();// 0 消费,1 充值
        // Types 0 and 2 get the consumption color and type 1 gets the recharge color. Any other
        // type keeps whatever color the recycled view already had.
        switch (type) {
        case 0:
        case 2:
            holder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.wallet_consumption_text));
            break;
        case 1:
            holder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.wallet_recharge_text));
            break;
        }
        // Any state other than 1 shows the state label and replaces the money color chosen above
        // with the withdrawal color. The label's text is never set here.
        if (his.getState() == 1) {
            holder.tvState.setVisibility(View.GONE);
        } else {
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.wallet_withdrawal_text));
            holder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.wallet_withdrawal_text));
        }
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvMoney;
		public TextView tvState;
	}

}
