/*
 * Shows the operation flow with an accept button; tapping it finishes the activity with result
 * code 1 and protocol_is_read set to true on the intent that started it. When the activity is
 * started with is_just_read true, the button is hidden, so this result is never set.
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
 * 操作流程
 */
public class OperationFlowActivity extends BaseTitleActivity {

	private TextView tvAccept; // 已阅读

	@Override
	protected int getContentLayout() {
		return R.layout.activity_operation_flow_image_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvAccept = (TextView) findView(R.id.tv_operate_accept);
	}

	@Override
	protected void initData() {
		// The context fields are set here before the title and intent are used.
		mContext = this;
		mAct = this;
		tlvTitle.show(R.string.title_operation_flow, R.drawable.login_back, TitleView.NONE,
				TitleView.WHITE_COLOR);
		// 是否仅查看，true时隐藏已阅读按钮
		boolean isJustRead = getIntent().getBooleanExtra("is_just_read", false);
		if (isJustRead) {
			tvAccept.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		// The activity itself handles the click, in onClick below.
		tvAccept.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_operate_accept:
			backToInstructionActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳回到说明界面
	 */
	private void backToInstructionActivity() {
		// The incoming intent is reused as the result data, so any extras the caller sent come
		// back together with protocol_is_read.
		Intent intent = getIntent();
		intent.putExtra("protocol_is_read", true);
		// The result code is 1, not RESULT_OK, so the caller has to check for 1.
		setResult(1, intent);
		finish();
	}
}
