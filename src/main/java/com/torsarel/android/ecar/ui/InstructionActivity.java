/*
 * Gates sign-up on reading four items: the operating flow, the charging rules, the rental
 * agreement and the insurance agreement. An item is marked read in one of two ways: its detail
 * screen returns protocol_is_read, or the user taps its tick icon. Either way the matching mReads
 * slot is set, the icon is swapped and a flag is saved with SPUtils. Once every slot is true, the
 * finish button logs in with the phone number and code from the launching intent, and the callback
 * reports the outcome through sendMsg codes that handMsg switches on. When is_must_read is false
 * the screen is browse-only and back closes it directly.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.LoginCallback;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 用车说明
 *
 */

public class InstructionActivity extends BaseTitleActivity {
    /**
     * Request codes double as indexes into mReads, so they must stay 0 to 3 to match the array's
     * length of four.
     */
    private static final int REQUEST_OPERATE_CODE = 0; // 点击【操作流程】的请求码
    private static final int REQUEST_CHARGE_CODE = 1;  // 点击【计费规则】的请求码
    private static final int REQUEST_RENT_PROTOCOL_CODE = 2; // 用车协议
    private static final int REQUEST_INSURANCE_PROTOCOL_CODE = 3; // 保险协议

    /**
     * The login callback posts these what codes, and handMsg switches on them.
     */
    private static final int MESSAGE_LOGIN_SUCCESS = 1201;
    private static final int MESSAGE_LOGIN_FAILED = 1202;
    private static final int MESSAGE_LOGIN_RELOGIN = 1203;

    /**
     * Taken from the launching intent and passed unchanged to the login started by the finish
     * button.
     */
    private String phoneNumber;
    private String verifyCode;

    /**
     * Defaults to true and is overwritten from the is_must_read extra in initData. It decides
     * whether details open for a result and whether finish blocks on unread items.
     */
    private boolean mProtocolMustRead = true;
    /**
     * 是否已读协议
     * 0:操作流程;
     * 1:计费规则
     * 2:用车协议
     * 3:保险协议
     */
    private boolean mReads[] = new boolean[4];

    /**
     * Tapping a row opens that item's detail screen.
     */
    private LinearLayout llOperate, llCharge, llRentProtocol, llInsuranceProtocol;
    /**
     * The iv* icons are tappable ticks that mark an item read directly, and the ivShow* markers
     * replace them in browse-only mode.
     */
    private ImageView ivOperate, ivCharge, ivRentProtocol, ivInsuranceProtocol;
    private ImageView ivShowOperate, ivShowCharge, ivShowRentProtocol, ivShowInsuranceProtocol;
    private TextView tvFinish;
    private ProgressBar pbLoading;
    /**
     * Set by showFinishLoading and cleared by showFinishText, so it mirrors whether the progress
     * bar stands in for the finish button.
     */
    private boolean isLoading = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_instruction_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        llOperate = (LinearLayout) findView(R.id.ll_instruction_operate);
        llCharge = (LinearLayout) findView(R.id.ll_instruction_charge);
        llRentProtocol = (LinearLayout) findView(R.id.ll_instruction_protocol);
        llInsuranceProtocol = (LinearLayout) findView(R.id.ll_instruction_insurance_protocol);

        ivOperate = (ImageView) findView(R.id.iv_instruction_operate);
        ivCharge = (ImageView) findView(R.id.iv_instruction_charge);
        ivRentProtocol = (ImageView) findView(R.id.iv_instruction_protocol);
        ivInsuranceProtocol = (ImageView) findView(R.id.iv_instruction_insurance_protocol);

        ivShowOperate = (ImageView) findView(R.id.iv_instruction_op);
        ivShowCharge = (ImageView) findView(R.id.iv_instruction_ch);
        ivShowRentProtocol = (ImageView) findView(R.id.iv_instruction_pr);
        ivShowInsuranceProtocol = (ImageView) findView(R.id.iv_instruction_insurance_pr);

        tvFinish = (TextView) findView(R.id.tv_intruction_finish);
        pbLoading = (ProgressBar) findView(R.id.pb_intruction_loading);

