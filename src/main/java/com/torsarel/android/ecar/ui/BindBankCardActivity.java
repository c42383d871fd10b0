/*
 * Lets the logged-in user enter a real name, bank card number and ID number and submit them, or
 * clear them after a confirmation dialog. initData shows either read-only labels or input fields,
 * based on the login user's auth state and bank account number. The button on rl_bind runs bind()
 * or unBind() under the same test. Each network callback only posts a message code through
 * sendMsg, and handMsg acts on it. Either success triggers getUserInfo; the reloaded user replaces
 * mUser and the global login user before the screen finishes.
 */
package com.torsarel.android.ecar.ui;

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
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.engine.callback.UpdateUserCallback;
import com.torsarel.android.ecar.engine.callback.UserInfoCallBack;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 绑定银行卡/实名认证
 */
public class BindBankCardActivity extends BaseTitleActivity {

	private TextView tvName;
	private EditText etName;
	private TextView tvBankCard;
	private EditText etBankCard;
	private TextView tvIDCertificate;
	private EditText etIDCertificate;
	private RelativeLayout rlBind;
	private ProgressBar pbLoading;
	private TextView tvBind;

	/**
	 * Codes posted by the network callbacks and dispatched in handMsg; both success codes lead to
	 * a user info reload rather than a local update.
	 */
	private static final int MESSAGE_BIND_SUCCESS = 18001;

	private static final int MESSAGE_BIND_FAIL = 18002;
	private static final int MESSAGE_UNBIND_SUCCESS = 18003;
	private static final int MESSAGE_UNBIND_FAIL = 18004;
	private static final int MESSAGE_GET_USERINFO_SUCCESS = 18005;
	private static final int MESSAGE_GET_USERINFO_FAIL = 18006;

