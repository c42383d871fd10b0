/*
 * Runs the phone-number sign-up screen, which requests an SMS verification code, registers the
 * user with that code, and then opens the main screen. Both the send button and the register
 * button stay blocked until InstructionActivity reports that all instructions were read. After a
 * code is sent, a java.util.Timer ticks once a second and drives a resend countdown on the UI
 * thread. checkCountDown rebuilds that countdown from VerifyPhoneCacheManager's stored send time
 * on resume and on each phone edit, and onPause cancels it. Network callbacks pass their outcome
 * to handMsg through sendMsg, using the MESSAGE_* codes as the message type.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.cache.VerifyPhoneCacheManager;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.RegisterInfoCallback;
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
 * 注册
 */
public class RegisterActivity extends BaseTitleActivity {
	/************************** 控件 ***************************/
	private EditText etPhone; // 电话号码
	private EditText etVerifyCode;// 验证码
	private TextView tvRegister;// 注册
	private TextView tvSendVerify;// 发送验证码
	private RelativeLayout rlRegister;// 注册按钮
	private ProgressBar pbLoading;// 注册进度
	private LinearLayout llInstruction;// 阅读说明事项

	/**************************** 其他 ***************************/
	private static final int MESSAGE_REGISTER_SUCCESS = 1101; // 注册成功
	private static final int MESSAGE_REGISTER_FAILED = 1102; // 注册失败
	private static final int MESSAGE_VERIFY_CODE_SUCCESS = 1103; // 获取短信验证码成功
	private static final int MESSAGE_VERIFY_CODE_FAILED = 1104; // 获取短信验证码失败
	private static final int MESSAGE_REGISTER_LOGIN = 1105; // 已注册
	/**
	 * Changed only in onActivityResult, and it picks the green or plain drawables wherever the
	 * button backgrounds are reset.
	 */
	private boolean isReadAllProtocol = false; // 是否已经阅读了租车说明事项
	private static final int REQUEST_INSTRUCTION_CODE = 101;// 租车须知页面返回
	/**
	 * Non-null exactly while a countdown runs, and onClick relies on this to block a second code
	 * request.
	 */
	private Timer mTimer; // 计时器
	private int mCurrentSecond = 60; // 发送验证码后倒计时时长
	private static final int STATE_PREPARED = 0; // 正常
	private static final int STATE_LOADING = 1; // 刷新中,当前activity只允许执行一次刷新任务
	/**
	 * Set to STATE_LOADING for the life of one register request, and each callback path puts it
	 * back to STATE_PREPARED.
	 */
	private int mRegState = STATE_PREPARED;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_register_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etPhone = findView(R.id.et_register_phone);
		etVerifyCode = findView(R.id.et_register_verify);
		tvRegister = findView(R.id.tv_register_register);
		tvSendVerify = findView(R.id.tv_register_send);
		rlRegister = findView(R.id.rl_register_register);
		pbLoading = findView(R.id.pb_register);
		llInstruction = findView(R.id.ll_register_protocol);
	}

	@Override
	protected void initData() {
		mContext = this;
		mAct = this;
		tlvTitle.show(TitleView.NONE, R.drawable.login_back, TitleView.NONE, TitleView.WHITE_COLOR);
	}

	@Override
	protected void initEvent() {
		rlRegister.setOnClickListener(this);
		tvSendVerify.setOnClickListener(this);
		llInstruction.setOnClickListener(this);
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Editing the number stops any running countdown and then rebuilds it for the new
				// number, so each number shows its own remaining wait.
				checkCountDown();
			}
		});
	}

	/**
	 * Cancels any running countdown, then restarts it only when the number is 11 digits, has a
	 * cached send time from VerifyPhoneCacheManager, and is still inside
	 * ConstData.VERIFY_TIME_MILLIS.
	 */
	private void checkCountDown() {
		if (mTimer != null) {
			mTimer.cancel();
			// Resetting to 60 here means the countdown below starts from a clean value even when
			// no cached time is found.
			mCurrentSecond = 60;
			mTimer = null;
		}
		String phoneStr = etPhone.getText().toString();
		// Any text that is not exactly eleven digits resets the button to its idle state and skips
		// the cache lookup.
		if (phoneStr == null || !phoneStr.matches("\\d{11}")) {
			tvSendVerify.setText(R.string.verify_btn);
			if (isReadAllProtocol) {
				tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
				rlRegister
						.setBackgroundResource(R.drawable.register_register_green_bg);
			} else {
				tvSendVerify.setBackgroundResource(R.drawable.login_send_bg);
				rlRegister.setBackgroundResource(R.drawable.register_register_bg);
			}
			return;
		}
		if (VerifyPhoneCacheManager.getInstance().isRegisterContains(
				phoneStr)) {
			long startTimeMillis = VerifyPhoneCacheManager.getInstance()
					.getRegisterVerifyPhoneTime(phoneStr);
			// -1 is treated as "no recorded send time", so no countdown is started.
			if (startTimeMillis != -1) {
				long currentTimeMillis = Calendar.getInstance()
						.getTimeInMillis();
				long intervalMillis = currentTimeMillis - startTimeMillis;
				if (intervalMillis < ConstData.VERIFY_TIME_MILLIS) {
					int intervalSecond = (int) (intervalMillis / 1000);
					// Example: a code sent 15,400 ms ago gives intervalSecond 15 and
					// mCurrentSecond 45, and the first tick one second later shows 44.
					mCurrentSecond = 60 - intervalSecond;
					mTimer = new Timer();
					// The first tick runs after 1000 ms, so the label is set right away below
					// instead of waiting for the timer.
					mTimer.schedule(new CountDownTask(), 1000, 1000);
					Logger.d("注册界面当前验证码剩余时间:" + mCurrentSecond);
					tvSendVerify.setBackgroundResource(R.drawable.login_send_bg);
					tvSendVerify.setText(String.format(getResources().getString(
							R.string.verify_count_down_hint), mCurrentSecond));
					return;
				}
			}
		} else {
			tvSendVerify.setText(R.string.verify_btn);
			if (isReadAllProtocol) {
				tvSendVerify.setBackgroundResource(R.drawable.login_send_green_bg);
				rlRegister
						.setBackgroundResource(R.drawable.register_register_green_bg);
			} else {
				tvSendVerify.setBackgroundResource(R.drawable.login_send_bg);
				rlRegister.setBackgroundResource(R.drawable.register_register_bg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_register_protocol:
			toInstructionActivity();
			break;
		case R.id.tv_register_send:
			if (!isReadAllProtocol) {
				ToastUtil.showShort(mContext,
						getResources().getString(R.string.read_protocol_first));
				break;
			}
			String phoneNumber = etPhone.getText().toString();
			if (StringUtils.isNullOrEmpty(phoneNumber)) {
				ToastUtil.showShort(mContext, "请输入手机号码");
				break;
			}
			// A running countdown blocks a resend without showing any toast.
			if (mTimer != null) {
				break;
			}
			if (!StringUtils.isElevenNumber(phoneNumber)) {
				ToastUtil.showShort(mContext,
						getResources().getString(R.string.size_phone_error));
				break;
			}
			requestVerifyCode(phoneNumber);
			break;
		case R.id.rl_register_register:
			if (!isReadAllProtocol) {
				ToastUtil.showShort(mContext,
						getResources().getString(R.string.read_protocol_first));
				// return and break have the same effect here because nothing follows the switch.
				return;
			}
			if (!checkRegisterInfo()) {
				return;
			}
			requestRegister(etPhone.getText().toString(), etVerifyCode
					.getText().toString());
			break;
		default:
			break;
		}
	}

	/** 阅读租车说明事项 */
	private void toInstructionActivity() {
		Intent intent = new Intent(mContext, InstructionActivity.class);
		startActivityForResult(intent, REQUEST_INSTRUCTION_CODE);
		startPendingTransition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkCountDown();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of InstructionActivity without a result gives null data, which leaves the
		// current read state unchanged.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_INSTRUCTION_CODE:
			// A missing extra counts as not read, so the buttons fall back to the plain drawables.
			isReadAllProtocol = data.getBooleanExtra("protocol_is_all_read",
					false);
			if (isReadAllProtocol) {
				tvSendVerify
						.setBackgroundResource(R.drawable.login_send_green_bg);
				rlRegister
						.setBackgroundResource(R.drawable.register_register_green_bg);
			} else {
				tvSendVerify.setBackgroundResource(R.drawable.login_send_bg);
				rlRegister.setBackgroundResource(R.drawable.register_register_bg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The countdown is not kept while the screen is hidden, and onResume rebuilds it from the
		// cached send time.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mCurrentSecond = 60;
		}
	}

	/** 返回本页面的输入框 */
	@Override
	protected List<EditText> getEditText() {
		List<EditText> ets = new ArrayList<EditText>();
		ets.add(etPhone);
		ets.add(etVerifyCode);
		return ets;
	}

	/** 请求获取验证码 */
	private void requestVerifyCode(final String phoneNumber) {
		// The countdown starts before the server answers, which blocks repeat taps at once. A
		// failed reply cancels it in handMsg.
		tvSendVerify.setBackgroundResource(R.drawable.login_send_bg);
		mTimer = new Timer();
		mTimer.schedule(new CountDownTask(), 1000, 1000);
		UserEngine.getVerifyCode(phoneNumber, "2", new StringCallback() {
			@Override
			public void onSucceed(String result, String msg) {
				// The send time is cached only on success, so checkCountDown can resume the
				// countdown later for this same number.
				VerifyPhoneCacheManager.getInstance().addRegisterPhone(
						phoneNumber,
						Calendar.getInstance().getTimeInMillis());
				Logger.d("注册界面发送验证码时间:"
						+ Calendar.getInstance().getTimeInMillis() + ",手机号码："
						+ phoneNumber);
				// Callbacks do not touch views directly. They post a message code so that handMsg
				// does the UI work.
				sendMsg(MESSAGE_VERIFY_CODE_SUCCESS, result);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				if (StringUtils.isNullOrEmpty(msg)) {
					msg = "短信验证码发送失败";
				}
				// 70: 该手机号已注册
				if (errorCode == 70) {
					sendMsg(MESSAGE_REGISTER_LOGIN, msg);
					return;
				}
				sendMsg(MESSAGE_VERIFY_CODE_FAILED, msg);
			}
		});
	}

	/** 检查注册信息 */
	private boolean checkRegisterInfo() {
		String phoneNumber = etPhone.getText().toString();
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			ToastUtil.showShort(mContext,
					getResources().getString(R.string.format_phone_empty));
			return false;
		}
		if (!StringUtils.isPhoneNumber(phoneNumber)) {
			ToastUtil.showShort(mContext,
					getResources().getString(R.string.format_phone_error));
			return false;
		}
		String verifyCode = etVerifyCode.getText().toString();
		if (StringUtils.isNullOrEmpty(verifyCode)) {
			ToastUtil.showShort(
					mContext,
					getResources().getString(R.string.format_verify_code_empty));
			return false;
		}
		if (!verifyCode.matches("^\\d{6}$")) {
			ToastUtil.showShort(mContext, getResources().getString(
					R.string.format_verify_code_err));
			return false;
		}
		return true;
	}

	/** 请求注册 */
	private void requestRegister(final String phoneNumber,
			final String verifyCode) {
		// Guards against double taps while a request is in flight, because the button stays
		// clickable while the progress bar is shown.
		if (mRegState == STATE_LOADING) {
			ToastUtil.showShort(mContext, "正在注册,请稍后");
			return;
		}
		mRegState = STATE_LOADING;
		tvRegister.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
		UserEngine.register(phoneNumber, verifyCode,
				new RegisterInfoCallback() {
					@Override
					public void onSucceed(User result, String msg) {
						mRegState = STATE_PREPARED;
						// A success callback with no User is treated as a failure, so the button
						// and spinner get restored.
						if (result == null) {
							sendMsg(MESSAGE_REGISTER_FAILED, "服务器错误");
						} else {
							sendMsg(MESSAGE_REGISTER_SUCCESS, result);
						}
					}

					@Override
					public void onFailed(int errorCode, String msg) {
						mRegState = STATE_PREPARED;
						if (StringUtils.isNullOrEmpty(msg)) {
							msg = "注册失败";
						}
						sendMsg(MESSAGE_REGISTER_FAILED, msg);
					}
				});
	}

	@Override
	protected void handMsg(Message msg) {
		switch (msg.what) {
		case MESSAGE_VERIFY_CODE_SUCCESS:
			ToastUtil.showShort(mContext, "验证码已发送");
			etVerifyCode.setFocusable(true);
			etVerifyCode.setFocusableInTouchMode(true);
			// Makes the code field focusable and focuses it, then toggles the soft keyboard so the
			// user can type the code at once.
			etVerifyCode.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) etVerifyCode
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case MESSAGE_VERIFY_CODE_FAILED:
			ToastUtil.showShort(mContext, (String) msg.obj);
			// Stops the countdown started in requestVerifyCode and restores the idle label,
			// background and 60-second start value.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (isReadAllProtocol) {
				tvSendVerify
						.setBackgroundResource(R.drawable.login_send_green_bg);
			} else {
				tvSendVerify.setBackgroundResource(R.drawable.login_send_bg);
			}
			tvSendVerify.setText(R.string.verify_btn);
			mCurrentSecond = 60;
			break;
		case MESSAGE_REGISTER_LOGIN:
			ToastUtil.showShort(mContext, (String) msg.obj);
			// For an already-registered number, the screen shows the server message and then
			// closes itself.
			finish();
			break;
		case MESSAGE_REGISTER_SUCCESS:
			tvRegister.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
			ToastUtil.showShort(mContext,
					getResources().getString(R.string.register_success));
			User user = (User) msg.obj;
			if (user == null) {
				ToastUtil.showShort(mContext, "登录失败");
				finish();
				break;
			}
			// The user is stored in memory, in UserCache, and its token in shared preferences
			// before MainActivity opens.
			UserManager.getInstance().setLoginUser(user);
			Logger.d("注册成功，返回用户信息：" + user.getCode());
			UserCache.saveUser(user);
			SPUtils.setString(mContext, "token",
					user.getToken());
			toMainActivity();
			break;
		case MESSAGE_REGISTER_FAILED:
			tvRegister.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
			ToastUtil.showShort(mContext, (String) msg.obj);
			break;
		default:
			break;
		}
	}

	/** 跳转至主页面 */
	private void toMainActivity() {
		Intent intent = new Intent(mContext, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes every activity
		// above it, including this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		startPendingTransition();
	}

	/**
	 * Each tick posts to the UI thread, so mCurrentSecond, mTimer and the views are only changed
	 * on the main thread.
	 */
	private class CountDownTask extends TimerTask {
		@Override
		public void run() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCurrentSecond--;
					tvSendVerify.setText(String.format(getResources()
							.getString(R.string.verify_count_down_hint),
							mCurrentSecond));
					// At zero the countdown text written just above is replaced by the idle label,
					// and the timer is cancelled so a new request is allowed.
					if (mCurrentSecond == 0) {
						if (isReadAllProtocol) {
							tvSendVerify
									.setBackgroundResource(R.drawable.login_send_green_bg);
						} else {
							tvSendVerify
									.setBackgroundResource(R.drawable.login_send_bg);
						}
						tvSendVerify.setText(R.string.verify_btn);
						mTimer.cancel();
						mTimer = null;
						mCurrentSecond = 60;
					}
				}
			});
		}
	}

}
