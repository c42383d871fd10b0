/*
 * Shows one message's title and content, read from the sp_message_title and sp_message_content
 * extras that MessageActivity puts on its intent.
 */
package com.torsarel.android.ecar.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.view.common.TitleView;

public class MessageDetailActivity extends BaseTitleActivity {
	private TextView tvTitle, tvContent;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_message_detail_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvTitle = findView(R.id.tv_message_detail_title);
		tvContent = findView(R.id.tv_message_detail_content);
	}

	@Override
	protected void initData() {
		tlvTitle.show(R.string.title_message_detail, R.drawable.back, TitleView.NONE, TitleView.NONE);
		String title = getIntent().getStringExtra("sp_message_title");
		// A missing or empty extra leaves the field blank rather than showing the layout's default
		// text.
		if (StringUtils.isNullOrEmpty(title)) {
			tvTitle.setText("");
		} else {
			tvTitle.setText(title);
		}
		String content = getIntent().getStringExtra("sp_message_content");
		if (StringUtils.isNullOrEmpty(content)) {
			tvContent.setText("");
		} else {
			tvContent.setText(content);
		}
	}

	@Override
	protected void initEvent() {

	}
}
