/*
 * Binds the logged-in user's real name and ID number, or clears them, from one button whose action
 * depends on mBindState. initData sets that state through showBind or showUnbind, depending on
 * whether the login user's auth state is 1. requestBind validates the inputs and sends an
 * identification request with no bank card. In unbind mode it blanks the card number on the shared
 * login user and sends the whole user through updateUser. handMsg receives the posted results; on
 * success it updates the login user locally, saves it to UserCache and finishes the screen.
 */
package com.torsarel.android.ecar.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.engine.callback.UpdateUserCallback;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 证件绑定界面
 */
public class BindIDCardActivity extends BaseTitleActivity {

	private TextView tvIDCard;
	private TextView tvBind;
	private ProgressBar pbLoading;

	private EditText etName;
	private EditText etIDCard;
	private RelativeLayout rlBind;

	private TextView tvName;

	/** 绑定成功 */
	private static final int MESSAGE_BIND_SUCCESS = 10501;
	/** 绑定失败 */
	private static final int MESSAGE_BIND_FAILED = 10502;
	/** 解绑成功 */
	private static final int MESSAGE_DISBIND_SUCCESS = 10503;
	/** 解绑失败 */
	private static final int MESSAGE_DISBIND_FAILED = 10504;
	/** 绑定状态 */
	private static final int STATE_BIND = 0;
	/** 解绑状态 */
	private static final int STATE_DISBIND = 1;

