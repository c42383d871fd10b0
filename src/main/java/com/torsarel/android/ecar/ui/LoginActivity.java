/*
 * Runs a phone-number and SMS-code sign-in screen. Tapping the send button starts a one-second
 * Timer countdown on the button and asks UserEngine for a code. Tapping the login area either
 * checks the input and calls UserEngine.login, or, for the test account, calls
 * UserEngine.testLogin. The engine callbacks never update views themselves: they post message
 * codes through sendMsg, and handMsg changes the UI, opens other pages or closes the screen.
 * mTimer and mCurrentSecond are shared by CountDownTask, checkCountDown, onPause and handMsg, and
 * each place that stops the timer also sets the timer to null and the counter back to 60.
 */
package com.torsarel.android.ecar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.cache.VerifyPhoneCacheManager;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.LoginCallback;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录注册页面。
 */
public class LoginActivity extends BaseTitleActivity {
    /**
     * 登录成功
     */
    private static final int MESSAGE_LOGIN_SUCCESS = 1201;
    /**
     * 登录失败
     */
    private static final int MESSAGE_LOGIN_FAILED = MESSAGE_LOGIN_SUCCESS + 1;
    /**
     * 获取验证码成功
     */
    private static final int MESSAGE_VERIFY_CODE_SUCCESS = MESSAGE_LOGIN_SUCCESS + 2;
    /**
     * 获取验证码失败
     */
    private static final int MESSAGE_VERIFY_CODE_FAILED = MESSAGE_LOGIN_SUCCESS + 3;
    /**
     * 未注册，跳转注册页面
     */
    private static final int MESSAGE_LOGIN_REGISTER = MESSAGE_LOGIN_SUCCESS + 4;
    /**
     * 需阅读并同意协议
     */
    private static final int MESSAGE_LOGIN_PROTOCOL = MESSAGE_LOGIN_SUCCESS + 5;

    // 空闲，可提交
    private static final int STATE_PREPARED = 0;
    // 正在提交
    private static final int STATE_LOADING = 1;

    private EditText etPhone, etVerifyCode;
    private TextView tvRegister, tvLogin, tvSendVerify;
    private RelativeLayout rlLogin;
    private ProgressBar pbLoading;
    /**
     * Non-null while a countdown is running; onClick uses this to ignore extra taps on the send
     * button.
     */
    private Timer mTimer;

    /**
     * Seconds shown on the send button; 60 is the idle value and is counted down once per tick.
     */
    private int mCurrentSecond = 60;
    /**
     * Set to STATE_LOADING from the moment a login request starts until its callback returns, so a
     * second tap only shows a toast.
     */
    private int mLoginState = STATE_PREPARED;

