/*
 * Withdrawal screen: shows the logged-in user's balance split into a withdrawable part and a fixed
 * 300 deposit, lets the user pick WeChat or Alipay, and submits an amount and a target account. A
 * tap on the submit area runs checkWithdraw, which validates input and stores mWithdrawMoney and
 * mAccount. Only after that passes does requestWithdraw run; it reads those fields, swaps the
 * button for a spinner and calls WithdrawEngine. The engine callback posts a message through
 * sendMsg, and handMsg restores the button, shows the returned text and closes the screen whether
 * the call succeeded or failed.
 */
package com.torsarel.android.ecar.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.WithdrawEngine;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现界面
 */
public class WithdrawalActivity extends BaseTitleActivity {
    /** 提现成功 */
    private static final int MESSAGE_WITHDRAW_SUCCESS = 10601;
    /** 提现失败 */
    private static final int MESSAGE_WITHDRAW_FAILED = 10602;
    /**
     * 支付类型
     */
    private static final int TYPE_ALIPAY = 1;
    /**
     * These codes are sent as the type argument of the withdraw request, and mType always holds
     * one of them.
     */
    private static final int TYPE_WECHAT = 3;

    private LinearLayout llWechat;
    private LinearLayout llAlipay;
    private ImageView imgWechat;
    private ImageView imgAlipay;
    private TextView tvWithdrawal;
    private EditText etMoney;
    private EditText etAccount;
    private RelativeLayout rlWithdraw;
    private ProgressBar pbLoading;
    private TextView tvBalance;
    private TextView tvDeposit;

