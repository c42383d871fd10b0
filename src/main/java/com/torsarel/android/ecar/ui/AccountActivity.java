/*
 * Account screen that shows the logged-in user's phone number and which identity item is bound,
 * then routes taps to the logout, instructions and binding screens. The user is reloaded in
 * onResume. Because of that, the rows reflect changes made on a binding screen once the user
 * returns. The displayed rows and their styling depend on the user's auth state, and the photo row
 * and bank-card row check that state or login before navigating.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 账号界面1：终端用户选择菜单【账号】项时，跳转至该界面
 */

public class AccountActivity extends BaseTitleActivity {
	
	private TextView phoneAccountTv;
	private LinearLayout phoneLl;
	private LinearLayout instructionLl;//使用说明
	private TextView tvCardID;//身份证
	private LinearLayout llIDCard;
	private TextView tvBankCard;//银行卡
	private LinearLayout llBankCard;
	private TextView tvID;//身份证照片
	private LinearLayout llID;
	private ImageView imgID;
	/**
	 * Refreshed in every onResume; null when no one is logged in, which the navigation helpers
	 * check.
	 */
	private User mUser;
	
	@Override
	protected int getContentLayout() {
		return R.layout.activity_account_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		phoneAccountTv = (TextView) findView(R.id.phone_account_tv);
		phoneLl = (LinearLayout) findView(R.id.phone_ll);
		instructionLl  = (LinearLayout) findView(R.id.instruction_ll);
		
		tvCardID  = (TextView) findView(R.id.tv_account_card_id);//身份证
		llIDCard  = (LinearLayout) findView(R.id.ll_account_id_card);
		tvBankCard  = (TextView) findView(R.id.tv_account_bank_card);//银行卡
		llBankCard  = (LinearLayout) findView(R.id.ll_account_bank_card);
		tvID  = (TextView) findView(R.id.tv_ID_photo_id);//证件照片
		llID  = (LinearLayout) findView(R.id.ll_ID_photo_id);
		imgID = (ImageView) findView(R.id.img_ID_photo_id);
	}

	@Override
	protected void initData() {
		tlvTitle.show(R.string.title_account, R.drawable.back, TitleView.NONE, TitleView.NONE);
	}

	@Override
	protected void initEvent() {
		// The activity itself is the listener, so taps are routed by view id in onClick.
		phoneLl.setOnClickListener(this);
		instructionLl.setOnClickListener(this);
		
		llIDCard.setOnClickListener(this);
		llBankCard.setOnClickListener(this);
		llID.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.phone_ll:		// 点击手机号码跳转至注销界面
			toLogoutActivity();
			break;
		case R.id.ll_account_id_card://身份证
			toIDCardActivity();
			break;
		case R.id.ll_account_bank_card://银行卡
			toBankCardActivity();
			break;
		case R.id.ll_ID_photo_id://证件照片
			// In auth state 3 the photo row is shown but does nothing. With no user, the call goes
			// ahead so the helper can show the login toast.
			if (mUser == null || mUser.getAuthState() != 3) {
				toIDPhotoActivity();
			}
			break;
		case R.id.instruction_ll://使用说明
			toInstructionActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUser = UserManager.getInstance().getLoginUser();
		if (mUser != null) {
			// The account code is shown as the phone number. Null or empty clears the text instead
			// of leaving stale content.
			String phone = mUser.getCode();
			if (!StringUtils.isNullOrEmpty(phone)) {
				phoneAccountTv.setText(phone);
			}
			else {
				phoneAccountTv.setText("");
			}
			// State 1 shows only the ID-card row, 2 only the bank-card row, 3 only the photo row,
			// and 0 all three marked unbound. Any other value leaves the views as the last resume
			// left them.
			switch(mUser.getAuthState()) {
			case 1:
				// Overrides the red unbound style that state 0 may have applied to this reused
				// view.
				tvCardID.setBackgroundColor(Color.TRANSPARENT);
				tvCardID.setTextColor(Color.BLACK);
				String cardID = mUser.getCardNo();
				tvCardID.setText(StringUtils.getFormatCardID(cardID));
				
				llBankCard.setVisibility(View.GONE);
				llIDCard.setVisibility(View.VISIBLE);
				llID.setVisibility(View.GONE);
				
				break;
			case 2:
				tvBankCard.setBackgroundColor(Color.TRANSPARENT);
				tvBankCard.setTextColor(Color.BLACK);
				tvBankCard.setText(StringUtils.getFormatBankCard(mUser.getBankAccountNumber()));
				
				llBankCard.setVisibility(View.VISIBLE);
				llIDCard.setVisibility(View.GONE);
				llID.setVisibility(View.GONE);
				break;
			case 3:
				tvID.setBackgroundColor(Color.TRANSPARENT);
				tvID.setTextColor(Color.BLACK);
				tvID.setText(StringUtils.getFormatBankCard(mUser.getCardNo()));
				
				llBankCard.setVisibility(View.GONE);
				llIDCard.setVisibility(View.GONE);
				llID.setVisibility(View.VISIBLE);
				// In state 3 the photo thumbnail is hidden along with the other rows.
				imgID.setVisibility(View.GONE);
				break;
			case 0:
				tvCardID.setBackgroundResource(R.drawable.red_round_bg);
				tvCardID.setTextColor(Color.WHITE);
				tvCardID.setText(R.string.unbind);
				
				tvBankCard.setBackgroundResource(R.drawable.red_round_bg);
				tvBankCard.setTextColor(Color.WHITE);
				tvBankCard.setText(R.string.unbind);
				
				tvID.setBackgroundResource(R.drawable.red_round_bg);
				tvID.setTextColor(Color.WHITE);
				tvID.setText(R.string.unbind);
				
				// All rows are visible again, undoing any GONE left by an earlier state.
				llBankCard.setVisibility(View.VISIBLE);
				llIDCard.setVisibility(View.VISIBLE);
				llID.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 跳转至注销界面
	 */
	private void toLogoutActivity() {
		Intent intent = new Intent(mContext, LogoutActivity.class);
		startActivity(intent);
		startPendingTransition();
	}
	
	/**
	 * 跳转至使用说明界面
	 */
	private void toInstructionActivity() {
		Intent intent = new Intent(mContext, InstructionActivity.class);
		// Opens the instructions as optional reading rather than the must-read flow.
		intent.putExtra("is_must_read", false);
		startActivity(intent);
		startPendingTransition();
	}
	
	/**
	 * 跳转至绑定身份证界面
	 */
	private void toIDCardActivity() {
		// Unlike the bank-card and photo helpers, this one opens without checking for a logged-in
		// user.
		Intent intent = new Intent(mContext, BindIDCardActivity.class);
		startActivity(intent);
		startPendingTransition();
	}
	/**
	 * 跳转至绑定银行卡界面
	 */
	private void toBankCardActivity(){
		// Shows a login prompt instead of opening the binding screen when no user was loaded on
		// resume.
		if (mUser == null) {
			ToastUtil.showLong(this, "请登录账号");
		} else {
			Intent intent = new Intent(mContext, BindBankCardActivity.class);
			startActivity(intent);
			startPendingTransition();
		}
	}
	/**
	 * 跳转至绑定证件照片界面
	 */
	private void toIDPhotoActivity(){
		if (mUser == null) {
			ToastUtil.showLong(this, "请登录账号");
		} else {
			Intent intent = new Intent(mContext, BindIDPhotoActivity.class);
			startActivity(intent);
			startPendingTransition();
		}
	}
}