        // getStringExtra yields null when an extra is absent, and such a value still goes to the
        // login as it is.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        verifyCode = getIntent().getStringExtra("verifyCode");
    }

    @Override
    protected void initData() {
        mContext = this;
        mAct = this;
        tlvTitle.show(R.string.title_instruction, R.drawable.login_back, TitleView.NONE, TitleView.WHITE_COLOR);
        // A missing extra counts as must-read.
        mProtocolMustRead = getIntent().getBooleanExtra("is_must_read", true);
        // Browse-only mode hides every tappable tick, so no item can be marked read from this
        // screen.
        if (!mProtocolMustRead) {
            ivOperate.setVisibility(View.GONE);
            ivCharge.setVisibility(View.GONE);
            ivRentProtocol.setVisibility(View.GONE);
            ivInsuranceProtocol.setVisibility(View.GONE);
            ivShowOperate.setVisibility(View.VISIBLE);
            ivShowCharge.setVisibility(View.VISIBLE);
            ivShowRentProtocol.setVisibility(View.VISIBLE);
            ivShowInsuranceProtocol.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载进度Bar,隐藏完成按钮
     */
    private void showFinishLoading() {
        // The visibility checks make repeated calls harmless.
        if (tvFinish.getVisibility() == View.VISIBLE) {
            tvFinish.setVisibility(View.GONE);
        }

        if (pbLoading.getVisibility() == View.GONE) {
            pbLoading.setVisibility(View.VISIBLE);
        }

        isLoading = true;
    }

    /**
     * 显示Finish按钮,隐藏加载进度Bar
     */
    private void showFinishText() {
        if (tvFinish.getVisibility() == View.GONE) {
            tvFinish.setVisibility(View.VISIBLE);
        }

        if (pbLoading.getVisibility() == View.VISIBLE) {
            pbLoading.setVisibility(View.GONE);
        }

        isLoading = false;
    }

    @Override
    protected void initEvent() {
        llOperate.setOnClickListener(this);
        llCharge.setOnClickListener(this);
        llRentProtocol.setOnClickListener(this);
        llInsuranceProtocol.setOnClickListener(this);

        ivOperate.setOnClickListener(onClickListener);
        ivCharge.setOnClickListener(onClickListener);
        ivRentProtocol.setOnClickListener(onClickListener);
        ivInsuranceProtocol.setOnClickListener(onClickListener);

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login starts only when all four slots are true. Otherwise a toast asks the user
                // to finish reading.
                if (isAllRead()) {
                    showFinishLoading();
                    // The finish button is hidden first so it cannot be tapped again while the
                    // login is pending. showFinishText brings it back on success or an ordinary
                    // failure.
                    UserEngine.login(phoneNumber, verifyCode, false, new LoginCallback() {
                        // The user is stored in memory, in the cache, and as a token in
                        // preferences before success is posted, so the next screen can read any of
                        // them.
                        @Override
                        public void onSucceed(User result, String msg) {
                            // 内存
                            UserManager.getInstance().setLoginUser(result);
                            // 缓存
                            UserCache.saveUser(result);
                            // 本地
                            SPUtils.setString(mContext, "token", result.getToken());
                            sendMsg(MESSAGE_LOGIN_SUCCESS, msg);
                        }

                        // Error 7 posts a relogin, so handMsg closes this screen. Other errors
                        // fall back to a default text when msg is null or empty.
                        @Override
                        public void onFailed(int errorCode, String msg) {
                            // 7: 登录超时或验证码失效
                            if (errorCode == 7) {
                                sendMsg(MESSAGE_LOGIN_RELOGIN, msg);
                            } else {
                                if (StringUtils.isNullOrEmpty(msg)) msg = "注册登录失败";
                                sendMsg(MESSAGE_LOGIN_FAILED, msg);
                            }
                        }
                    });
                } else {
                    ToastUtil.showShort(mContext, "请先阅读完协议");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // An unknown id leaves cls null, which makes toActivity a no-op.
        int requestCode = -1;
        Class<?> cls = null;
        switch (view.getId()) {
            case R.id.ll_instruction_operate:
                requestCode = REQUEST_OPERATE_CODE; // 操作流程
                cls = OperationFlowActivity.class;
                break;
            case R.id.ll_instruction_charge:
                requestCode = REQUEST_CHARGE_CODE; // 计费规则
                cls = ChargeRuleActivity.class;
                break;
            case R.id.ll_instruction_protocol:
                requestCode = REQUEST_RENT_PROTOCOL_CODE; // 用车协议
                cls = RentProtocolActivity.class;
                break;
            case R.id.ll_instruction_insurance_protocol:
                requestCode = REQUEST_INSURANCE_PROTOCOL_CODE; // 保险协议
                cls = InsuranceProtocolActivity.class;
                break;
            default:
                break;
        }
        toActivity(requestCode, cls);
    }

    /**
     * 跳转到Activity
     */
    private void toActivity(int requestCode, Class<?> cls) {
        if (cls != null) {
            Intent intent = new Intent(mContext, cls);
            // In must-read mode the request code returns through onActivityResult to mark the
            // item. In browse mode is_just_read hides the detail's accept button and no result is
            // awaited.
            if (mProtocolMustRead) {
                startActivityForResult(intent, requestCode);
            } else {
                intent.putExtra("is_just_read", true);
                startActivity(intent);
            }
            startPendingTransition();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail closed without a result intent leaves its item unread.
        if (data != null) {
            boolean isRead = data.getBooleanExtra("protocol_is_read", false);
            if (isRead) {
                // requestCode is used directly as the index, and toActivity only ever issues 0 to
                // 3.
                mReads[requestCode] = true;
                switch (requestCode) {
                    case REQUEST_OPERATE_CODE: // 操作流程
                        ivOperate.setImageResource(R.drawable.instruction_read);
                        // These are the same preference keys the tick-icon listener writes.
                        SPUtils.setBoolean(mContext, "is_read_operation_flow", true);
                        break;
                    case REQUEST_CHARGE_CODE: // 计费规则
                        ivCharge.setImageResource(R.drawable.instruction_read);
                        SPUtils.setBoolean(mContext, "is_read_charge_rule", true);
                        break;
                    case REQUEST_RENT_PROTOCOL_CODE: // 用车协议
                        ivRentProtocol.setImageResource(R.drawable.instruction_read);
                        SPUtils.setBoolean(mContext, "is_read_rent_protocol", true);
                        break;
                    case REQUEST_INSURANCE_PROTOCOL_CODE: // 保险协议
                        ivInsuranceProtocol.setImageResource(R.drawable.instruction_read);
                        SPUtils.setBoolean(mContext, "is_read_insurance_protocol", true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void finish() {
        // Browse-only mode closes without setting any result.
        if (!mProtocolMustRead) {
            super.finish();
        } else {
            if (!isAllRead()) {
                // Confirming exits without a result, so the caller never receives
                // protocol_is_all_read.
                showCommonDialog("请先阅读完所有协议,才能登录,退出后将不能登录,是否退出?", "取消", "退出", new BaseActivity.OnDialogClicked() {
                    @Override
                    public void onConfirm() {
                        close();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                // The launching intent is reused to report completion with result code 1.
                Intent intent = getIntent();
                intent.putExtra("protocol_is_all_read", true);
                setResult(1, intent);
                super.finish();
            }
        }
    }

    /**
     * 退出界面
     */
    private void close() {
        // This calls the superclass directly, because calling finish here would show the dialog
        // again while items are still unread.
        super.finish();
    }

    /**
     * Returns false at the first unread slot. For example, [true, false, true, true] stops at
     * index 1, and only four true slots reach the final true.
     */
    private boolean isAllRead() {
        boolean result = false;
        for (Boolean temp : mReads) {
            if (!temp) return result;
        }
        result = true;
        return result;
    }

    /**
     * Marks an item read without opening its detail. It does the same three steps as
     * onActivityResult: set the slot, swap the icon and save the flag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_instruction_operate:
                    mReads[REQUEST_OPERATE_CODE] = true;
                    ivOperate.setImageResource(R.drawable.instruction_read);
                    SPUtils.setBoolean(mContext, "is_read_operation_flow", true); // 缓存
                    break;
                case R.id.iv_instruction_charge:
                    mReads[REQUEST_CHARGE_CODE] = true;
                    ivCharge.setImageResource(R.drawable.instruction_read);
                    SPUtils.setBoolean(mContext, "is_read_charge_rule", true); // 缓存
                    break;
                case R.id.iv_instruction_protocol:
                    mReads[REQUEST_RENT_PROTOCOL_CODE] = true;
                    ivRentProtocol.setImageResource(R.drawable.instruction_read);
                    SPUtils.setBoolean(mContext, "is_read_rent_protocol", true); // 缓存
                    break;
                case R.id.iv_instruction_insurance_protocol:
                    mReads[REQUEST_INSURANCE_PROTOCOL_CODE] = true;
                    ivInsuranceProtocol.setImageResource(R.drawable.instruction_read);
                    SPUtils.setBoolean(mContext, "is_read_insurance_protocol", true); // 缓存
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void handMsg(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOGIN_SUCCESS:
                showFinishText();
                ToastUtil.showShort(mContext, "注册并登录成功");
                backToMainActivity(mContext);
                break;
            case MESSAGE_LOGIN_FAILED:
                showFinishText();
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            // showFinishText is not needed here because the screen closes. Login only starts once
            // every item is read, so finish takes its all-read branch and returns
            // protocol_is_all_read when must-read is on.
            case MESSAGE_LOGIN_RELOGIN:
                ToastUtil.showShort(mContext, "超时，验证码失效，请重新登录");
                finish();
                break;
        }
    }

}