    /**
     * Filled by checkWithdraw after validation and read by requestWithdraw; they hold no checked
     * value before the first successful check.
     */
    private float mWithdrawMoney;
    /**
     * Starts as WeChat, so a submit without tapping either option sends type 3.
     */
    private int mType = TYPE_WECHAT;
    private String mAccount;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_withdrawal_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        llWechat = (LinearLayout) findView(R.id.ll_withdrawal_wechat);
        llAlipay = (LinearLayout) findView(R.id.ll_withdrawal_alipay);
        imgWechat = (ImageView) findView(R.id.img_withdrawal_wechat);
        imgAlipay = (ImageView) findView(R.id.img_withdrawal_alipay);
        tvWithdrawal = (TextView) findView(R.id.tv_withdrawal_submit);
        etMoney = (EditText) findView(R.id.et_withdrawal_money);
        etAccount = (EditText) findView(R.id.et_withdrawal_account);
        rlWithdraw = (RelativeLayout) findView(R.id.rl_withdrawal_submit);
        pbLoading = (ProgressBar) findView(R.id.pb_withdrawal_submit);
        tvBalance = (TextView) findView(R.id.tv_withdrawal_balance);
        tvDeposit = (TextView) findView(R.id.tv_withdrawal_deposit);
    }

    @Override
    protected void initData() {
        mContext = this;
        mAct = this;
        tlvTitle.show(R.string.title_withdraws, R.drawable.back, TitleView.NONE, TitleView.NONE);
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            float maxWithdraw = user.getTotalMoney();
            // Totals up to 300 are shown as all deposit: the balance reads "0.0" and the deposit
            // line carries the whole total, e.g. 250 gives "250.0". No hint is set on the amount
            // field in this branch.
            if (maxWithdraw <= 300) {
                tvBalance.setText(String.format(getResources().getString(R.string.withdraw_money), "0.0"));
                tvDeposit.setText(String.format(getResources().getString(R.string.withdraw_money_deposit),
                        String.format("%.1f", maxWithdraw)) + ")");
            } else {
                // Above 300, the excess is the shown balance and the deposit is fixed at 300. For
                // a total of 420.5 the balance reads "120.5", the deposit "300.0" and the hint
                // offers the full 420.5; the ".0" pattern keeps exactly one decimal.
                DecimalFormat df = new DecimalFormat(".0");
                float money = maxWithdraw - 300;
                String strMoney = df.format(money);
                Long depositAmount = 300l;
                String deposit = df.format(depositAmount);
                tvBalance.setText(String.format(getResources().getString(R.string.withdraw_money), strMoney));
                tvDeposit.setText(String.format(getResources().getString(R.string.withdraw_money_deposit), deposit) + ")");
                etMoney.setHint(String.format(getResources().getString(R.string.withdraw_money_most),
                        df.format(maxWithdraw)));
            }

        } else {
            // Without a logged-in user every figure and the hint are blanked.
            tvBalance.setText("");
            tvDeposit.setText("");
            etMoney.setHint("");
        }
    }

    @Override
    protected void initEvent() {
        llWechat.setOnClickListener(this);
        llAlipay.setOnClickListener(this);
        rlWithdraw.setOnClickListener(this);
        // The filter runs on each edit before it is applied: returning null keeps the typed text
        // and returning "" drops it.
        etMoney.setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A dot inserted at position 0 with nothing replaced makes the field begin with
                // "0.", e.g. typing "." before "5" gives "0.5", and the cursor is placed right
                // after "0.".
                if (source.toString().equals(".") && dstart == 0 && dend == 0) {
                    etMoney.setText("0" + source + dest);
                    etMoney.setSelection(2);
                }
                // Rejects input once the text has a dot with two digits after it and the cursor is
                // after the dot. For "12.55", typing at the end is dropped, while typing before the
                // dot is allowed; "12.5" still takes a second decimal.
                if (dest.toString().indexOf(".") != -1 && dest.length() - dest.toString().indexOf(".") > 2
                        && dstart > dest.toString().indexOf(".")) {
                    return "";
                }
                return null;

            }
        } });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_withdrawal_wechat:
                // Each option acts only when it is not already selected, so repeated taps leave
                // mType and the visuals alone. Row backgrounds and icons of both options are
                // swapped together so exactly one looks selected.
                if (mType != TYPE_WECHAT) {
                    mType = TYPE_WECHAT;
                    llWechat.setBackgroundColor(getResources().getColor(R.color.green));
                    llAlipay.setBackgroundColor(getResources().getColor(R.color.withdrawal_gray_color));

                    imgWechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.wechat_selected));
                    imgAlipay.setBackgroundDrawable(getResources().getDrawable(R.drawable.alipay_unselected));
                }
                break;
            case R.id.ll_withdrawal_alipay:
                if (mType != TYPE_ALIPAY) {
                    mType = TYPE_ALIPAY;

                    llWechat.setBackgroundColor(getResources().getColor(R.color.withdrawal_gray_color));
                    llAlipay.setBackgroundColor(getResources().getColor(R.color.green));

                    imgWechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.wechat_unselected));
                    imgAlipay.setBackgroundDrawable(getResources().getDrawable(R.drawable.alipay_selected));

                }
                break;
            case R.id.rl_withdrawal_submit:
                // requestWithdraw depends on the fields checkWithdraw fills, so the check must
                // pass first.
                if (checkWithdraw()) {
                    requestWithdraw();
                }
                break;
        }
    }

    /**
     * 展示提现按钮
     */
    private void showWithdraw() {
        // The visibility guard means calling this or hideWithdraw twice in a row changes nothing
        // the second time.
        if (tvWithdrawal.getVisibility() == View.GONE) {
            tvWithdrawal.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            rlWithdraw.setClickable(true);
        }
    }

    /**
     * 隐藏提现按钮
     */
    private void hideWithdraw() {
        if (tvWithdrawal.getVisibility() == View.VISIBLE) {
            tvWithdrawal.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
            // No second tap while the request is pending.
            rlWithdraw.setClickable(false);
        }
    }

    @Override
    protected List<EditText> getEditText() {
        // Hands the account field, then the amount field, to the base activity.
        List<EditText> ets = new ArrayList<EditText>();
        ets.add(etAccount);
        ets.add(etMoney);
        return ets;
    }

    private boolean checkWithdraw() {
        // Checks run in order and stop at the first failure with a toast: login, amount present,
        // amount format, amount against total, account present, account without spaces.
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            ToastUtil.showLong(this, R.string.user_unlogin);
            return false;
        }

        String money = etMoney.getText().toString();
        if (StringUtils.isNullOrEmpty(money)) {
            ToastUtil.showShort(this, R.string.withdraw_money_empty);
            return false;
        } else if (!money.matches("^\\d+(\\.\\d(\\d)?)?$") || Float.parseFloat(money) == 0) {
            ToastUtil.showShort(this, R.string.withdraw_money_illegal);
            return false;
        } else {
            // Both values are scaled to hundredths and truncated to int before comparing. For
            // example, a total of 100.0 gives 10000 and an entry of "100.01" gives 10001, which is
            // refused.
            int totalMoney = (int) (user.getTotalMoney() * 100);
            int withdrawMoney = (int) (Float.parseFloat(money) * 100);
            if (totalMoney < withdrawMoney) {
                ToastUtil.showShort(mContext, R.string.withdraw_money_to_much);
                return false;
            }
            mWithdrawMoney = Float.parseFloat(money);
        }
        String targetAccountNumber = etAccount.getText().toString();
        if (StringUtils.isNullOrEmpty(targetAccountNumber)) {
            ToastUtil.showShort(mContext, R.string.withdraw_money_account_empty);
            return false;
        } else if (targetAccountNumber.contains(" ")) {
            ToastUtil.showShort(mContext, R.string.withdraw_money_account_blank);
            return false;
        }
        mAccount = targetAccountNumber;
        return true;
    }

    private void requestWithdraw() {
        hideWithdraw();
        // The user is read again rather than kept from checkWithdraw; it was non-null at the check
        // that just ran.
        User user = UserManager.getInstance().getLoginUser();
        String memberId = user.getId() + "";
        String token = user.getToken();
        // The amount goes as the float's string form, e.g. 12.5 becomes "12.5", and the type as
        // "1" or "3".
        WithdrawEngine.withdraw(memberId, mWithdrawMoney + "", mType + "", mAccount, token, new StringCallback() {

            @Override
            public void onSucceed(String result, String msg) {
                // Both outcomes are only forwarded as messages carrying the server text; all UI
                // work happens in handMsg.
                sendMsg(MESSAGE_WITHDRAW_SUCCESS, msg);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                sendMsg(MESSAGE_WITHDRAW_FAILED, msg);
            }
        });

    }

    @Override
    protected void handMsg(Message msg) {
        // Success and failure are handled alike: the button comes back, the message text is shown
        // and the screen closes, so retrying after a failure means opening the screen again.
        switch (msg.what) {
            case MESSAGE_WITHDRAW_SUCCESS:
                showWithdraw();
                ToastUtil.showShort(mContext, (String) msg.obj);
                finish();
                break;
            case MESSAGE_WITHDRAW_FAILED:
                showWithdraw();
                ToastUtil.showShort(mContext, (String) msg.obj);
                finish();
                break;
        }

    }
}
