/*
 * Builds the home screen's settings panel and turns taps on its rows, avatar and login label into
 * EVENT_* codes passed to dispatchViewClickEvent of the base layout. The host then pushes state
 * back through the change methods: avatar, display name, score, balance, trip badge and total
 * distance. The login label's tap event and changeUserInfo both read the current user from
 * UserManager at call time, so they follow whoever is logged in at that moment. initView must fill
 * the fields before initEvent and the change methods use them, and initData must create the image
 * loader before changeImage(String) runs.
 */
package com.torsarel.android.ecar.view.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.DiskBitmapCache;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.util.HttpHelper;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;

/**
 * 
 * 首页设置视图
 *
 */
public class SettingView extends BaseLinearLayout {
	/**
	 * Values accepted by changeTripState; any other value leaves the trip badge as it was.
	 */
	public static final int TRIP_STATE_NORMAL = 0; //正常状态
	public static final int TRIP_STATE_DRIVING = 1; //骑行中
	public static final int TRIP_STATE_UNLOGIN = 2; //未登录
	
	/**
	 * Codes handed to dispatchViewClickEvent. EVENT_ACCOUNT is sent both by the account row and by
	 * the login label when a user is logged in.
	 */
	public static final int EVENT_LOGIN = 101; //登录
	public static final int EVENT_TRIP = 102; //骑行
	public static final int EVENT_WALLET = 103; //钱包
	public static final int EVENT_ACCOUNT = 104; //个人信息
	public static final int EVENT_SCORE = 105; //积分
	public static final int EVENT_PROBLEM = 106; //遇到问题
	public static final int EVENT_FEEDBACK = 107; //意见反馈
	public static final int EVENT_MORE = 108; //更多
	public static final int EVENT_ICON = 109; //头像
	
	private ImageView ivIcon;
	private TextView tvLogin;
	private LinearLayout llTrip;
	private LinearLayout llWallet;
	private LinearLayout llAccount;
	private LinearLayout llScore;
	private LinearLayout llProblem;
	private LinearLayout llFeedback;
	private LinearLayout llMore;
	private TextView tvTrip;
	private TextView tvMoney;
	private TextView tvScore;
	private TextView tvTripDistance;
	
	/**
	 * Created in initData and used only by changeImage(String), which must therefore run after
	 * initData.
	 */
	private ImageLoader mImageLoader;

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public SettingView(Context context) {
		super(context);
		
	}

	public SettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected void initView() {
		// Each cast must match the widget type that view_setting declares for that id, or it
		// throws ClassCastException.
		ivIcon = (ImageView)findView(R.id.iv_setting_user_icon);
		tvLogin = (TextView)findView(R.id.tv_setting_login);
		llTrip = (LinearLayout)findView(R.id.ll_setting_trip);
		llWallet = (LinearLayout)findView(R.id.ll_setting_wallet);
		llAccount = (LinearLayout)findView(R.id.ll_setting_account);
		llScore = (LinearLayout)findView(R.id.ll_setting_score);
		llProblem = (LinearLayout)findView(R.id.ll_setting_problem);
		llFeedback = (LinearLayout)findView(R.id.ll_setting_feedback);
		llMore = (LinearLayout)findView(R.id.ll_setting_more);
		tvTrip = (TextView)findView(R.id.tv_setting_trip);
		tvMoney = (TextView)findView(R.id.tv_setting_money);
		tvScore = (TextView)findView(R.id.tv_setting_score);
		tvTripDistance = (TextView)findView(R.id.tv_setting_trip_distance);
	}

	@Override
	protected void initEvent() {
		// Every clickable child uses this view as its listener, so onClick tells them apart by
		// view id.
		ivIcon.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		llTrip.setOnClickListener(this);
		llWallet.setOnClickListener(this);
		llAccount.setOnClickListener(this);
		llScore.setOnClickListener(this);
		llProblem.setOnClickListener(this);
		llFeedback.setOnClickListener(this);
		llMore.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Blanks the badge, score and money until real data arrives. Colour 0 is fully transparent
		// ARGB, so the badge has no background yet.
		tvTrip.setText("");
		tvTrip.setBackgroundColor(0);
		tvScore.setText("");
		tvMoney.setText("");
		// Every instance shares the app's one Volley request queue, so a recreated screen starts no
		// new dispatcher threads, and the queue does not hold on to the hosting screen.
		mImageLoader = new ImageLoader(HttpHelper.getRequestQueue(),DiskBitmapCache.getInstance());
	}

	@Override
	protected int getLayout() {
		return R.layout.view_setting;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed below send no event.
		switch(v.getId()){
		case R.id.iv_setting_user_icon: //头像
			dispatchViewClickEvent(EVENT_ICON);
			break;
		case R.id.tv_setting_login: //登录
			// The login label also shows the user's name after changeName, so tapping it opens the
			// account page when a user is logged in and the login page otherwise.
			if(UserManager.getInstance().getLoginUser()!=null){//已经登录
				dispatchViewClickEvent(EVENT_ACCOUNT);
			}else{
				dispatchViewClickEvent(EVENT_LOGIN);
			}
			break;
		case R.id.ll_setting_trip: //骑行
			dispatchViewClickEvent(EVENT_TRIP);
			break;
		case R.id.ll_setting_wallet: //钱包
			dispatchViewClickEvent(EVENT_WALLET);
			break;
		case R.id.ll_setting_account: //账户
			dispatchViewClickEvent(EVENT_ACCOUNT);
			break;
		case R.id.ll_setting_score: //积分
			dispatchViewClickEvent(EVENT_SCORE);
			break;
		case R.id.ll_setting_problem: //遇到问题
			dispatchViewClickEvent(EVENT_PROBLEM);
			break;
		case R.id.ll_setting_feedback: //意见反馈
			dispatchViewClickEvent(EVENT_FEEDBACK);
			break;
		case R.id.ll_setting_more:
			dispatchViewClickEvent(EVENT_MORE);
			break;
		}
	}

