/*
 * Adapter that shows each Announcement's push title and content in an adapter_message row, reusing
 * rows through a ViewHolder tag. Both text views are cleared before binding. A null announcement
 * or an empty field therefore leaves that view blank instead of showing text from a recycled row.
 */
package com.torsarel.android.ecar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.adapter.base.AbstractBaseAdapter;
import com.torsarel.android.ecar.bean.Announcement;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.List;

/**
 * 功能描述：消息列表适配器
 */
public class MessageAdapter extends AbstractBaseAdapter<Announcement> {

    public MessageAdapter(Context context, List<Announcement> datas) {
        super(context, datas);
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_message, null);
            // The new row is stored in the inherited mView before the findView lookups below.
            mView = convertView;
            holder.tvTitle = findView(R.id.tv_message_item_title);
            holder.tvContent = findView(R.id.tv_message_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvContent.setText("");
        holder.tvTitle.setText("");

        Announcement announcement = mDatas.get(position);
        // A null entry renders as an empty row instead of throwing.
        if (announcement != null) {
            String title = announcement.getPushTitle();
            if (!StringUtils.isNullOrEmpty(title))
                holder.tvTitle.setText(title);
           
            
            String content = announcement.getPushContent();
            if (!StringUtils.isNullOrEmpty(content))
                holder.tvContent.setText(content);
        
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;
    }

}
