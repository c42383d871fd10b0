/*
 * Shows the rental user agreement, with clauses 3.7, 3.8, 4.5 and 6.1 rendered from HTML so that
 * key phrases appear in red. When opened with the "is_just_read" extra, the page is read-only.
 * Otherwise tapping accept sends the launching intent back with "protocol_is_read" set and closes
 * the page.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 租车用户协议
 */
public class RentProtocolActivity extends BaseTitleActivity {
	/******************************** 控件 ***********************************/
	private TextView tvAccept; // 已阅读并接受
	private TextView tv37Text; // 3.7文开始
	private TextView tv38Text; // 3.8文开始
	private TextView tv45Text; // 4.5文开始
	private TextView tv61Text; // 6.1文开始

	@Override
	protected int getContentLayout() {
		return R.layout.activity_rent_protocol_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvAccept = findView(R.id.tv_rent_accept);
		tv37Text = findView(R.id.tv_37_text);
		tv38Text = findView(R.id.tv_38_text);
		tv45Text = findView(R.id.tv_45_text);
		tv61Text = findView(R.id.tv_61_text);
	}

	/**
	 * Html.fromHtml(String) is deprecated on newer API levels, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		mContext = this;
		mAct = this;
		// The leading &nbsp; entities indent the clause, since Html.fromHtml collapses plain
		// spaces. The red font marks the key phrase.
		String str37 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3.7"
				+ " 本公司有权基于独立判断，在认为可能发生危害车辆或本公司等的情形时，"
				+ "<font color=\"red\">可以不经事前通知用户，公司有权</font>"
				+ "先行暂停、中断或终止向用户提供本协议项下的全部或部分用户服务，且无需对用户或任何第三方承担任何责任。"
				+ "当用户因本条原因被暂停、中断或终止服务时，用户应按照本公司相关规定行事。";
		tv37Text.setText(Html.fromHtml(str37));
		String str38 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3.8"
				+ " 本公司有权依据包括但不限于本公司认为的合理的理由、风险控制或不可抗力等因素，"
				+ "<font color=\"red\">在未经提前通知的情形下，</font>"
				+ "公司有权暂停或终止用户使用本服务，并不承担任何赔偿责任。";
		tv38Text.setText(Html.fromHtml(str38));
		String str45 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;4.5"
				+ "用户理解并同意<font color=\"red\">使用</font>本服务时所产生的网络服务有关的设备及所需的费用"
				+ "（如使用移动网络支付的手机费、流量费等各项费用）均应由用户自行负担。";
		tv45Text.setText(Html.fromHtml(str45));
		String str61 = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;6.1"
				+ " 本公司按车辆向保险公司投保非机动车第三者责任险、用户<font color=\"red\">意外险</font>，"
				+ "该项保险系本公司赠送给用户。用户理解并同意不得以该项保险而向本公司主张任何权利。";
		tv61Text.setText(Html.fromHtml(str61));
		tlvTitle.show(R.string.title_agreement, R.drawable.login_back, TitleView.NONE, TitleView.WHITE_COLOR);
		// Callers that only want to display the agreement pass true, which hides the accept button
		// so no result is ever set.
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
		case R.id.tv_rent_accept:
			backToInstructionActivity();
			break;
		default:
			break;
		}
	}

	/** 返回租车事项 */
	private void backToInstructionActivity() {
		// The launching intent is reused as the result data, so any extras the caller sent come
		// back along with the flag.
		Intent intent = getIntent();
		intent.putExtra("protocol_is_read", true);
		// The result code is 1, not RESULT_OK, so the caller has to check for 1 or read only the
		// extra.
		setResult(1, intent);
		finish();
	}

}