	/**
	 * 更换图像
	 * @param bitmap 新的图像文件
	 */
	public void changeImage(Bitmap bitmap){
		// Shows the given bitmap as is, with no check or scaling.
		ivIcon.setImageBitmap(bitmap);
	}
	
	public void changeImage(String url){
		// A null or empty url resets the avatar to the default drawable.
		if(StringUtils.isNullOrEmpty(url)){
			ivIcon.setImageResource(R.drawable.user_icon_default);
		}else{
			String regex = "^http://.+\\.(jpg|gif|bmp|png)$";
			if(!url.matches(regex)){
				ToastUtil.showShort(mContext, R.string.head_not_image);
				return;
			}
			try{
				// The default drawable fills the avatar while the request is pending and again if
				// it fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivIcon, R.drawable.user_icon_default, R.drawable.user_icon_default);
				mImageLoader.get(url, listener);
			}catch(Exception e){
				// An exception thrown while starting the request is only logged, and the avatar
				// keeps its current image.
				Logger.d("加载图像信息:"+e.getMessage());
			}
			
		}
	}
	
	/**
	 * 更换用户名
	 * @param name 用户名 没有用户则传null
	 */
	public void changeName(String name){
		// An empty name switches the label back to the login-button look and text. Otherwise the
		// label takes a white background and shows the name.
		if(StringUtils.isNullOrEmpty(name)){
			tvLogin.setBackgroundResource(R.drawable.login_bg);
			tvLogin.setText(R.string.login);
		}else{
			tvLogin.setBackgroundResource(R.drawable.login_bg_white);
			tvLogin.setText(name);
		}
	}
	
	/**
	 * 根据登录用户刷新积分、金额和骑行信息
	 */
	public void changeUserInfo(){
		// Reads the logged-in user fresh on each call. With no user, the score, money and badge
		// are blanked and the distance text is left as it was.
		User user = UserManager.getInstance().getLoginUser();
		if(user!=null){
			//积分
			int score = user.getUserPoint();
			// A score of zero or below is shown as "0".
			if(score<=0){
				tvScore.setText("0");
			}else{
				tvScore.setText(score+"");
			}
			//金额
			if(user.getTotalMoney()>=300){
				float money = user.getTotalMoney()-300f;
				tvMoney.setText(money+"元");
			}else{
				tvMoney.setText("0元");
			}
			//骑行
			boolean state = user.isBorrowState();
			// While borrowing, the badge replaces the distance; otherwise the distance replaces
			// the badge. Visibility changes only between VISIBLE and GONE, so a view set to
			// INVISIBLE elsewhere is left untouched.
			if(state){
				if(tvTrip.getVisibility()==View.GONE) tvTrip.setVisibility(View.VISIBLE);
				if(tvTripDistance.getVisibility()==View.VISIBLE) tvTripDistance.setVisibility(View.GONE);
			}else{
				if(tvTrip.getVisibility()==View.VISIBLE) tvTrip.setVisibility(View.GONE);
				if(tvTripDistance.getVisibility()==View.GONE) tvTripDistance.setVisibility(View.VISIBLE);
				//总旅程
				Logger.d("总旅程:"+user.getMilestones());
				if(user.getMilestones()>0f){
					// Milestones are cut to a whole long before StringUtils formats them, and zero
					// or below shows "0米".
					tvTripDistance.setText(StringUtils.getTripTotalDistance((long)user.getMilestones()));
				}else{
					tvTripDistance.setText("0米");
				}
			}
		}else{
			tvScore.setText("");
			tvMoney.setText("");
			tvTrip.setBackgroundResource(R.drawable.white_round_bg);
			tvTrip.setText("");
		}
	}
	
	/**
	 * 更换骑行状态
	 * @param state 状态
	 */
	public void changeTripState(int state,String then){
		// TRIP_STATE_NORMAL and TRIP_STATE_UNLOGIN look the same: a white badge with no text. Only
		// driving shows the red badge with its label.
		switch(state){
		case TRIP_STATE_NORMAL: //正常状态
			tvTrip.setBackgroundResource(R.drawable.white_round_bg);
			tvTrip.setText("");
			break;
		case TRIP_STATE_DRIVING: //骑行中
			tvTrip.setBackgroundResource(R.drawable.red_round_bg);
			tvTrip.setText("骑行中");
			break;
		case TRIP_STATE_UNLOGIN: //未登录
			tvTrip.setBackgroundResource(R.drawable.white_round_bg);
			tvTrip.setText("");
			break;
		}
	}
	
	/**
	 * 更换积分数
	 * @param score 
	 */
	public void changeScore(String score){
		// A numeric string below zero is shown as "0". Any other string, numeric or not, is shown
		// exactly as given, so "12" shows "12" and "-3" shows "0".
		if(StringUtils.isNumberString(score)){
			float f = Float.parseFloat(score);
			if(f<0f){
				tvScore.setText("0");
				
				return;
			}
		}
		tvScore.setText(score);
	}
}
