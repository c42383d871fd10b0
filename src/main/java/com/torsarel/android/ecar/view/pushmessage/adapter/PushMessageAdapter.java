/*
 * Lists push messages, showing title, date and content in each row. A ViewHolder kept in the row's
 * tag saves findViewById on recycled rows. The adapter keeps the caller's list, and count and
 * items are read from it on each call. setMessages swaps the list but does not refresh the view.
 */
package com.torsarel.android.ecar.view.pushmessage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.domain.QPushMessage;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 推送消息列表适配器，每行显示标题、时间和内容
 */
public class PushMessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<QPushMessage> mMessages;

	public PushMessageAdapter(Context context, List<QPushMessage> messages) {
		mInflater = LayoutInflater.from(context);
		mMessages = messages;
	}

	/**
	 * Only replaces the list. Call notifyDataSetChanged afterwards.
	 */
	public void setMessages(List<QPushMessage> messages) {
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids change when messages are added or removed.
		return position;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_push_message, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			// The tag is set only on new rows; recycled rows read it back in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text view is set on each bind, so a recycled row never shows the previous message.
		QPushMessage message = mMessages.get(position);
		holder.tvTitle.setText(message.getTitle());
		// 没有时间时留空
		holder.tvDate.setText(message.getTime() == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(message.getTime()));
		holder.tvContent.setText(message.getContent());
		return convertView;
	}

	/**
	 * Holds the three text views of one row.
	 */
	private static class ViewHolder {
		private TextView tvTitle;
		private TextView tvDate;
		private TextView tvContent;
	}
}
