/*
 * Shows the charging rules and, when the accept button is tapped, finishes with result code 1 and
 * protocol_is_read set to true for the caller. A caller passing is_just_read hides the button, so
 * the screen is read-only.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 充电条例
 */
public class ChargeRuleActivity extends BaseTitleActivity {

	private TextView tvAccept;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_charge_rule_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvAccept = (TextView) findView(R.id.tv_charge_accept);
	}

	@Override
	protected void initData() {

		mContext = this;
		mAct = this;

		tlvTitle.show(R.string.title_charge_rule, R.drawable.login_back, TitleView.NONE, TitleView.WHITE_COLOR);

		// Defaults to false, so the accept button shows unless the caller asks otherwise.
		boolean isJustRead = getIntent().getBooleanExtra("is_just_read", false);
		
		if (isJustRead) {
			tvAccept.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initEvent() {

		tvAccept.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tv_charge_accept:
				backToInstructionActivity();
				break;
			default:
				break;
		}
	}

	private void backToInstructionActivity() {
		// Reuses the launching Intent as the result data, so the caller's own extras come back
		// along with the flag.
		Intent intent = getIntent();
		intent.putExtra("protocol_is_read", true);
		setResult(1, intent);
		finish();
	}

}