	/**
	 * Login user taken in initData; bind and doUnBind write into this object before their
	 * requests, and handMsg swaps in the reloaded user.
	 */
	private User mUser;
	/**
	 * bind refills these three fields from the inputs on each attempt, and doUnBind sets them to
	 * empty strings.
	 */
	private String bankCard;
	private String cardNo;
	private String realName;
	boolean hasBind = true;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_bind_bank_card_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvName = (TextView) findView(R.id.tv_bind_name);
		etName = (EditText) findView(R.id.et_bind_name);
		tvBankCard = (TextView) findView(R.id.tv_bank_card);
		etBankCard = (EditText) findView(R.id.et_bank_card);
		tvIDCertificate = (TextView) findView(R.id.tv_id_certificate);
		etIDCertificate = (EditText) findView(R.id.et_id_certificate);
		rlBind = (RelativeLayout) findView(R.id.rl_bind);
		pbLoading = (ProgressBar) findView(R.id.pb_bind);
		tvBind = (TextView) findView(R.id.tv_bind);
	}

	@Override
	protected void initData() {
		tlvTitle.show(R.string.title_bank_card, R.drawable.back, TitleView.NONE, TitleView.NONE);
		mUser = UserManager.getInstance().getLoginUser();
		// 判断用户是否已经实名认证
		if (mUser.getAuthState() == 0 || mUser.getBankAccountNumber() == null) {
			showUnBindView();
		} else {
			showBindView();
		}
	}

	@Override
	protected void initEvent() {
		rlBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner replaces the label before either path runs. Validation failures in
				// bind and a cancel in the unbind dialog call showUnBindView or showBindView,
				// which put the label back.
				pbLoading.setVisibility(View.VISIBLE);
				tvBind.setVisibility(View.GONE);
				// 判断用户是否已经实名认证
				if (mUser.getAuthState() == 0 || mUser.getBankAccountNumber() == null) {
					bind();
				} else {
					unBind();
				}
			}
		});
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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

	/**
	 * 显示绑定视图
	 */
	private void showBindView() {
		// The ID number label is filled through the same formatter as the bank card label.
		tvName.setText(mUser.getRealName());
		tvBankCard.setText(StringUtils.getFormatBankCard(mUser.getBankAccountNumber()));
		tvIDCertificate.setText(StringUtils.getFormatBankCard(mUser.getCardNo()));
		tvName.setVisibility(View.VISIBLE);
		tvBankCard.setVisibility(View.VISIBLE);
		tvIDCertificate.setVisibility(View.VISIBLE);
		etName.setVisibility(View.GONE);
		etBankCard.setVisibility(View.GONE);
		etIDCertificate.setVisibility(View.GONE);
		rlBind.setBackgroundResource(R.drawable.login_new_red);
		pbLoading.setVisibility(View.GONE);
		tvBind.setVisibility(View.VISIBLE);
		tvBind.setText(R.string.disbind);
	}

	/**
	 * 显示解绑视图
	 */
	private void showUnBindView() {
		tvName.setVisibility(View.GONE);
		tvBankCard.setVisibility(View.GONE);
		tvIDCertificate.setVisibility(View.GONE);
		etName.setVisibility(View.VISIBLE);
		etBankCard.setVisibility(View.VISIBLE);
		etIDCertificate.setVisibility(View.VISIBLE);
		rlBind.setBackgroundResource(R.drawable.login_new_bg);
		pbLoading.setVisibility(View.GONE);
		tvBind.setVisibility(View.VISIBLE);
		tvBind.setText(R.string.bind);
	}

	@Override
	protected void handMsg(Message msg) {
		switch (msg.what) {
		// No local update on success; getUserInfo fetches the stored user and
		// MESSAGE_GET_USERINFO_SUCCESS applies it.
		case MESSAGE_BIND_SUCCESS:
			getUserInfo();
			break;
		case MESSAGE_BIND_FAIL:
			ToastUtil.showLong(BindBankCardActivity.this, "绑定失败");
			// Restoring the input view also hides the spinner and resets the label text to bind.
			showUnBindView();
			break;
		case MESSAGE_UNBIND_SUCCESS:
			getUserInfo();
			break;
		case MESSAGE_UNBIND_FAIL:
			ToastUtil.showLong(BindBankCardActivity.this, "解綁失败");
			// Only the button is restored; the view mode stays as it was.
			pbLoading.setVisibility(View.GONE);
			tvBind.setVisibility(View.VISIBLE);
			break;
		case MESSAGE_GET_USERINFO_SUCCESS:
			// The reloaded user becomes both mUser and the global login user. The view is chosen
			// by auth state alone, and finish then closes the screen either way.
			User u = (User) msg.obj;
			mUser = u;
			UserManager.getInstance().setLoginUser(u);
			if (mUser.getAuthState() != 0) {
				showBindView();
			} else {
				showUnBindView();
			}
			finish();
			break;
		case MESSAGE_GET_USERINFO_FAIL:
			// Only the toast is shown; the spinner from the click stays visible and the screen
			// stays open.
			String failMsg = (String) msg.obj;
			ToastUtil.showLong(BindBankCardActivity.this, failMsg);
			break;
		}
	}

	/**
	 * 绑定银行账户
	 */
	private void bind() {
		// Values are trimmed and checked in the order bank card, ID number, name. The first empty
		// one shows a toast and restores the input view, which hides the spinner.
		bankCard = etBankCard.getText().toString().trim();
		cardNo = etIDCertificate.getText().toString().trim();
		realName = etName.getText().toString().trim();
		if (bankCard == null || bankCard.equals("")) {
			ToastUtil.showShort(BindBankCardActivity.this, "请填写银行卡号");
			showUnBindView();
			return;
		}
		if (cardNo == null || cardNo.equals("")) {
			ToastUtil.showShort(BindBankCardActivity.this, "请填写证件号");
			showUnBindView();
			return;
		}
		if (realName == null || realName.equals("")) {
			ToastUtil.showShort(BindBankCardActivity.this, "请填写姓名");
			showUnBindView();
			return;
		}
		// The values are written into mUser before the request, so they stay on it whether the
		// request succeeds or fails.
		mUser.setBankAccountNumber(bankCard);
		mUser.setCardNo(cardNo);
		mUser.setRealName(realName);

		// The member id is turned into a string by concatenation; both callbacks only post a
		// message with the server's msg.
		UserEngine.requestIdentification(mUser.getId() + "", realName, cardNo, bankCard, mUser.getToken(),
				new StringCallback() {

					@Override
					public void onSucceed(String result, String msg) {
						sendMsg(MESSAGE_BIND_SUCCESS, msg);
					}

					@Override
					public void onFailed(int errorCode, String msg) {
						sendMsg(MESSAGE_BIND_FAIL, msg);
					}
				});
	}

	/**
	 * 确认解绑
	 */
	private void unBind() {
		// Asks for confirmation first; cancelling restores the bound view, which hides the spinner
		// shown by the click.
		showCommonDialog("解绑", new BaseActivity.OnDialogClicked() {

			@Override
			public void onConfirm() {
				doUnBind();
			}

			@Override
			public void onCancel() {
				showBindView();
			}
		});
	}

	/**
	 * 解绑银行账户
	 */
	private void doUnBind() {
		// The three values are cleared with empty strings, not null, and the whole user object is
		// then sent through updateUser.
		bankCard = "";
		cardNo = "";
		realName = "";
		mUser.setBankAccountNumber(bankCard);
		mUser.setCardNo(cardNo);
		mUser.setRealName(realName);

		UserEngine.updateUser(mUser, new UpdateUserCallback() {

			@Override
			public void onSucceed(String result, String msg) {
				sendMsg(MESSAGE_UNBIND_SUCCESS, result);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				// A default text is used when the server gives no message.
				if (StringUtils.isNullOrEmpty(msg)) {
					msg = "账号解绑失败";
				}
				sendMsg(MESSAGE_UNBIND_FAIL, msg);
			}
		});

	}

	/**
	 * 重新获取用户信息
	 */
	private void getUserInfo() {
		// Called after a bind or unbind succeeds; the returned User is posted as the message
		// object.
		UserEngine.requestUser(mUser.getId() + "", mUser.getToken(), new UserInfoCallBack() {
			@Override
			public void onSucceed(User user, String msg) {
				sendMsg(MESSAGE_GET_USERINFO_SUCCESS, user);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				sendMsg(MESSAGE_GET_USERINFO_FAIL, msg);
			}
		});
	}

	/**
	 * Removes every character outside the class (the range U+4E00–U+9FA5 plus '$') and then trims.
	 * For example, "王 b$" becomes "王$". The pattern is compiled again on each call.
	 */
	private String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[^\u4E00-\u9FA5$]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

}
