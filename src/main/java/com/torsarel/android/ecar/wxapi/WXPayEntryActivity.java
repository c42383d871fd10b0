/*
 * Shows a payment result and the user's balance and deposit. initData hands the launching intent
 * to the WeChat SDK, which calls onResp, and requests fresh user info for the amounts. When the
 * FROM_ALIPAY extra is true, it reads PAY_RESULT instead. Both paths turn the outcome into a state
 * id: "1" for success, "0" for failure, and "2" for error or cancel. requestPayCallback stores
 * that state id locally through DBEngine and reports it to the server through PayEngine, and the
 * screen shows success or failure. Network results return through sendMsg to handMsg. Both the
 * confirm button and back open WalletActivity and finish.
 */
package com.torsarel.android.ecar.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.OrderIdCache;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.db.DBEngine;
import com.torsarel.android.ecar.engine.PayEngine;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.engine.callback.UserInfoCallBack;
import com.torsarel.android.ecar.ui.WalletActivity;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;

/**
 * 微信支付结果返回
 */
public class WXPayEntryActivity extends BaseTitleActivity implements IWXAPIEventHandler {

	/**
	 * What codes used by handMsg. Payloads are a String message, except a User for
	 * MESSAGE_REQUEST_USER_SUCCESS.
	 */
	private static final int MESSAGE_REQUEST_USER_FAILED = 11801;
	private static final int MESSAGE_REQUEST_USER_SUCCESS = 11802;
	private static final int MESSAGE_REQUEST_PAY_CALLBACK_SUCCESS = 11803;
	private static final int MESSAGE_REQUEST_PAY_CALLBACK_FAILED = 11804;

	private IWXAPI api;

	private ImageView payStateImg;
	private TextView payStateTv;
	private TextView balanceTv;
	private TextView deposit;
	private Button confirmBtn;
	/**
	 * Last state id passed to requestPayCallback: "1", "0" or "2".
	 */
	private String stateId;
	/**
	 * Intent extra keys. PAY_RESULT is read only when FROM_ALIPAY is true.
	 */
	public static final String PAY_RESULT="pay_result";
	public static final String FROM_ALIPAY="from_alipay";

	@Override
	protected int getContentLayout() {
		return R.layout.activity_wechat_pay_result_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		payStateImg = (ImageView) findView(R.id.pay_stat_img);
		payStateTv = (TextView) findView(R.id.pay_stat_tv);
		balanceTv = (TextView) findView(R.id.tv_pay_balance);
		deposit = (TextView) findView(R.id.tv_pay_deposit);
		confirmBtn = (Button) findView(R.id.pay_stat_confirm_btn);
	}

