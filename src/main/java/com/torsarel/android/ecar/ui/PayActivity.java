/*
 * Shows the settlement for the rental that has just ended. initData clears the logged-in user's
 * borrow flag, blanks every field and, when the network is up, asks CarEngine for the rent
 * details. The callback posts the result with sendMsg, and handMsg then either fills in the fields
 * or shows the error as a toast. The title's left button and the back key both start MainActivity
 * with CLEAR_TOP and is_pay set to true, while onBackPressed starts it without that extra.
 */
package com.torsarel.android.ecar.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.RentInfo;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.CarEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.RentInfoCallback;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.util.UIAnimUtils;
import com.torsarel.android.ecar.view.common.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 结算页面
 */
public class PayActivity extends BaseTitleActivity {

	private TextView tvStart; // 起点
	private TextView tvEnd; // 终点
	private TextView tvRentTime; // 租车时间
	private TextView tvBackTime; // 还车时间
	private TextView tvTime; // 使用时间
	private TextView tvDistance; // 里程
	private TextView tvCost; // 费用
	private TextView tvBalance; // 余额
	private TextView tvDeposit; // 保证金

	private static final int MESSAGE_RENT_INFO_FAILED = 11001;
	private static final int MESSAGE_RENT_INFO_SUCCESS = 11002;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_pay_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvStart = (TextView) findView(R.id.tv_pay_start);
		tvEnd = (TextView) findView(R.id.tv_pay_end);
		tvRentTime = (TextView) findView(R.id.tv_pay_rent_time);
		tvBackTime = (TextView) findView(R.id.tv_pay_back_time);
		tvTime = (TextView) findView(R.id.tv_pay_total_time);
		tvDistance = (TextView) findView(R.id.tv_pay_distance);
		tvCost = (TextView) findView(R.id.tv_pay_cost);
		tvBalance = (TextView) findView(R.id.tv_pay_balance);
		tvDeposit = (TextView) findView(R.id.tv_pay_deposit);
	}

	@Override
	protected void initData() {
		// 设置界面标题
		tlvTitle.show(R.string.title_statement, R.drawable.back, TitleView.NONE, TitleView.NONE);
		// 重置借车状态
		if (UserManager.getInstance().getLoginUser() != null) {
			UserManager.getInstance().getLoginUser().setBorrowState(false);
		}

		// 设置空值
		tvStart.setText("");
		tvEnd.setText("");
		tvRentTime.setText("");
		tvBackTime.setText("");
		tvTime.setText("");
		tvDistance.setText("");
		tvCost.setText("");
		tvBalance.setText("");
		tvDeposit.setText("");

		// 请求服务器，获取用车详情
		if (NetUtils.isNetworkAvailable(mContext)) {
			requestRentInfo();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent intent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
		// finished instead of a new one being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected boolean onTitleLeftClick() {
		Intent it = new Intent(this, MainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("is_pay", true);
		startActivity(it);
		UIAnimUtils.slidRightOut(mAct);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// The back key is handled here and returns true, sending the same is_pay intent and slide
		// animation as the title button.
		case KeyEvent.KEYCODE_BACK:
			Intent it = new Intent(this, MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("is_pay", true);
			startActivity(it);
			UIAnimUtils.slidRightOut(mAct);
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 请求服务器，获取用车详情
	 */
	private void requestRentInfo() {
		User loginUser = UserManager.getInstance().getLoginUser();
		if (loginUser != null) {
			String memberId = UserManager.getInstance().getLoginUser()
					.getId() + "";
			CarEngine.requestRentInfo(memberId, new RentInfoCallback() {

				@Override
				public void onSucceed(RentInfo rentInfo, String msg) {
					sendMsg(MESSAGE_RENT_INFO_SUCCESS, rentInfo);
				}

				@Override
				public void onFailed(int errorCode, String msg) {
					sendMsg(MESSAGE_RENT_INFO_FAILED, msg);
				}
			});

		}
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void handMsg(Message msg) {
		// The base class sees every message before this activity's own cases.
		super.handMsg(msg);
		switch (msg.what) {
		case MESSAGE_RENT_INFO_SUCCESS:
			getRentInfoSuccess((RentInfo) msg.obj);
			break;
		case MESSAGE_RENT_INFO_FAILED:
			String errorMsg = (String) msg.obj;
			ToastUtil.showLong(this, errorMsg);
			break;
		}
	}

	/**
	 * 获取用车详情成功后的处理
	 * 
	 * @param rentInfo
	 */
	@SuppressLint("SimpleDateFormat")
	private void getRentInfoSuccess(RentInfo rentInfo) {
		// new Date treats outTime and inTime as milliseconds since the epoch, and both are shown
		// in this 24-hour pattern.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		User user = UserManager.getInstance().getLoginUser();
		tvStart.setText(rentInfo.getOutSiteName());
		tvEnd.setText(rentInfo.getInSiteName());
		tvRentTime.setText(format.format(new Date(rentInfo.getOutTime())));
		tvBackTime.setText(format.format(new Date(rentInfo.getInTime())));
		tvCost.setText("¥" + rentInfo.getMoney());
		// The time in use is inTime minus outTime, narrowed to int, so the difference must not
		// exceed 2147483647.
		tvTime.setText(StringUtils.getTripTime((int) (rentInfo.getInTime() - rentInfo
				.getOutTime())));
		tvDistance.setText(StringUtils.getTripDistance(rentInfo.getDistanc()));
		if (user != null) {
			// A deposit of up to 300 is held back from what remains after the cost: with a total
			// of 500 and a cost of 120, 380 remains, so the deposit shows ¥300.0 and the balance
			// ¥80.0; with a total of 350, 230 remains, so the deposit shows ¥230.0 and the balance
			// ¥0.0.
			float balance = user.getTotalMoney() - rentInfo.getMoney();
			if (balance >= 300) {
				tvDeposit.setText("¥300.0");
				tvBalance.setText("¥"
						+ (user.getTotalMoney() - 300 - rentInfo.getMoney()));
			} else {
				tvDeposit.setText("¥"
						+ (user.getTotalMoney() - rentInfo.getMoney()));
				tvBalance.setText("¥0.0");
			}
		} else {
			// With no logged-in user, both fields show only the currency sign.
			tvBalance.setText("¥");
			tvDeposit.setText("¥");
		}
	}

}
