/*
 * List adapter that renders one row per ConsumeRecord. Each row shows the transaction's creation
 * time, a type title, a signed amount and an optional state label. getView reuses rows through
 * ViewHolder tags and picks colors and text from the transaction code and state. setRecord only
 * swaps the list reference, so the list shows the new data only after notifyDataSetChanged is
 * called.
 */
package com.torsarel.android.ecar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.ConsumeRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述:消费记录
 */

public class ConsumeRecordAdapter extends BaseAdapter {
	private Context context;
	private List<ConsumeRecord> list;
	/**
	 * One formatter is shared by all rows. It renders epoch milliseconds in the device's default
	 * time zone.
	 */
	private SimpleDateFormat dateFormat;

	@SuppressLint("SimpleDateFormat")
	public ConsumeRecordAdapter(Context context, List<ConsumeRecord> list) {
		this.context = context;
		this.list = list;
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	public void setRecord(List<ConsumeRecord> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different record after setRecord swaps
		// the list.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated and given a holder only when no recycled view is passed in. Recycled
		// rows keep the text, colors and visibility of their previous item, which is why each case
		// below sets the state label's visibility.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_consumption_history, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ConsumeRecord.TransLogBean consumeDetail = list.get(position).getTransLog();
		// createTime is treated as epoch milliseconds.
		String time = dateFormat.format(new Date(consumeDetail.getCreateTime()));
		viewHolder.tvConsumptionTime.setText(time);
		viewHolder.tvConsumptionTitle.setText(getType(consumeDetail.getTransCode()));
		// Codes 1, 2 and 3 match the titles in getType: top-up, spend and withdrawal. Pending and
		// completed top-ups get a "+" prefix, spends and withdrawals get "-", and failed or
		// cancelled top-ups show no sign. Amounts use one decimal in the default locale, so a
		// spend of 12.34 shows "-￥12.3".
		switch (consumeDetail.getTransCode()) {
		case 1:
			switch (consumeDetail.getState()) {
			case 0:// 充值失败
				viewHolder.tvConsumptionState.setTextColor(context.getResources().getColor(R.color.wallet_recharge_text));
				viewHolder.tvConsumptionState.setVisibility(View.VISIBLE);
				viewHolder.tvConsumptionState.setText("充值失败");
				viewHolder.tvConsumptionMoney.setTextColor(context.getResources().getColor(R.color.wallet_recharge_text));
				viewHolder.tvConsumptionMoney.setText("￥" +String.format("%.1f", consumeDetail.getMoney()));
				break;
			case -1:// 充值中
				viewHolder.tvConsumptionMoney.setTextColor(context.getResources().getColor(R.color.wallet_recharge_text));
				viewHolder.tvConsumptionMoney.setText("+￥" +String.format("%.1f", consumeDetail.getMoney()));
				viewHolder.tvConsumptionState.setVisibility(View.GONE);
				break;
			case 1:// 充值完成
				viewHolder.tvConsumptionMoney.setTextColor(context.getResources().getColor(R.color.wallet_recharge_text));
				viewHolder.tvConsumptionMoney.setText("+￥" +String.format("%.1f", consumeDetail.getMoney()));
				viewHolder.tvConsumptionState.setVisibility(View.GONE);
				break;
			case 2:// 充值取消
				viewHolder.tvConsumptionState.setTextColor(context.getResources().getColor(R.color.wallet_recharge_text));
				viewHolder.tvConsumptionState.setVisibility(View.VISIBLE);
				viewHolder.tvConsumptionState.setText("已取消");
				viewHolder.tvConsumptionMoney.setTextColor(context.getResources().getColor(R.color.wallet_recharge_text));
				viewHolder.tvConsumptionMoney.setText("￥" +String.format("%.1f", consumeDetail.getMoney()));
				break;
			}
			break;
		case 2:
			viewHolder.tvConsumptionMoney.setTextColor(context.getResources().getColor(R.color.wallet_consumption_text));
			viewHolder.tvConsumptionMoney.setText("-￥" +String.format("%.1f", consumeDetail.getMoney()));
			viewHolder.tvConsumptionState.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.tvConsumptionState.setTextColor(context.getResources().getColor(R.color.wallet_withdrawal_text));
			viewHolder.tvConsumptionMoney.setTextColor(context.getResources().getColor(R.color.wallet_withdrawal_text));
			viewHolder.tvConsumptionMoney.setText("-￥" +String.format("%.1f", consumeDetail.getMoney()));
			// Only subTransCode 300 in state -1 or 1 gets a state label. Every other withdrawal hides it.
			if (consumeDetail.getSubTransCode() == 300) {
				viewHolder.tvConsumptionState.setVisibility(View.VISIBLE);
				if (consumeDetail.getState() == -1) {
					viewHolder.tvConsumptionState.setText("提现中");
				} else if (consumeDetail.getState() == 1) {
					viewHolder.tvConsumptionState.setText("提现成功");
				} else {
					viewHolder.tvConsumptionState.setVisibility(View.GONE);
				}
			} else {
				viewHolder.tvConsumptionState.setVisibility(View.GONE);
			}
			break;
		}
		return view;
	}

	/**
	 * Maps a transaction code to the row title. Any code other than 1, 2 or 3 gives an empty
	 * string and a blank title.
	 */
	private String getType(int typeNum) {
		String type = "";
		switch (typeNum) {
		case 1:
			type = "充值";
			break;
		case 2:
			type = "消费";
			break;
		case 3:
			type = "提现";
			break;
		}
		return type;
	}

	/**
	 * Caches the four TextViews of an inflated row so that findViewById runs once per row, not
	 * once per bind.
	 */
	static class ViewHolder {
		TextView tvConsumptionTitle, tvConsumptionTime, tvConsumptionMoney, tvConsumptionState;

		ViewHolder(View view) {
			tvConsumptionTitle = (TextView) view.findViewById(R.id.tv_consumption_title);
			tvConsumptionTime = (TextView) view.findViewById(R.id.tv_consumption_time);
			tvConsumptionMoney = (TextView) view.findViewById(R.id.tv_consumption_money);
			tvConsumptionState = (TextView) view.findViewById(R.id.tv_consumption_state);
		}
	}
}