	@Override
	protected void handMsg(Message msg) {
		super.handMsg(msg);
		switch (msg.what) {
		case MESSAGE_REQUEST_USER_FAILED:
			ToastUtil.showLong(this, (String) msg.obj);
			break;
		case MESSAGE_REQUEST_USER_SUCCESS:
			getUserInfoSuccess((User)msg.obj);
			break;
		case MESSAGE_REQUEST_PAY_CALLBACK_SUCCESS:
			ToastUtil.showLong(this, (String) msg.obj);
			break;
		case MESSAGE_REQUEST_PAY_CALLBACK_FAILED:
			ToastUtil.showLong(this, (String) msg.obj);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// For a WeChat SDK response in the intent, this ends up in onResp on this activity.
		api.handleIntent(getIntent(), this);
		tlvTitle.show(R.string.title_wechat_pay, R.drawable.back, -1, -1);

		User user = UserManager.getInstance().getLoginUser();
		// Runs for every launch, whatever the payment source, so the amounts are refreshed after
		// each result.
		requestUserInfo(user);
		try {
			if (getIntent().getBooleanExtra(FROM_ALIPAY, false)) {
				// A missing extra defaults to 0 and counts as failure. A value other than 0, 1 or
				// 2 matches no case, so nothing is reported and the result views stay as they are.
				int payResult = getIntent().getIntExtra(PAY_RESULT, 0);
				stateId=payResult+"";
				// 1: 成功, 0: 失败, 2: 出错
				switch (payResult) {
				case 1:
					requestPayCallback(stateId);
					paySuccess();
					break;
				case 0:
					requestPayCallback(stateId);
					payFail();
					break;
				case 2:
					requestPayCallback(stateId);
					payFail();
					break;

				}
			}
		} catch (Exception e) {
			// Any exception in reading extras or recording the order, such as a
			// NumberFormatException from Integer.parseInt, is only printed.
			e.printStackTrace();
		}
	}

	private void requestUserInfo(User user) {
		// Both outcomes are posted with sendMsg, so the views change only in handMsg.
		UserEngine.requestUser(user.getId() + "", user.getToken(), new UserInfoCallBack() {

			@Override
			public void onSucceed(User result, String msg) {
				if (result == null) {
					sendMsg(MESSAGE_REQUEST_USER_FAILED, msg);
				} else {
					String token = SPUtils.getString(mContext, "token", null);
					String backToken = result.getToken();

					// Keeps the session token: when the server sends no token but a non-empty
					// "token" is stored in SPUtils, the stored one is copied onto the user.
					if (!StringUtils.isNullOrEmpty(token) && StringUtils.isNullOrEmpty(backToken)) {
						result.setToken(token);
					}
					// The global login user is replaced before the UI message is posted, and the
					// user is then saved to UserCache.
					UserManager.getInstance().setLoginUser(result);
					sendMsg(MESSAGE_REQUEST_USER_SUCCESS, result);
					UserCache.saveUser(result);
				}
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				sendMsg(MESSAGE_REQUEST_USER_FAILED, msg);
			}
		});
	}

	/**
	 * With a total of 350, balance shows "¥50.0" and deposit ":¥300.0)". With 120 or 300, balance
	 * shows "¥0.0" and deposit ":¥120.0)" or ":¥300.0)".
	 */
	private void getUserInfoSuccess(User user){
		if(user==null){
			balanceTv.setText("¥");
			deposit.setText(":¥)");
		}else{
			// 押金 300 元
			if (user.getTotalMoney() > 300.0F) {
				balanceTv.setText("¥" + String.format("%.1f", user.getTotalMoney() - 300.0F));
				deposit.setText(":¥300.0)");
			} else {
				balanceTv.setText("¥0.0");
				deposit.setText(":¥" + String.format("%.1f", user.getTotalMoney()) + ")");
			}
		}
	}
	private void paySuccess(){
		payStateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.pay_success));
		payStateTv.setText("付款成功!");
	}
	private void payFail(){
		payStateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.pay_fail));
		payStateTv.setText("付款失败!");
	}
	
	/**
	 * The order id comes from OrderIdCache, not from the argument or the intent. A null or empty
	 * id only shows a toast and records nothing.
	 */
	private void requestPayCallback(String stateId){
		final String id=OrderIdCache.getIntance().getId();
		if (StringUtils.isNullOrEmpty(id)) {
			ToastUtil.showLong(this, "支付单号有误");
		}else{
			// The local record is added before the server call. It is updated only in onSucceed,
			// so a failed report leaves it as added. Both strings must parse as ints.
			DBEngine.getInstance().addOrder(Integer.parseInt(id), Integer.parseInt(stateId));
			PayEngine.requestPayCallback(id, stateId, new StringCallback() {
				
				@Override
				public void onSucceed(String result, String msg) {
					Logger.e("成功:" + msg);
					DBEngine.getInstance().updateOrder(Integer.parseInt(id));
				}
				
				@Override
				public void onFailed(int errorCode, String msg) {
					Logger.e("失败:" + msg);
				}
			});
		}
	}
	@Override
	protected void initEvent() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WXPayEntryActivity.this, WalletActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, WalletActivity is also opened, as the confirm button
		// does.
		super.onBackPressed();
		Intent intent=new Intent(this, WalletActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new intent. The api from initData then
		// delivers its response to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.d("onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付回调类型
		if (resp.getType() == 5) {
			// Responses of other types are only logged above.
			Logger.d(getString(R.string.wechat_pay_result_callback_msg, String.valueOf(resp.errCode)));

			// errCode -2 maps to "2", -1 to "0", and 0 to "1". Any other code does nothing.
			switch (resp.errCode) {
			case -2:
				stateId="2";
				requestPayCallback(stateId);
				payFail();
				ToastUtil.showLong(this, "微信支付取消");
				break;
			case -1:
				stateId="0";
				requestPayCallback(stateId);
				payFail();
				ToastUtil.showLong(this, "微信支付失败");
				break;
			case 0:
				stateId="1";
				requestPayCallback(stateId);
				paySuccess();
				ToastUtil.showLong(this, "微信支付成功");
				break;
			}
		}
	}
}
