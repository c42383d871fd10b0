/*
 * Score screen that only shows a static content layout under a title with a back icon, and it has
 * no views or events of its own.
 */
package com.torsarel.android.ecar.ui;

import android.os.Bundle;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 积分
 */
public class ScoreActivity extends BaseTitleActivity {

	@Override
	protected int getContentLayout() {
		return R.layout.activity_score_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
	}

	@Override
	protected void initData() {
		tlvTitle.show(R.string.title_score, R.drawable.back, TitleView.NONE, TitleView.NONE);
	}

	@Override
	protected void initEvent() {
	}

}
