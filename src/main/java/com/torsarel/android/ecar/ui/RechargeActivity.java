/*
 * Runs the recharge screen. The user picks a preset amount or types one, then taps Alipay or
 * WeChat to top up. Tapping a payment row checks the amount, asks the server through PayEngine for
 * an order, and sets mPayState so that any second request of either kind is refused until the
 * answer arrives. Server callbacks become messages for handMsg, which clears the spinner and the
 * state before it passes the order to the Alipay SDK on a worker thread or to the WeChat API. The
 * order id goes into OrderIdCache before either SDK is called, and the Alipay outcome opens
 * WXPayEntryActivity.
 */
package com.torsarel.android.ecar.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.AlipayOrderResult;
import com.torsarel.android.ecar.bean.PayInfo;
import com.torsarel.android.ecar.bean.PayResult;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.OrderIdCache;
import com.torsarel.android.ecar.engine.PayEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.AlipayOrderCallback;
import com.torsarel.android.ecar.engine.callback.PayCallback;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.OrderInfoUtil2_0;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;
import com.torsarel.android.ecar.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseTitleActivity implements IWXAPIEventHandler {
	// 余额文字控件
	private TextView tvBalance;
	// 押金文字控件
	private TextView tvDeposit;
	// 金额输入框控件
	private EditText etMoney;
	// 支付宝布局控件
	private LinearLayout llAlipay;
	// 微信布局控件
	private LinearLayout llWechat;
	// 上一次点击的金额控件
	private TextView tvCurrentSelected = null;
	// 金额按钮控件
	private TextView tvTen;
	/**
	 * These are the other preset amount buttons. initData puts them in mViews in the same order as
	 * mIds and mMoneys, so one index links a button, its view id and its amount.
	 */
	private TextView tvTwenty;
	private TextView tvThirty;
	private TextView tvFifty;
	private TextView tvOneHundred;
	private TextView tvTwoHundred;
	private TextView tvThreeHundred;
	private TextView tvFiveHundred;
	// 支付宝图标
	private ImageView ivAlipayIcon;
	// 微信图标
	private ImageView ivWechatIcon;
	// 支付宝字符
	private TextView tvAlipayText;
	// 微信字符
	private TextView tvWechatText;
	// 支付宝loading圆圈
	private ProgressBar pbAlipayLoading;
	// 微信loading圆圈
	private ProgressBar pbWechatLoading;
	// 微信APIpay对象
	private IWXAPI mWechatApi;
	// 控件自容器
	private List<TextView> mViews = new ArrayList<TextView>(8);
	// 控件id容器
	private List<Integer> mIds = new ArrayList<Integer>(8);
	// 充值金额映射数组
	private int[] mMoneys = {10, 20, 30, 50, 100, 200, 300, 500};
	// 微信支付方式
	private int WX_METHOD = 3;
	// 支付宝支付方式
	private int APIPAY_METHOD = 1;
	// 支付状态标志，0代表支付完成，请求可以继续进行
	private int mPayState = 0;

	/** 支付宝 */
	// 支付宝支付完成反馈消息
	private static final int MESSAGE_ALIPAY_RESULT = 2101;
	// 请求支付宝支付订单成功
	private static final int MESSAGE_ALIPAY_ORDER_SUCCESS = 2103;
	// 请求支付宝支付订单失败
	private static final int MESSAGE_ALIPAY_ORDER_FAILED = 2104;

	// 微信支付完成反馈消息
	private static final int MESSAGE_WECHAT_RESULT = 2102;
	// 请求微信支付订单成功
	private static final int MESSAGE_WECHAT_ORDER_SUCCESS = 2105;
	// 请求微信支付订单失败
	private static final int MESSAGE_WECHAT_ORDER_FAILED = 2106;

	// 支付当前状态(1代表支付宝请求中, 2代表微信请求中)
	private static final int PAY_STATE_PREPARED = 0;
	/**
	 * mPayState holds one of these three values. requestAlipayOrder and requestWeChatOrder refuse
	 * to start while it is 1 or 2, and handMsg puts it back to 0 when an order answer arrives,
	 * whether it succeeded or failed.
	 */
	private static final int PAY_STATE_ALIPAY_LOADING = 1;
	private static final int PAY_STATE_WECHAT_LOADING = 2;

	/**
	 * 获取布局ID
	 */
	@Override
	protected int getContentLayout() {
		return R.layout.activity_recharge_content;
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		tvBalance = (TextView) findView(R.id.tv_recharge_balance);
		tvDeposit = (TextView) findView(R.id.tv_recharge_deposit);
		etMoney = (EditText) findView(R.id.et_recharge_money);
		llAlipay = (LinearLayout) findView(R.id.ll_recharge_alipay);
		llWechat = (LinearLayout) findView(R.id.ll_recharge_wechat);
		tvTen = (TextView) findView(R.id.tv_recharge_ten);
		tvTwenty = (TextView) findView(R.id.tv_recharge_twenty);
		tvThirty = (TextView) findView(R.id.tv_recharge_thirty);
		tvFifty = (TextView) findView(R.id.tv_recharge_fifty);
		tvOneHundred = (TextView) findView(R.id.tv_recharge_one_hundred);
		tvTwoHundred = (TextView) findView(R.id.tv_recharge_two_hundred);
		tvThreeHundred = (TextView) findView(R.id.tv_recharge_three_hundred);
		tvFiveHundred = (TextView) findView(R.id.tv_recharge_five_hundred);
		ivAlipayIcon = (ImageView) findView(R.id.iv_recharge_alipay_icon);
		ivWechatIcon = (ImageView) findView(R.id.iv_recharge_wechat_icon);
		tvAlipayText = (TextView) findView(R.id.tv_recharge_alipay_text);
		tvWechatText = (TextView) findView(R.id.tv_recharge_wechat_text);
		pbAlipayLoading = (ProgressBar) findView(R.id.pb_recharge_alipay_loading);
		pbWechatLoading = (ProgressBar) findView(R.id.pb_recharge_wechat_loading);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// mContext is used for every toast, and mAct is what the Alipay PayTask is built with
		// later in this class.
		mContext = this;
		mAct = this;
		// 设置金额按钮控件容器
		mViews.add(tvTen);
		mViews.add(tvTwenty);
		mViews.add(tvThirty);
		mViews.add(tvFifty);
		mViews.add(tvOneHundred);
		mViews.add(tvTwoHundred);
		mViews.add(tvThreeHundred);
		mViews.add(tvFiveHundred);
		// 设置金额按钮id容器
		mIds.add(R.id.tv_recharge_ten);
		// The ids are added in the same order as the buttons, so mIds.indexOf(id) gives the index
		// into both mViews and mMoneys.
		mIds.add(R.id.tv_recharge_twenty);
		mIds.add(R.id.tv_recharge_thirty);
		mIds.add(R.id.tv_recharge_fifty);
		mIds.add(R.id.tv_recharge_one_hundred);
		mIds.add(R.id.tv_recharge_two_hundred);
		mIds.add(R.id.tv_recharge_three_hundred);
		mIds.add(R.id.tv_recharge_five_hundred);
		// 设置点击监听
		llAlipay.setOnClickListener(this);
		// The payment rows share onClick with the amount buttons, which get their listeners in
		// initEvent.
		llWechat.setOnClickListener(this);
		// 设置余额和押金
		User user = UserManager.getInstance().getLoginUser();
		// With no logged-in user, only the currency signs are shown.
		if (user == null) {
			tvBalance.setText("¥");
			tvDeposit.setText(":¥)");
		} else {
			// Up to 300 of the user's total is shown as deposit, and only the rest as balance. A
			// total of 350 reads balance ¥50.0 and deposit ¥300.0. A total of 120 reads ¥0.0 and
			// ¥120.0. Exactly 300 falls to the else branch and shows ¥0.0 and ¥300.0.
			if (user.getTotalMoney() > 300) {
				tvBalance.setText("¥" + String.format("%.1f", user.getTotalMoney() - 300));
				tvDeposit.setText(":¥300.0)");
			} else {
				tvBalance.setText("¥0.0");
				tvDeposit.setText(":¥" + String.format("%.1f", user.getTotalMoney()) + ")");
			}
		}
		// 设置顶部标题
		tlvTitle.show(R.string.title_recharge, R.drawable.back, TitleView.NONE, TitleView.NONE);
		// 获取微信对象
		mWechatApi = WXAPIFactory.createWXAPI(this, null);
		// The app id is registered once here; checkWechatPay and requestWeChatPay both work
		// through this mWechatApi.
		mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 设置监听
	 */
	@Override
	protected void initEvent() {
		// The amount buttons get the click listener here, while the two payment rows get theirs in
		// initData.
		tvTen.setOnClickListener(this);
		tvTwenty.setOnClickListener(this);
		tvThirty.setOnClickListener(this);
		tvFifty.setOnClickListener(this);
		tvOneHundred.setOnClickListener(this);
		tvTwoHundred.setOnClickListener(this);
		tvThreeHundred.setOnClickListener(this);
		tvFiveHundred.setOnClickListener(this);
		// 添加过滤输入的非法内容
		etMoney.setFilters(new InputFilter[] {new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// 匹配以.开头的非法输入
				if (source.toString().equals(".") && dstart == 0 && dend == 0) {
					// A '.' typed at the very start is rewritten as '0.' followed by the existing
					// text, with the cursor placed just after '0.'.
					etMoney.setText("0" + source + dest);
					etMoney.setSelection(2);
				}
				// Keeps input to one digit after the decimal point. If the current text has a
				// point with at least one digit after it, any insertion that starts within the
				// last two characters is dropped. For '12.5' (length 4, point at 2), typing at
				// position 2, 3 or 4 gives 4 - dstart below 3 and is refused, while typing at
				// position 1 is allowed.
				if ((dest.toString()).indexOf(".") != -1 && (dest.length() - dest.toString().indexOf(".")) > 1
						&& (dest.length() - dstart) < 3) {
					// An empty string cancels the insertion; returning null keeps the input as
					// typed.
					return "";
				} else {
					return null;
				}
			}
		}});
	}

	/**
	 * 点击监听
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// On a preset tap, the previous choice is un-highlighted, this one is highlighted, and the
		// field is filled.
		if (mIds.contains(view.getId())) {
			if (tvCurrentSelected != null) {
				tvCurrentSelected.setBackgroundResource(R.drawable.recharge_unselected);
			}
			// The same index picks the button and its amount. Tapping tv_recharge_fifty gives
			// index 3, so the field ends as '50' with the cursor at position 2.
			int index = mIds.indexOf(view.getId());
			mViews.get(index).setBackgroundResource(R.drawable.recharge_selected);
			tvCurrentSelected = mViews.get(index);
			etMoney.setText(tvCurrentSelected.getText());
			etMoney.setSelection((tvCurrentSelected.getText().toString()).length());
			etMoney.setText(mMoneys[index] + "");
			etMoney.setSelection((mMoneys[index] + "").length());
		}

		// For a payment row, the amount is validated first. WeChat also needs a client new enough
		// for payment before any order is requested.
		switch (view.getId()) {
			case R.id.ll_recharge_wechat :
				if (checkData()) {
					// 检查微信对象是否支持支付
					if (checkWechatPay()) {
						// 请求微信支付订单
						requestWeChatOrder(WX_METHOD);
					} else {
						ToastUtil.showShort(mContext, "当前微信版本不支持微信支付，请升级微信再重试");
					}
				}
				break;
			case R.id.ll_recharge_alipay :
				if (checkData()) {
					// 请求支付宝支付订单
					requestAlipayOrder(APIPAY_METHOD);
				}
				break;
		}
	}

	/**
	 * 校验金额格式是否正确
	 * 
	 * @return
	 */
	private boolean checkData() {
		boolean right = false;
		String money = etMoney.getText().toString();
		if (StringUtils.isNullOrEmpty(money)) {
			ToastUtil.showShort(mContext, "充值金额不能为空");
		} else if (!money.matches("^\\d+(\\.\\d)?$")) {
			ToastUtil.showShort(mContext, "充值金额不正确");
		} else {
			right = true;
		}
		return right;
	}

	/**
	 * 请求支付宝支付订单
	 */
	private void requestAlipayOrder(int method) {
		// 如果是正在请求的中，则给出提示
		if (mPayState == PAY_STATE_ALIPAY_LOADING) {
			// Only one order request may be in flight across both methods. A tap during either
			// request just shows a toast and changes nothing.
			ToastUtil.showShort(mContext, "支付宝支付请求中，请稍后");
			return;
		} else if (mPayState == PAY_STATE_WECHAT_LOADING) {
			ToastUtil.showShort(mContext, "微信支付请求中，请稍后");
			return;
		}
		// 设置状态为请求支付宝中
		mPayState = PAY_STATE_ALIPAY_LOADING;
		// 显示支付宝请求图标
		showAlipayLoading();

		User user = UserManager.getInstance().getLoginUser();
		if (user != null) {
			String payMethod = method + "";
			String userId = user.getId() + "";
			String token = user.getToken();
			// The amount is sent exactly as typed in the field at this moment, and code is sent as
			// an empty string.
			String money = etMoney.getText().toString();
			String code = "";
			// Both callbacks are turned into messages for handMsg. Success carries the
			// AlipayOrderResult, and failure carries the server text, which is shown as a toast.
			PayEngine.getAlipayOrder(userId, payMethod, code, token, money, new AlipayOrderCallback() {

				@Override
				public void onSucceed(AlipayOrderResult result, String msg) {
					sendMsg(MESSAGE_ALIPAY_ORDER_SUCCESS, result);
				}

				@Override
				public void onFailed(int errorCode, String msg) {
					sendMsg(MESSAGE_ALIPAY_ORDER_FAILED, msg);
				}
			});
		}
	}

	/**
	 * 请求支付宝支付
	 * 
	 * @param result
	 */
	private void requestAlipay(AlipayOrderResult result) {
		// 保存返回的订单号id
		OrderIdCache.getIntance().setId(result.getId() + "");
		// 构建支付宝请求订单对象params
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("YOUR_ALIPAY_APP_ID", result);
		// 通过订单对象params构建请求字符串
		String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
		// 通过订单对象params和私钥构建签名字符串
		String sign = OrderInfoUtil2_0.getSign(params, "YOUR_ALIPAY_PRIVATE_KEY");
		// The order string passed to the SDK is the built parameter string and the signature
		// joined by '&'.
		final String orderInfo = orderParam + "&" + sign;
		Logger.d("支付宝支付订单信息：" + orderInfo);
		// payV2 blocks until the user leaves the Alipay flow, so it runs on its own thread. Its
		// result map is posted as MESSAGE_ALIPAY_RESULT, which handMsg passes to alipayResult.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(mAct);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());
				// 发送支付结果反馈
				Message msg = new Message();
				msg.what = MESSAGE_ALIPAY_RESULT;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 检查微信客户端版本是否支持支付功能
	 * 
	 * @return true:支持 false:不支持
	 */
	private boolean checkWechatPay() {
		// Payment is offered only when the installed client reports a supported API level at or
		// above this fixed value.
		return mWechatApi.getWXAppSupportAPI() >= 0x22000001;
	}

	/**
	 * 请求微信支付订单
	 */
	private void requestWeChatOrder(int method) {
		// 如果是正在请求的中，则给出提示
		if (mPayState == PAY_STATE_ALIPAY_LOADING) {
			ToastUtil.showShort(mContext, "支付宝支付请求中，请稍后");
			return;
		} else if (mPayState == PAY_STATE_WECHAT_LOADING) {
			ToastUtil.showShort(mContext, "微信支付请求中，请稍后");
			return;
		}
		// 设置状态为请求微信中
		mPayState = PAY_STATE_WECHAT_LOADING;
		// 显示微信请求图标
		showWechatLoading();

		User user = UserManager.getInstance().getLoginUser();
		if (user != null) {
			String payMethod = method + "";
			String userId = user.getId() + "";
			String token = user.getToken();
			String money = etMoney.getText().toString();
			String code = "";
			// Works the same way as the Alipay order request, but the server returns a PayInfo and
			// the results are posted with the WeChat message codes.
			PayEngine.getPayInfo(userId, payMethod, code, token, money, new PayCallback() {

				@Override
				public void onSucceed(PayInfo result, String msg) {
					sendMsg(MESSAGE_WECHAT_ORDER_SUCCESS, result);
				}

				@Override
				public void onFailed(int errorCode, String msg) {
					sendMsg(MESSAGE_WECHAT_ORDER_FAILED, msg);
				}
			});
		}
	}

	/**
	 * 请求微信支付
	 * 
	 * @param payInfo
	 */
	private void requestWeChatPay(PayInfo payInfo) {
		// 保存返回的订单号id
		OrderIdCache.getIntance().setId(payInfo.getId() + "");
		// 构建微信支付请求参数
		Logger.d("调用微信支付");
		// Every PayReq field, the signature included, is copied from the server's PayInfo, so the
		// device signs nothing here. sendReq returns whether the request was handed over, and that
		// result is only logged.
		PayReq request = new PayReq();
		request.appId = payInfo.getAppid();
		request.partnerId = payInfo.getPartnerid();
		request.prepayId = payInfo.getPrepayid();
		request.packageValue = payInfo.getPackagenName();
		request.nonceStr = payInfo.getNoncestr();
		request.timeStamp = payInfo.getTimestamp();
		request.sign = payInfo.getSign();
		boolean tf = mWechatApi.sendReq(request);
		Logger.d("订单正常调起:" + tf);
	}

	/**
	 * 显示支付宝请求图标
	 */
	private void showAlipayLoading() {
		// The visibility check means repeated calls change nothing. The icon and label stay hidden
		// while the spinner shows.
		if (pbAlipayLoading.getVisibility() == View.GONE) {
			ivAlipayIcon.setVisibility(View.GONE);
			tvAlipayText.setVisibility(View.GONE);
			pbAlipayLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏支付宝请求图标
	 */
	private void hideAlipayLoading() {
		// This reverses showAlipayLoading, and only if the spinner is currently showing.
		if (pbAlipayLoading.getVisibility() == View.VISIBLE) {
			ivAlipayIcon.setVisibility(View.VISIBLE);
			tvAlipayText.setVisibility(View.VISIBLE);
			pbAlipayLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示微信请求图标
	 */
	private void showWechatLoading() {
		if (pbWechatLoading.getVisibility() == View.GONE) {
			ivWechatIcon.setVisibility(View.GONE);
			tvWechatText.setVisibility(View.GONE);
			pbWechatLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏微信请求图标
	 */
	private void hideWechatLoading() {
		if (pbWechatLoading.getVisibility() == View.VISIBLE) {
			ivWechatIcon.setVisibility(View.VISIBLE);
			tvWechatText.setVisibility(View.VISIBLE);
			pbWechatLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles every posted message. For order results, the spinner is hidden and mPayState reset
	 * before the SDK is called, so a new request is possible even while the previous payment is
	 * still open.
	 */
	@Override
	protected void handMsg(Message msg) {
		switch (msg.what) {
		/** 支付宝 */
			// 支付宝支付完成反馈
			case MESSAGE_ALIPAY_RESULT :
				alipayResult(msg);
				break;
			// 请求支付宝支付订单成功
			case MESSAGE_ALIPAY_ORDER_SUCCESS :
				hideAlipayLoading();
				mPayState = PAY_STATE_PREPARED;
				// The cast matches what the success callback in requestAlipayOrder posted with
				// this code.
				requestAlipay((AlipayOrderResult) msg.obj);
				break;
			// 请求支付宝支付订单失败
			case MESSAGE_ALIPAY_ORDER_FAILED :
				hideAlipayLoading();
				mPayState = PAY_STATE_PREPARED;
				ToastUtil.showShort(mContext, (String) msg.obj);
				break;
			/** 微信 */
			// 请求微信支付订单成功
			case MESSAGE_WECHAT_ORDER_SUCCESS :
				hideWechatLoading();
				mPayState = PAY_STATE_PREPARED;
				requestWeChatPay((PayInfo) msg.obj);
				break;
			// 请求微信支付订单失败
			case MESSAGE_WECHAT_ORDER_FAILED :
				hideWechatLoading();
				mPayState = PAY_STATE_PREPARED;
				ToastUtil.showShort(mContext, (String) msg.obj);
				break;
		}
	}

	/**
	 * 处理支付宝支付结果
	 * 
	 * @param msg
	 */
	private void alipayResult(Message msg) {
		// PayResult wraps the map returned by payV2, and its resultStatus alone chooses among the
		// three outcomes.
		PayResult payResult = new PayResult((Map<String, String>) msg.obj);
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			Logger.d("支付宝支付成功");
			// 调转到支付结果页面
			Intent intent = new Intent(this, WXPayEntryActivity.class);
			// Each outcome opens WXPayEntryActivity with from_alipay set to true. pay_result is 1
			// for '9000', 2 for '6001' (logged as cancelled), and 0 for any other status.
			intent.putExtra("pay_result", 1);
			intent.putExtra("from_alipay", true);
			startActivity(intent);
			ToastUtil.showShort(mContext, "支付宝支付成功");
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			if (TextUtils.equals(resultStatus, "6001")) {
				Logger.d("支付宝支付取消");
				// 调转到支付结果页面
				Intent intent = new Intent(this, WXPayEntryActivity.class);
				intent.putExtra("pay_result", 2);
				intent.putExtra("from_alipay", true);
				startActivity(intent);
				ToastUtil.showShort(mContext, "支付宝支付取消");
			} else {
				// 其他值就可以判断为支付失败
				Logger.d("支付宝支付失败");
				// 调转到支付结果页面
				Intent intent = new Intent(this, WXPayEntryActivity.class);
				// Any status other than '9000' or '6001' ends here, including a null status.
				intent.putExtra("pay_result", 0);
				intent.putExtra("from_alipay", true);
				startActivity(intent);
				ToastUtil.showShort(mContext, "支付宝支付失败");
			}
		}
	}

	/**
	 * 实现IWXAPIEventHandler方法，微信发送的请求将回调到onReq方法
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * 实现IWXAPIEventHandler方法
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.e("支付完成", resp.errCode + "");
		// 5为微信支付的响应类型
		if (resp.getType() == 5) {
			// The dialog shows only the raw errCode under the app_tip title. Other response types
			// are only logged.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_tip);
			builder.setMessage(String.valueOf(resp.errCode));
			builder.show();
		}
	}
}
