/*
 * Shows the insurance terms in the rental-agreement layout, with an accept button that reports the
 * item as read to the screen that opened it. When started with is_just_read the button is hidden,
 * so the user can only leave without a result.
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
 * 保险条款
 *
 */
public class InsuranceProtocolActivity extends BaseTitleActivity {
    private TextView tvAccept;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_rent_protocol_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvAccept = (TextView) findView(R.id.tv_rent_accept);
    }

    @Override
    protected void initData() {
        mContext = this;
        mAct = this;
        tlvTitle.show(R.string.title_agreement, R.drawable.login_back, TitleView.NONE, TitleView.WHITE_COLOR);
        // A missing extra keeps the accept button visible.
        boolean isJustRead = getIntent().getBooleanExtra("is_just_read", false);
        if (isJustRead) tvAccept.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        tvAccept.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rent_accept:
                backToInstructionActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 返回到用车说明界面
     */
    private void backToInstructionActivity() {
        // Writes protocol_is_read into the launching intent and returns it with result code 1.
        // InstructionActivity reads only that extra, not the code.
        Intent intent = getIntent();
        intent.putExtra("protocol_is_read", true);
        setResult(1, intent);
        finish();
    }

}