    // 验证码倒计时
    private class CountDownTask extends TimerTask {
        /**
         * Called on the Timer's own thread once per second, so every view change and counter
         * update is passed to the UI thread. A fresh countdown goes 60, 59, … 0 over 60 ticks. A
         * countdown restored by checkCountDown starts lower, for example at 45.
         */
        @Override
        public void run() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentSecond--;
                    tvSendVerify.setText(String.format(getResources()
                            .getString(R.string.verify_count_down_hint), mCurrentSecond));
                    // At zero the button goes back to its green send state. The timer is cancelled
                    // and set to null so onClick accepts a new send, and the counter is reset for
                    // next time.
                    if (mCurrentSecond == 0) {
                        tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
                        tvSendVerify.setText(R.string.verify_btn);
                        mTimer.cancel();
                        mTimer = null;
                        mCurrentSecond = 60;
                    }
                }
            });
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        etPhone = (EditText) findView(R.id.et_login_phone);
        etVerifyCode = (EditText) findView(R.id.et_login_verify);
        tvRegister = (TextView) findView(R.id.tv_login_register);
        tvLogin = (TextView) findView(R.id.tv_login);
        tvSendVerify = (TextView) findView(R.id.tv_login_send);
        rlLogin = (RelativeLayout) findView(R.id.rl_login);
        pbLoading = (ProgressBar) findView(R.id.pb_login);
    }

    @Override
    protected void initData() {
        // CountDownTask casts mContext to Activity, so it must point at this activity before any
        // timer starts.
        mContext = this;
        mAct = this;

        // Hidden here, but its click listener is still registered in initEvent.
        tvRegister.setVisibility(View.INVISIBLE);
        tlvTitle.show(TitleView.NONE, TitleView.NONE, R.drawable.login_close, TitleView.WHITE_COLOR);
    }

    @Override
    protected void initEvent() {
        tvSendVerify.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        rlLogin.setOnClickListener(this);
        // Every edit to the phone field runs checkCountDown again, so the button shows the
        // countdown state stored for the number now typed.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 检查倒计时
                checkCountDown();
            }
        });
    }

    @Override
    protected void onTitleRightClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_register:
                toRegisterActivity();
                break;
            case R.id.rl_login:
                // The trimmed test number skips checkLoginInfo entirely, so no six-digit code
                // check is made on this path.
                if(TEST_ACCOUNT.equals(etPhone.getText().toString().trim())){
                    requestTestLogin();
                }else if (checkLoginInfo()) {
                    requestLogin();
                }
                break;
            case R.id.tv_login_send:
                // Unlike the login path, this check does not trim the phone text.
                String phoneNumber = etPhone.getText().toString();
                if (StringUtils.isNullOrEmpty(phoneNumber)) {
                    ToastUtil.showShort(mContext, getResources()
                            .getString(R.string.format_phone_empty));
                    return;
                }
                // A running countdown means a code was just requested, so the tap does nothing.
                if (mTimer != null) {
                    return;
                }
                if (StringUtils.isElevenNumber(phoneNumber)) {
                    sendVerify(phoneNumber);
                } else {
                    ToastUtil.showShort(mContext, getResources().getString(R.string.size_phone_error));
                }
                break;
        }
    }

    /**
     * <p>跳转注册页面</p>
     */
    private void toRegisterActivity() {
        Intent i = new Intent(mContext, RegisterActivity.class);
        startActivity(i);
        startPendingTransition();
    }

    /**
     * <p>跳转到协议页面</p>
     */
    private void toProtocalActivity() {
        // The typed phone and code go to the protocol page so the sign-up can be finished there
        // after the user agrees.
        Intent i = new Intent(mContext, InstructionActivity.class);
        i.putExtra("phoneNumber", etPhone.getText().toString());
        i.putExtra("verifyCode", etVerifyCode.getText().toString());
        startActivity(i);
        startPendingTransition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps the timer from firing while the screen is hidden. onResume rebuilds
        // the countdown from the stored send time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCurrentSecond = 60;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is first reset to its idle look. checkCountDown may then replace that with a
        // running countdown.
        showUseVerify();
        checkCountDown();
    }

    /**
     * <p>显示使用验证码</p>
     */
    private void showUseVerify() {
        tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
        tvSendVerify.setText(R.string.verify_btn);
    }

    /**
     * <p>检查倒计时是否未结束</p>
     */
    private void checkCountDown() {
        // Any running timer is stopped first, so two countdown tasks never run at once.
        if (mTimer != null) {
            mTimer.cancel();
            mCurrentSecond = 60;
            mTimer = null;
        }
        String phoneNumber = etPhone.getText().toString();
		// The test account never shows a countdown, even if a send time is stored for it.
		if (TEST_ACCOUNT.equals(phoneNumber.trim())) {
            tvSendVerify.setText(R.string.verify_btn);
            tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
        } else if (phoneNumber!=null && phoneNumber.matches("\\d{11}")) {
            if (VerifyPhoneCacheManager.getInstance().isLoginContains(phoneNumber)) {
                long startTime = VerifyPhoneCacheManager.getInstance()
                        .getLoginVerifyPhoneTime(phoneNumber);
                // When the stored time is -1, or the countdown window has passed, this branch
                // leaves the button as it is.
                if (startTime != -1) {
                    Calendar calendar = Calendar.getInstance();
                    long endTime = calendar.getTimeInMillis();
                    long countTime = ConstData.VERIFY_TIME_MILLIS;
                    if ((endTime - startTime) < countTime) {
                        // The remaining seconds come from the elapsed whole seconds. Example: a
                        // code was sent 15,400 ms ago, so 15,400 / 1000 = 15 and the counter
                        // becomes 60 − 15 = 45.
                        mCurrentSecond = 60
                                - (int) ((endTime - startTime) / 1000);
                        mTimer = new Timer();
                        mTimer.schedule(new CountDownTask(), 1000, 1000);
                        Logger.d("注册界面当前验证码剩余时间:" + mCurrentSecond);
                        tvSendVerify
                                .setBackgroundResource(R.drawable.login_send_bg);
                        tvSendVerify.setText(String.format(
                                getResources().getString(
                                        R.string.verify_count_down_hint),
                                mCurrentSecond));
                    }
                }
            } else {
                tvSendVerify.setText(R.string.verify_btn);
                tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
            }
        } else {
            tvSendVerify.setText(R.string.verify_btn);
            tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
        }
    }

    @Override
    protected List<EditText> getEditText() {
        // Returns both input fields for the base class, in this order: phone, then code.
        List<EditText> ets = new ArrayList<EditText>();
        ets.add(etPhone);
        ets.add(etVerifyCode);
        return ets;
    }

    /**
     * <p>发送验证码到手机</p>
     */
    private void sendVerify(final String phoneNumber) {
        // 开始计时
        mTimer = new Timer();
        // The countdown starts before the request finishes, so the button reacts at once.
        // MESSAGE_VERIFY_CODE_FAILED cancels it if the request fails.
        mTimer.schedule(new CountDownTask(), 1000, 1000);
        tvSendVerify.setBackgroundResource(R.drawable.login_send_bg);
        tvSendVerify.setText(String.format(getResources().getString(
                R.string.verify_count_down_hint), mCurrentSecond));
        // 发送验证码
        UserEngine.getVerifyCode(phoneNumber, "1",
                new StringCallback() {
                    @Override
                    public void onSucceed(String result, String msg) {
                        // The send time is stored only on success. checkCountDown later reads it
                        // to restore the countdown for this number.
                        VerifyPhoneCacheManager.getInstance().addLoginPhone(phoneNumber, Calendar.getInstance().getTimeInMillis());
                        if (!StringUtils.isNullOrEmpty(result)) {
                            // Both branches send the same message code; only the toast-free
                            // payload differs, with the result preferred over the message.
                            sendMsg(MESSAGE_VERIFY_CODE_SUCCESS, result);
                        } else {
                            sendMsg(MESSAGE_VERIFY_CODE_SUCCESS, msg);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // An empty server message is replaced by a local default so the toast is
                        // never blank.
                        if (StringUtils.isNullOrEmpty(msg)) {
                            msg = "短信验证码发送失败";
                        }
                        // Failure code 72 opens registration instead of resetting the countdown.
                        // In that case the timer keeps running until it reaches zero.
                        if (code == 72) {
                            sendMsg(MESSAGE_LOGIN_REGISTER, msg);
                        } else {
                            sendMsg(MESSAGE_VERIFY_CODE_FAILED, msg);
                        }
                    }
                });
    }

    /**
     * <p>检查登录信息</p>
     */
    private boolean checkLoginInfo() {
        // Returns true only when the phone is not empty, passes isPhoneNumber, and the code is
        // exactly six digits. Only the first failing check shows a toast; for example, code
        // "12345" gives format_verify_code_err.
        boolean canLogin = false;
        String phoneNumber = etPhone.getText().toString();
        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            ToastUtil.showShort(mContext, getResources()
                    .getString(R.string.format_phone_empty));
        } else if (!StringUtils.isPhoneNumber(phoneNumber)) {
            ToastUtil.showShort(mContext, getResources()
                    .getString(R.string.format_phone_error));
        } else {
            String verifyCode = etVerifyCode.getText().toString();
            if (StringUtils.isNullOrEmpty(verifyCode)) {
                ToastUtil.showShort(mContext, getResources().getString(
                        R.string.format_verify_code_empty));
            } else if (!verifyCode.matches("^\\d{6}$")) {
                ToastUtil.showShort(mContext, getResources().getString(
                        R.string.format_verify_code_err));
            } else {
                canLogin = true;
            }
        }
        return canLogin;
    }

    // 测试账号
    private static final String TEST_ACCOUNT = "10000000000";
    /**
     * Follows the same flow as requestLogin, but sends the fixed test number to
     * UserEngine.testLogin and has no protocol branch for failure codes.
     */
    private void requestTestLogin() {
        // Repeated taps during a pending request only show a toast.
        if (mLoginState == STATE_LOADING) {
            ToastUtil.showShort(mContext, getResources().getString(
                    R.string.logining));
        } else {
            mLoginState = STATE_LOADING;
            pbLoading.setVisibility(View.VISIBLE);
            tvLogin.setVisibility(View.GONE);
            UserEngine.testLogin(TEST_ACCOUNT, etVerifyCode.getText().toString(), new LoginCallback() {
                @Override
                public void onSucceed(User result, String msg) {
                    // The state is reset before the result is checked, so a null user still allows
                    // another attempt.
                    mLoginState = STATE_PREPARED;
                    if (result == null) {
                        sendMsg(MESSAGE_LOGIN_FAILED, msg);
                    } else {
                        // The user is stored in UserManager before the success message is sent,
                        // because handMsg reads it back from there.
                        UserManager.getInstance().setLoginUser(result);
                        UserCache.saveUser(result);
                        sendMsg(MESSAGE_LOGIN_SUCCESS, result);
                        SPUtils.setString(mContext, "token", result.getToken());
                        Logger.d("token saved");
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    mLoginState = STATE_PREPARED;
                    if (StringUtils.isNullOrEmpty(msg)) {
                        msg = "用户登陆失败";
                    }
                    sendMsg(MESSAGE_LOGIN_FAILED, msg);
                }
            });
        }
    }

    /**
     * <p>登陆</p>
     */
    private void requestLogin() {
        // Only one login request can be pending at a time. The progress bar replaces the login
        // label until handMsg restores it.
        if (mLoginState == STATE_LOADING) {
            ToastUtil.showShort(mContext, getResources().getString(
                    R.string.logining));
        } else {
            mLoginState = STATE_LOADING;
            pbLoading.setVisibility(View.VISIBLE);
            tvLogin.setVisibility(View.GONE);
            String phone = etPhone.getText().toString();
            String verifyCode = etVerifyCode.getText().toString();
            // The phone and code are sent as typed, without trimming; checkLoginInfo has already
            // checked them.
            UserEngine.login(phone, verifyCode, true, new LoginCallback() {

                @Override
                public void onSucceed(User result, String msg) {
                    mLoginState = STATE_PREPARED;
                    if (result == null) {
                        sendMsg(MESSAGE_LOGIN_FAILED, msg);
                    } else {
                        UserManager.getInstance().setLoginUser(result);
                        UserCache.saveUser(result);
                        sendMsg(MESSAGE_LOGIN_SUCCESS, result);
                        SPUtils.setString(mContext, "token", result.getToken());
                        Logger.d("token saved");
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    mLoginState = STATE_PREPARED;
                    // Failure code 72 sends the user to the protocol page instead of showing an
                    // error.
                    if (code == 72) {
                        sendMsg(MESSAGE_LOGIN_PROTOCOL, msg);
                    } else {
                        if (StringUtils.isNullOrEmpty(msg)) {
                            msg = "用户登陆失败";
                        }
                        sendMsg(MESSAGE_LOGIN_FAILED, msg);
                    }
                }

            });
        }
    }

    @Override
    protected void handMsg(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOGIN_SUCCESS:
                // Reads the user that the login callback stored before posting this message.
                User user = UserManager.getInstance().getLoginUser();
                int uId = user.getId();
                PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
                // 添加友盟别名
                mPushAgent.addAlias(uId + "", "e电车", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(mContext, getResources().getString(
                                        R.string.login_success));
                                pbLoading.setVisibility(View.GONE);
                                tvLogin.setVisibility(View.VISIBLE);
                                finish();
                            }
                        });

                    }
                });
                break;
            case MESSAGE_LOGIN_FAILED:
                pbLoading.setVisibility(View.GONE);
                tvLogin.setVisibility(View.VISIBLE);
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_VERIFY_CODE_SUCCESS:
                ToastUtil.showShort(mContext, "验证码已发送");
                // The code field gets focus and the soft keyboard is toggled so the user can type
                // the code straight away.
                etVerifyCode.setFocusable(true);
                etVerifyCode.setFocusableInTouchMode(true);
                etVerifyCode.requestFocus();

                InputMethodManager imm = (InputMethodManager) etVerifyCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case MESSAGE_VERIFY_CODE_FAILED:
                ToastUtil.showShort(mContext, (String) msg.obj);
                // Undoes the countdown that sendVerify started, so the user can request a code
                // again at once.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
                tvSendVerify.setText(R.string.verify_btn);
                mCurrentSecond = 60;
                break;
            case MESSAGE_LOGIN_REGISTER:
                ToastUtil.showShort(mContext, (String) msg.obj);
                toRegisterActivity();
                break;
            case MESSAGE_LOGIN_PROTOCOL:
                // Restores the login label before leaving, because the request has ended.
                pbLoading.setVisibility(View.GONE);
                tvLogin.setVisibility(View.VISIBLE);
                ToastUtil.showShort(mContext, "验证码将在180秒后失效，请在180秒内阅读并同意协议，完成注册登录");
                toProtocalActivity();
                break;
            default:
                break;
        }
    }
}
