/*
 * Renders each PoiItem as a row of title and address, falling back to a fixed placeholder title,
 * and to province plus city, when the item lacks them.
 */
package com.torsarel.android.ecar.view.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.adapter.base.AbstractBaseAdapter;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.List;

public class AddressAdapter extends AbstractBaseAdapter<PoiItem> {

	public AddressAdapter(Context context, List<PoiItem> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row and caches its two TextViews in a ViewHolder only for new rows;
		// recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_address, null);
			mView = convertView;
			holder = new ViewHolder();
			holder.tvTitle = (TextView) findView(R.id.tv_address_title);
			holder.tvAddress = (TextView) findView(R.id.tv_address_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiItem item = mDatas.get(position);
		String title = item.getTitle();
		if (StringUtils.isNullOrEmpty(title)) {
			title = "[位置]";
		}
		holder.tvTitle.setText(title);
		String address = item.getSnippet();
		if(StringUtils.isNullOrEmpty(address)) {
			// Province and city are joined with no separator, so "ProvinceA" and "CityB" give
			// "ProvinceACityB"; a null part becomes the text "null".
			address = new StringBuilder(String.valueOf(item.getProvinceName())).append(item.getCityName()).toString();
		}
		holder.tvAddress.setText(address);
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvTitle;

		public TextView tvAddress;
	}
}
