/*
 * Shows the "more" menu and routes taps from its rows to other screens or to the phone dialer.
 * initView binds the rows from activity_more_content, initData sets the title with a back icon,
 * and initEvent gives every bound view the one shared listener, so it needs the fields that
 * initView sets. The listener switches on the tapped view's id and starts the instruction,
 * settings or about screen, or fills the dialer with the customer service number.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 更多
 */
public class MoreActivity extends BaseTitleActivity {
    LinearLayout faultReportLl;
    // 意见反馈
    LinearLayout feedbackLl;
    // 设置
    LinearLayout settingLl;
    // 关于
    LinearLayout aboutLl;
    // 使用说明
    LinearLayout instructionLl;
    // 客服电话
    TextView customerServicePhoneTv;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_more_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        faultReportLl = (LinearLayout) findView(R.id.fault_report_ll);
        feedbackLl = (LinearLayout) findView(R.id.feedback_ll);
        settingLl = (LinearLayout) findView(R.id.setting_ll);
        aboutLl = (LinearLayout) findView(R.id.about_ll);
        instructionLl = (LinearLayout) findView(R.id.instruction_ll);
        customerServicePhoneTv = (TextView) findView(R.id.customer_service_phone_tv);
    }

    @Override
    protected void initData() {
        tlvTitle.show(R.string.title_more, R.drawable.back, TitleView.NONE, TitleView.NONE);
    }

    @Override
    protected void initEvent() {
        faultReportLl.setOnClickListener(listener);
        feedbackLl.setOnClickListener(listener);
        settingLl.setOnClickListener(listener);
        aboutLl.setOnClickListener(listener);
        instructionLl.setOnClickListener(listener);
        customerServicePhoneTv.setOnClickListener(listener);
    }

    /**
     * A single listener serves all six views and chooses its action by view.getId(); an id with no
     * case of its own reaches default and nothing happens.
     */
    private android.view.View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 使用说明

                case R.id.instruction_ll:
                    toInstructionActivity();
                    break;

                // 设置
                case R.id.setting_ll:
                    toSettingActivity();
                    break;
                // 关于
                case R.id.about_ll:
                    toAboutActivity();
                    break;

                // 客服电话
                case R.id.customer_service_phone_tv:
                    // ACTION_DIAL only puts the number into the dialer, taken from whatever text
                    // the view shows when tapped, and the user still places the call, so no call
                    // permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + customerServicePhoneTv.getText()));
                    // The dialer is started in a new task rather than on top of this activity's
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 进入使用说明界面
     */
    private void toInstructionActivity() {
        // InstructionActivity receives is_must_read as false, and what that flag changes is
        // decided there.
        Intent intent = new Intent(mContext, InstructionActivity.class);
        intent.putExtra("is_must_read", false);
        startActivity(intent);
        // Each of the three navigation helpers calls this straight after startActivity, so the
        // transition goes with the launch just made.
        startPendingTransition();
    }

    /**
     * 跳转到关于界面
     */
    private void toAboutActivity() {
        Intent intent = new Intent(mContext, AboutActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 跳转到设置界面
     */
    private void toSettingActivity() {
        Intent intent = new Intent(mContext, SettingActivity.class);
        startActivity(intent);
        startPendingTransition();
    }
}
