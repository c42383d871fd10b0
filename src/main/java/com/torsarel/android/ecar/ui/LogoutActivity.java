/*
 * Shows the signed-in user's phone and lets them log out after a network check and a confirmation
 * dialog. The logout request identifies the user by id, and its callback posts message codes that
 * handMsg acts on. A successful logout and failure code 72 both clear the stored user and return
 * to the main activity. Any other failure only restores the logout button and shows the message.
 */
package com.torsarel.android.ecar.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.CacheManager;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 退出登录界面
 */
public class LogoutActivity extends BaseTitleActivity {
    /**
     * 退出登录成功
     */
    private static final int MESSAGE_LOGOUT_SUCCESS = 10401;
    /**
     * 退出登录失败
     */
    private static final int MESSAGE_LOGOUT_FAILED = MESSAGE_LOGOUT_SUCCESS + 1;

    /**
     * 手机号不存在
     */
    private static final int MESSAGE_LOGOUT_NOT_EXSIST = MESSAGE_LOGOUT_SUCCESS +2;

    private TextView tvPhone, tvLogout;
    private ProgressBar pbLoading;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_logout_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvPhone = (TextView) findView(R.id.tv_logout_phone);
        tvLogout = (TextView) findView(R.id.tv_logout);
        pbLoading = (ProgressBar) findView(R.id.pb_logout);
    }

    @Override
    protected void initData() {
        mContext = this;
        mAct = this;

        // The number shown comes from the user's code field. A missing user or an empty code shows
        // an empty label.
        tlvTitle.show(R.string.title_phone, R.drawable.back, TitleView.NONE, TitleView.NONE);
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            String phone = user.getCode();
            if (!StringUtils.isNullOrEmpty(phone)) {
                tvPhone.setText(phone);
            } else {
                tvPhone.setText("");
            }
        } else {
            tvPhone.setText("");
        }
    }

    @Override
    protected void initEvent() {
        tvLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:
                // The network is checked before the dialog, so an offline tap never reaches the
                // confirmation step.
                if (!NetUtils.isNetworkAvailable(mContext)) {
                    ToastUtil.showShort(mContext, R.string.net_disconnect);
                    return;
                }
                User user = UserManager.getInstance().getLoginUser();
                // A user counts as logged in here only when their code is not empty, the same
                // field shown in the phone label.
                if (user != null && !StringUtils.isNullOrEmpty(user.getCode())) {
                    showCommonDialog("退出登录", "取消", "退出", new BaseActivity.OnDialogClicked() {
                        @Override
                        public void onConfirm() {
                            requestLogout();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    ToastUtil.showShort(mContext, R.string.user_unlogin);
                }
                break;
            default:
                break;
        }
    }

    /**
     * <p>退出登录</p>
     */
    private void requestLogout() {
        // The button is hidden before the request so it can't be tapped again while one is
        // pending.
        tvLogout.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);

        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            // The server is given the numeric user id as text, not the phone code shown on screen.
            String code = user.getId() + "";

            UserEngine.logout(code, new StringCallback() {
                @Override
                public void onSucceed(String result, String msg) {
                    sendMsg(MESSAGE_LOGOUT_SUCCESS, msg);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Failure code 72 is handled as a logout that still succeeded, clearing the
                    // local user.
                    if (code == 72) {
                        sendMsg(MESSAGE_LOGOUT_NOT_EXSIST, msg);
                    } else {
                        sendMsg(MESSAGE_LOGOUT_FAILED, msg);
                    }
                }
            });
        }
    }

    @Override
    protected void handMsg(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOGOUT_SUCCESS:
                pbLoading.setVisibility(View.GONE);
                // The button stays hidden because the screen is about to return to the main
                // activity.
                tvLogout.setVisibility(View.GONE);
                ToastUtil.showShort(mContext, (String) msg.obj);
                tvPhone.setText("");
                UserManager.getInstance().setLoginUser(null);
                // The in-memory user and the cached user are both cleared before leaving, so the
                // next screen sees no login.
                CacheManager.clearUser(null);
                backToMainActivity(mAct);
                break;
            case MESSAGE_LOGOUT_FAILED:
                pbLoading.setVisibility(View.GONE);
                tvLogout.setVisibility(View.VISIBLE);
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            // The same local cleanup as success, but without a toast.
            case MESSAGE_LOGOUT_NOT_EXSIST:
                pbLoading.setVisibility(View.GONE);
                tvLogout.setVisibility(View.GONE);
                tvPhone.setText("");
                UserManager.getInstance().setLoginUser(null);
                CacheManager.clearUser(null);
                backToMainActivity(mAct);
                break;
            default:
                break;
        }
    }
}
