/*
 * Runs the bottom panel for an ongoing ride: it shows start time, elapsed time, cost and site
 * name, plus a button that slides a menu of problem, lock and find actions up or down. Toggling
 * moves mAnimState through HIDE, SHOWING, SHOW and HIDING, advanced by show, hide and the
 * animation end callbacks, so taps during an animation are ignored. Tapping a menu item closes the
 * menu and forwards an EVNET_* id to the base listener. requestRentInfo fetches trip data through
 * CarEngine and passes results to mHandler, which updates the texts or shows a toast.
 */
package com.torsarel.android.ecar.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.RentInfo;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.CarEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.RentInfoCallback;
import com.torsarel.android.ecar.util.ConstData.ANIM_STATE;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.ScreenUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.base.BaseRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BottomCyclingGreenView extends BaseRelativeLayout {

	/**
	 * Message ids handled by mHandler; sendMsg pairs the first with a RentInfo and the second with
	 * an error string.
	 */
	private static final int MESSAGE_RENT_INFO_SUCCESS = 10101;

	private static final int MESSAGE_RENT_INFO_FAILED = 10102;

	/**
	 * Ids passed to the OnViewClickListener when the matching menu item is tapped.
	 */
	public static final int EVNET_PROBLEM = 0;

	public static final int EVNET_LOCK = 1;

	public static final int EVNET_FIND = 2;

	private RelativeLayout rlHolder;

	private RelativeLayout rlTopHolder;

	private LinearLayout llProblem;

	private LinearLayout llLock;

	private LinearLayout llFind;

	private LinearLayout llMenuHolder;

	private View vTopBg;

	private ImageView ivShow;

	private TextView tvStartTime;

	private TextView tvAddress;

	private TextView tvPassTime;

	private TextView tvCost;

	/**
	 * Starts as HIDE; only the animation end callbacks move it from SHOWING to SHOW or from HIDING
	 * to HIDE.
	 */
	private ANIM_STATE mAnimState = ANIM_STATE.HIDE;

	public BottomCyclingGreenView(Context context) {
		super(context);
	}

	public BottomCyclingGreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomCyclingGreenView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		rlHolder = findView(R.id.rl_bottom_holder);
		rlTopHolder = findView(R.id.rl_bottom_cycling_top_holder);
		llProblem = findView(R.id.ll_bottom_cycling_problem);
		llLock = findView(R.id.ll_bottom_cycling_lock);
		llFind = findView(R.id.ll_bottom_cycling_find);
		llMenuHolder = findView(R.id.ll_bottom_cycling_menu_holder);
		vTopBg = findView(R.id.v_bottom_cycling_bg);
		ivShow = findView(R.id.iv_bottom_cycling_show);
		tvStartTime = findView(R.id.tv_bottom_cycling_start_time);
		tvAddress = findView(R.id.tv_bottom_cycling_address);
		tvPassTime = findView(R.id.tv_bottom_cycling_pass_time);
		tvCost = findView(R.id.tv_bottom_cycling_pay);
	}

	@Override
	protected void initEvent() {
		ivShow.setOnClickListener(this);
		llProblem.setOnClickListener(this);
		llLock.setOnClickListener(this);
		llFind.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
	}

	/**
	 * All four info texts start empty until times, cost and address are set.
	 */
	@Override
	protected void initData() {
		tvAddress.setText("");
		tvCost.setText("");
		tvPassTime.setText("");
		tvStartTime.setText("");
	}

	@Override
	protected int getLayout() {
		return R.layout.view_bottom_cycling_green;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each menu action closes the menu first; hide acts only when the menu is fully shown.
		case R.id.ll_bottom_cycling_problem:
			hide();
			dispatchViewClickEvent(EVNET_PROBLEM);
			break;
		case R.id.ll_bottom_cycling_find:
			hide();
			dispatchViewClickEvent(EVNET_FIND);
			break;
		case R.id.ll_bottom_cycling_lock:
			hide();
			dispatchViewClickEvent(EVNET_LOCK);
			break;
		case R.id.iv_bottom_cycling_show:
			changeState();
			break;
		// A non-empty address is also shown as a short toast when tapped.
		case R.id.tv_bottom_cycling_address:
			String address = tvAddress.getText().toString();
			if (!StringUtils.isNullOrEmpty(address)) {
				ToastUtil.showShort(mContext, tvAddress.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * In SHOWING or HIDING neither branch runs, so a tap in the middle of an animation does
	 * nothing.
	 */
	private void changeState() {
		if (mAnimState == ANIM_STATE.SHOW) {
			hide();
		} else if (mAnimState == ANIM_STATE.HIDE) {
			show();
		}
	}

	private void show() {
		if (mAnimState == ANIM_STATE.HIDE) {
			mAnimState = ANIM_STATE.SHOWING;
			// The top area and backdrop are made visible before the animations start so they are
			// drawn while sliding in.
			rlTopHolder.setVisibility(View.VISIBLE);
			vTopBg.setVisibility(View.VISIBLE);
			// Slides the menu up from one full height of itself below its place to its final
			// position over 200 ms.
			TranslateAnimation trans = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			trans.setDuration(200);
			trans.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAnimState = ANIM_STATE.SHOW;
					llMenuHolder.clearAnimation();
				}
			});
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(200);
			// The toggle icon turns 45 degrees, and fillAfter keeps it turned while the menu is
			// open.
			RotateAnimation rotate = new RotateAnimation(0f, 45f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			rotate.setFillAfter(true);
			llMenuHolder.startAnimation(trans);
			vTopBg.startAnimation(alpha);
			ivShow.startAnimation(rotate);
		}
	}

	private void hide() {
		if (mAnimState == ANIM_STATE.SHOW) {
			// Reverses show: the menu slides down, the backdrop fades out and the icon turns back
			// from 45 to 0 degrees.
			mAnimState = ANIM_STATE.HIDING;
			TranslateAnimation trans = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			trans.setDuration(200);
			trans.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The views are set GONE only here, after the slide-out, so they stay visible
					// while animating; clearing ivShow drops the rotation held since show.
					mAnimState = ANIM_STATE.HIDE;
					rlTopHolder.setVisibility(View.GONE);
					vTopBg.setVisibility(View.GONE);
					llMenuHolder.clearAnimation();
					ivShow.clearAnimation();
				}
			});
			AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
			alpha.setDuration(200);
			RotateAnimation rotate = new RotateAnimation(45f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			llMenuHolder.startAnimation(trans);
			vTopBg.startAnimation(alpha);
			ivShow.startAnimation(rotate);
		}
	}

	public void changeData() {

	}
	
	/**
	 * Sizes the top area to fill the screen height left above the bottom holder and below the
	 * title and status bar, minus a 17 dp margin. For example, a 1920 px screen with status 75,
	 * measured holder 300, title 150 and 17 dp converting to 51 gives 1920 - 75 - 300 - 150 - 51 =
	 * 1344.
	 */
	public void setTitleHeight(int height) {
		int topHeight = ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getStatusHeight(mContext)
				- ScreenUtils.getMeasureHeight(rlHolder) - height 
				- ScreenUtils.convertDip2Px(mContext, 17);
		// LayoutParams here is RelativeLayout.LayoutParams, inherited through this class; the cast
		// needs rlTopHolder's params to be of that type.
		RelativeLayout.LayoutParams params = (LayoutParams) rlTopHolder.getLayoutParams();
		params.height = topHeight;
		rlTopHolder.setLayoutParams(params);
		Logger.d("bottom cycling top height:" + topHeight);
	}

	public void passTime(String time) {
		tvPassTime.setText(time);
	}

	/**
	 * Shows the current clock time as 24-hour HH:mm:ss; the overload below formats a millisecond
	 * epoch timestamp the same way.
	 */
	@SuppressLint("SimpleDateFormat")
	public void startTime() {
		tvStartTime.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
	
	@SuppressLint("SimpleDateFormat")
	public void startTime(long time) {
		tvStartTime.setText(new SimpleDateFormat("HH:mm:ss").format(new Date(time)));
	}
	
	/**
	 * The address is replaced only by a non-empty site name, so an empty name leaves the previous
	 * text in place. Cost is shown with one decimal in the default locale; for example, 5.06
	 * becomes ￥5.1.
	 */
	private void updateTripInfo(RentInfo info) {
		String siteName = info.getOutSiteName();
		if (!StringUtils.isNullOrEmpty(siteName)) {
			tvAddress.setText(siteName);
		}
		float money = info.getMoney();
		tvCost.setText("￥" + String.format("%.1f", money));
	}
	
	public void changeMoney(float money) {
		tvCost.setText("￥" + String.format("%.1f", money));
	}

	/**
	 * Cost and address are cleared first; without a logged-in user nothing else happens and both
	 * stay empty. A success with a null result is reported as a failure carrying the server
	 * message, and an empty failure message is replaced by a fixed fallback text.
	 */
	public void requestRentInfo() {
		tvCost.setText("");
		tvAddress.setText("");
		User user = UserManager.getInstance().getLoginUser();
		if (user != null) {
			// Callback results go through mHandler, so text and toast updates run on the thread
			// whose Looper the handler was bound to when this view was constructed.
			CarEngine.requestRentInfo(user.getId() + "",
					new RentInfoCallback() {
						
						@Override
						public void onSucceed(RentInfo result, String msg) {
							if (result != null) {
								sendMsg(MESSAGE_RENT_INFO_SUCCESS, result);
							} else {
								sendMsg(MESSAGE_RENT_INFO_FAILED, msg);
							}
						}
						
						@Override
						public void onFailed(int errorCode, String msg) {
							msg = StringUtils.isNullOrEmpty(msg) ? 
									"获取当前租车信息失败" : msg;
							sendMsg(MESSAGE_RENT_INFO_FAILED, msg);
						}
					});
		}
	}

	/**
	 * Applies trip data obtained elsewhere with the same rules as a fetched result.
	 */
	public void changeInfo(RentInfo info) {
		updateTripInfo(info);
	}

	/**
	 * msg.obj is cast according to the message id, so each id must be sent with the matching type:
	 * RentInfo for success and String for failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_RENT_INFO_SUCCESS:
				RentInfo info = (RentInfo) msg.obj;
				updateTripInfo(info);
				break;
			case MESSAGE_RENT_INFO_FAILED:
				String error = (String) msg.obj;
				ToastUtil.showShort(mContext, error);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * obtainMessage may reuse a pooled Message, with data carried as obj.
	 */
	private <T> void sendMsg(int what, T data) {
		mHandler.sendMessage(mHandler.obtainMessage(what, data));
	}
}