	/**
	 * Stays -1 until initData finds a login user. showBind then sets STATE_BIND (0) and showUnbind
	 * sets STATE_DISBIND (1), and requestBind branches on this value.
	 */
	private int mBindState = -1;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_bind_id_card_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etName = (EditText) findView(R.id.et_bind_name);
		etIDCard = (EditText) findView(R.id.et_bind_card);
		tvName = (TextView) findView(R.id.tv_bind_name);
		tvIDCard = (TextView) findView(R.id.tv_bind_card);
		tvBind = (TextView) findView(R.id.tv_bind);
		rlBind = (RelativeLayout) findView(R.id.rl_bind);
		pbLoading = (ProgressBar) findView(R.id.pb_bind);
	}

	@Override
	protected void initData() {
		tlvTitle.show(R.string.title_card, R.drawable.back, TitleView.NONE, TitleView.NONE);
		// 判断用户是否已经实名认证
		User user = UserManager.getInstance().getLoginUser();
		// With no login user, neither view is applied, so the state stays -1 and a click only
		// shows the not-logged-in toast.
		if (user != null) {
			String name = user.getRealName();
			String idCard = user.getCardNo();
			// Only auth state exactly 1 gives the read-only view with the unbind button; any other
			// value gives the input view.
			if (user.getAuthState() == 1) {
				showUnbind(name, idCard);
			} else {
				showBind();
			}
		}
	}

	@Override
	protected void initEvent() {
		// The activity itself is the listener, and onClick routes rl_bind to requestBind.
		rlBind.setOnClickListener(this);
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Calling setText re-enters this watcher, but the second pass finds nothing to
				// remove and stops. setSelection puts the cursor back at the end of the shortened
				// text.
				String input = etName.getText().toString();
				String str = stringFilter(input);
				if (!input.equals(str)) {
					etName.setText(str);
					etName.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_bind:
			requestBind();
			break;
		}
	}

	/**
	 * 显示绑定状态
	 */
	private void showBind() {
		// Both inputs are emptied each time this view is shown.
		etIDCard.setVisibility(View.VISIBLE);
		etName.setVisibility(View.VISIBLE);
		tvIDCard.setVisibility(View.GONE);
		tvName.setVisibility(View.GONE);
		etIDCard.setText("");
		etName.setText("");
		rlBind.setBackgroundResource(R.drawable.login_new_bg);
		tvBind.setText(R.string.bind);
		mBindState = STATE_BIND;
	}

	/**
	 * 显示解绑状态
	 * 
	 * @param realName
	 * @param idCard
	 */
	private void showUnbind(String realName, String idCard) {
		etIDCard.setVisibility(View.GONE);
		etName.setVisibility(View.GONE);
		tvIDCard.setVisibility(View.VISIBLE);
		tvName.setVisibility(View.VISIBLE);
		tvName.setText(realName);
		// The ID number is shown through getFormatCardID rather than as stored.
		tvIDCard.setText(StringUtils.getFormatCardID(idCard));
		rlBind.setBackgroundResource(R.drawable.login_new_red);
		tvBind.setText(R.string.disbind);
		mBindState = STATE_DISBIND;
	}

	/**
	 * These two helpers are guarded toggles that swap the label and the spinner, so calling either
	 * twice in a row has no further effect.
	 */
	private void showBindText() {
		if (tvBind.getVisibility() == View.GONE) {
			tvBind.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		}
	}

	private void hideBindText() {
		if (tvBind.getVisibility() == View.VISIBLE) {
			tvBind.setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Besides the CJK range U+4E00–U+9FA5, the class also keeps '$'. Example: "陈 1" becomes "陈".
	 */
	private String stringFilter(String str) throws PatternSyntaxException {
		// 只允许汉字，不允许其他

		String regEx = "[^\u4E00-\u9FA5$]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	@Override
	protected List<EditText> getEditText() {
		// Returns the ID field first, then the name field.
		List<EditText> ets = new ArrayList<EditText>();
		ets.add(etIDCard);
		ets.add(etName);
		return ets;
	}

	/**
	 * The suppression covers the toUpperCase() calls below that use the default locale.
	 */
	@SuppressLint("DefaultLocale")
	private void requestBind() {

		if (mBindState == -1) {
			ToastUtil.showShort(mContext, R.string.user_unlogin);
		} else if (mBindState == STATE_BIND) {
			// The name is not trimmed and must be 2 to 20 characters, all in U+4E00–U+9FA5. For
			// example, "张三" passes, while "张" or "张 三" fails.
			String name = etName.getText().toString();
			if (StringUtils.isNullOrEmpty(name)) {
				ToastUtil.showShort(mContext, R.string.real_name_empty);
				return;
			}
			if (!name.matches("[\u4e00-\u9fa5]{2,20}")) {
				ToastUtil.showShort(mContext, R.string.real_name_bad);
				return;
			}

			String idCard = etIDCard.getText().toString();
			if (StringUtils.isNullOrEmpty(idCard)) {
				ToastUtil.showShort(mContext, R.string.real_card_empty);
				return;
			}
			// The number is upper-cased both for the check and for the request, so lowercase
			// letters are treated like uppercase ones.
			if (!StringUtils.isCardId(idCard.toUpperCase())) {
				ToastUtil.showShort(mContext, R.string.real_card_bad);
				return;
			}
			User user = UserManager.getInstance().getLoginUser();
			if (user == null) {
				ToastUtil.showShort(mContext, R.string.user_unlogin);
			} else {
				String memberId = user.getId() + "";
				String token = user.getToken();
				requestBindCard(memberId, name, idCard.toUpperCase(), token);
			}
		} else if (mBindState == STATE_DISBIND) {
			final User user = UserManager.getInstance().getLoginUser();
			if (user == null) {
				ToastUtil.showShort(mContext, R.string.user_unlogin);
			} else {

				// The old number is kept, then cleared on the shared login user so that updateUser
				// sends it empty. The failure callback puts it back. Name and auth state are left
				// for handMsg to clear on success.
				final String cardNo = user.getCardNo();
				user.setCardNo("");
				requestUnbindCard(cardNo, user);
			}
		}
	}

	/**
	 * 请求进行绑定证件号
	 * 
	 * @param memberId
	 * @param realName
	 * @param cardNo
	 * @param token
	 */
	private void requestBindCard(String memberId, String realName, String cardNo, String token) {
		hideBindText();
		// null is passed for the bank card because only the name and ID number are bound here.
		UserEngine.requestIdentification(memberId, realName, cardNo, null, token, new StringCallback() {

			@Override
			public void onSucceed(String result, String msg) {
				sendMsg(MESSAGE_BIND_SUCCESS, msg);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				sendMsg(MESSAGE_BIND_FAILED, msg);
			}

		});
	}

	/**
	 * 请求进行解绑定证件号
	 * 
	 * @param cardNo
	 * @param user
	 */
	private void requestUnbindCard(final String cardNo, final User user) {
		hideBindText();
		UserEngine.updateUser(user, new UpdateUserCallback() {
			@Override
			public void onSucceed(String result, String msg) {
				sendMsg(MESSAGE_DISBIND_SUCCESS, result);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				if (StringUtils.isNullOrEmpty(msg)) {
					msg = "账号解绑失败";
				}
				// Restores the number cleared in requestBind, so the login user matches the server
				// again after a failed unbind.
				user.setCardNo(cardNo);

				sendMsg(MESSAGE_DISBIND_FAILED, msg);
			}
		});
	}

	@Override
	protected void handMsg(Message msg) {
		// Holds the server message for whichever case reads it.
		String resultStr = null;
		switch (msg.what) {
		case MESSAGE_BIND_SUCCESS:
			resultStr = (String) msg.obj;
			showBindText();
			ToastUtil.showShort(mContext, resultStr);
			// Bind success is applied locally rather than reloaded. Name and ID number come from
			// the fields as they are now (the number upper-cased, as sent), auth state is set to 1,
			// and the user is saved to the cache before the screen closes.
			User user = UserManager.getInstance().getLoginUser();
			user.setRealName(etName.getText().toString());
			user.setCardNo(etIDCard.getText().toString().toUpperCase());
			user.setAuthState(1);
			UserCache.saveUser(user);
			// Shows the unbind view using the field text as typed, not upper-cased, just before
			// the screen closes.
			showUnbind(etName.getText().toString(), etIDCard.getText().toString());
			finish();
			break;
		case MESSAGE_BIND_FAILED:
			showBindText();
			resultStr = (String) msg.obj;
			ToastUtil.showShort(mContext, resultStr);
			break;
		case MESSAGE_DISBIND_SUCCESS:
			// The unbind is applied locally: name and card are emptied, auth state is set to 0,
			// and the user is saved to the cache before closing.
			showBindText();
			ToastUtil.showShort(mContext, "解绑成功");
			showBind();
			User u = UserManager.getInstance().getLoginUser();
			u.setRealName("");
			u.setCardNo("");
			u.setAuthState(0);
			UserCache.saveUser(u);
			finish();
			break;
		case MESSAGE_DISBIND_FAILED:
			// Only the button is restored and the message shown; mBindState is unchanged, so
			// another click retries the same action.
			showBindText();
			resultStr = (String) msg.obj;
			ToastUtil.showShort(mContext, resultStr);
			break;
		}
	}
}
