/*
 * Implements a bottom panel that shows one charging site's details and lets the logged-in user
 * reserve or cancel a car there, with a 15-minute countdown while a reservation is held. Callers
 * pass a site through refreshData and call setTitleHeight so the slide animations know how far to
 * travel. Taps on the arrow or vertical drags open and close the detail area; each opening
 * refreshes the site and, until a first answer arrives, asks the server for an existing
 * reservation. Network callbacks never touch views directly: they post codes through sendMsg to
 * mHandler, which updates siteData, orderSiteData, mOrderState and recLen and starts or stops the
 * Timer that drives the countdown.
 */
package com.torsarel.android.ecar.view.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.AppointmentInfo;
import com.torsarel.android.ecar.bean.SiteData;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.CarEngine;
import com.torsarel.android.ecar.engine.SiteEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.AppointmentInfoCallback;
import com.torsarel.android.ecar.engine.callback.OrderCarCallBack;
import com.torsarel.android.ecar.engine.callback.SiteDataDetailCallBack;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.ui.BindIDCardActivity;
import com.torsarel.android.ecar.ui.LoginActivity;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.ScreenUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: BottomNormalGreenView
 * @Description: 底部站点信息view（普通状态）
 */
public class BottomNormalGreenView extends BaseLinearLayout {

    /**
     * Minimum vertical travel, in the pixel units of MotionEvent.getY, before a move counts as a
     * drag that opens or closes the panel instead of a tap.
     */
    private static final int DISTANCE_Y_MOVE = 50;

    //底部站点信息holder
    private LinearLayout llHolder;
    //站点状态图片
    private ImageView ivOperating;
    /**
     * Highlighted together with ivOperating by showStationState: one pair is drawn white and the
     * other gray.
     */
    private ImageView ivMaintenance;
    //站点状态文字
    private TextView tvOperating;
    private TextView tvMaintenance;

    /**
     * Detail area that show makes visible and hide sets to GONE; setTitleHeight sizes its height
     * to mAnimDistance.
     */
    private LinearLayout llDetailHolder;
    private TextView tvTitle;
    private TextView tvDistance;
    private ImageView ivUp;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvUnused;
    private TextView tvOrder;
    private TextView tvEmpty;
    private TextView tvLow;
    private TextView tvCarOrder;
    private RelativeLayout rlCarOrder;
    private ProgressBar pbCarOrder;
    private LinearLayout countDownLl;
    private TextView countDownTv;
    private TextView tvCountDownTitle;
    /**
     * Y position of the last ACTION_DOWN, compared with each ACTION_MOVE to measure drag direction
     * and distance.
     */
    private float touchDownY;
    //站点对象
    private SiteData siteData;
    //点击预约按钮时，站点对象
    private SiteData orderSiteData;
    //当前动画状态
    private ConstData.ANIM_STATE mAnimState = ConstData.ANIM_STATE.HIDE;
    //动画的位移
    private int mAnimDistance = -1;
    //动画的偏移系数
    private float mAnimRatio = -1;
    //判断状态，false为点击状态，true代表滑动状态
    private boolean mScrolling;
    //定时器
    private Timer timer;
    /**
     * Kept so the countdown can be stopped by cancelling both timer and task when the reservation
     * ends or is cancelled.
     */
    private TimerTask task;
    //预约计时
    private int recLen = 900;
    /**
     * 请求站点数据状态:0代表正在加载数据，1为数据已更新完毕
     * 用来判断是否有请求数据在加载中，若在更新中，不进行重新获取站点数据。
     */
    private int mRequestSiteState = REQEUST_STATE_PREPARED;
    //请求站点数据状态值
    private static final int REQEUST_STATE_LOADING = 0;
    /**
     * requestSiteInfo sets LOADING before calling SiteEngine, and both of its callbacks put it
     * back to PREPARED, so at most one site request is in flight; onClick also refuses to reserve
     * while it is LOADING.
     */
    private static final int REQEUST_STATE_PREPARED = 1;
    /**
     * 预约状态:0代表未预约，1为预约中
     */
    private int mOrderState = UNORDERED;
    //无预约
    private static final int UNORDERED = 0;
    //预约中
    private static final int ORDERED = 1;
    //第一次打开
    private boolean isFirstOpen = true;
    //预约订单的桩编号
    private String mMarkerNo = "";
    /**
     * Working values for the countdown text: recLen counts seconds left, 900 being 15 minutes, and
     * mMarkerNo is filled either from the reservation reply or from the queried appointment.
     */
    private String mSiteName = "";

    /**点击付款事件*/
    public static final int EVENT_PAY = 0;

    /**
     * What codes used to carry network results to mHandler; failures carry a String message as
     * obj, successes carry the result object that handleMessage casts back.
     */
    private static final int MESSAGE_SITE_SUCCESS = 10001;
    private static final int MESSAGE_SITE_FAILED = 10002;
    private static final int MESSAGE_ORDER_FAILED = 10003;
    private static final int MESSAGE_ORDER_SUCCESS = 10004;
    private static final int MESSAGE_CANCLE_FAILED = 10005;
    private static final int MESSAGE_CANCLE_SUCCESS = 10006;
    private static final int MESSAGE_QUERY_ORDER_FAILED = 10007;
    private static final int MESSAGE_QUERY_ORDER_SUCCESS = 10008;
    private static final int MESSAGE_ORDER_SITE_INFO_SUCCESS = 10009;
    private static final int MESSAGE_ORDER_SITE_INFO_FAILED = 10010;

    /**
     * Constructors only forward to BaseLinearLayout; views, listeners and placeholder texts are
     * set up in initView, initEvent and initData.
     */
    public BottomNormalGreenView(Context context) {
        super(context);
    }

    public BottomNormalGreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNormalGreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        llHolder = (LinearLayout) findView(R.id.ll_bottom_holder);
        llDetailHolder = (LinearLayout) findView(R.id.ll_bottom_normal_detail_holder);
        tvTitle = (TextView) findView(R.id.tv_bottom_normal_title);
        tvDistance = (TextView) findView(R.id.tv_bottom_normal_distance);
        ivUp = (ImageView) findView(R.id.iv_bottom_normal_up);
        tvPhone = (TextView) findView(R.id.tv_bottom_normal_phone);
        tvAddress = (TextView) findView(R.id.tv_bottom_normal_address);
        ivOperating = (ImageView) findView(R.id.iv_bottom_normal_operating_state);
        tvOperating = (TextView) findView(R.id.tv_bottom_normal_operating_text);
        ivMaintenance = (ImageView) findView(R.id.iv_bottom_normal_maintenance_state);
        tvMaintenance = (TextView) findView(R.id.tv_bottom_normal_maintenance_text);
        tvUnused = (TextView) findView(R.id.tv_bottom_normal_unused);
        tvOrder = (TextView) findView(R.id.tv_bottom_normal_order);
        tvEmpty = (TextView) findView(R.id.tv_bottom_normal_empty);
        tvLow = (TextView) findView(R.id.tv_bottom_normal_low);
        tvCarOrder = (TextView) findView(R.id.tv_bottom_normal_car_order);
        countDownLl = (LinearLayout) findViewById(R.id.count_down_ll);
        countDownTv = (TextView) findViewById(R.id.count_down_tv);
        rlCarOrder = (RelativeLayout) findView(R.id.rl_bottom_normal_car_order);
        pbCarOrder = (ProgressBar) findView(R.id.pb_bottom_normal_car_order);
        tvCountDownTitle = (TextView) findView(R.id.tv_count_down_title);
    }

    @Override
    protected void initEvent() {
        // Only these four views route clicks into onClick; the count texts and title are display
        // only.
        ivUp.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        rlCarOrder.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvPhone.setText("");
        tvAddress.setText("");
        // Each count line is a resource template filled with an empty value here and with the real
        // number in refreshData.
        tvUnused.setText(String.format(getResources().getString(R.string.site_rent), ""));
        tvOrder.setText(String.format(getResources().getString(R.string.site_appointment), ""));
        tvEmpty.setText(String.format(getResources().getString(R.string.site_empty), ""));
        tvLow.setText(String.format(getResources().getString(R.string.site_low_power), ""));
        tvCountDownTitle.setText("");
        countDownTv.setText("");
    }

    /**
     * Swaps the progress bar back for the button text; the visibility check makes repeat calls
     * harmless, and it runs for both success and failure so the button never stays in its loading
     * state after a reply.
     */
    private void showOrderText() {
        if (tvCarOrder.getVisibility() == View.INVISIBLE) {
            tvCarOrder.setVisibility(View.VISIBLE);
            pbCarOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the button text with INVISIBLE rather than GONE so the button keeps its size while the
     * progress bar shows.
     */
    private void showOrderLoading() {
        if (tvCarOrder.getVisibility() == View.VISIBLE) {
            tvCarOrder.setVisibility(View.INVISIBLE);
            pbCarOrder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示站点状态：0运营，1运维
     *
     * @param type
     */
    private void showStationState(int type) {
        // Type 0 draws the operating pair white and the maintenance pair gray, type 1 does the
        // reverse; any other value leaves both pairs as they were.
        switch (type) {
            case 0:
                ivOperating.setBackgroundDrawable(getResources().getDrawable(R.drawable.operating_white));
                tvOperating.setTextColor(getResources().getColor(R.color.white));
                ivMaintenance.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance_gray));
                tvMaintenance.setTextColor(getResources().getColor(R.color.maintenance_text));
                break;
            case 1:
                ivOperating.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance_gray));
                tvOperating.setTextColor(getResources().getColor(R.color.maintenance_text));
                ivMaintenance.setBackgroundDrawable(getResources().getDrawable(R.drawable.operating_white));
                tvMaintenance.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that owns mHandler, so every view change caused by a network
            // reply happens here and not in the callback.
            switch (msg.what) {
                case MESSAGE_SITE_SUCCESS:
                    refreshData((SiteData) msg.obj);
                    break;
                case MESSAGE_SITE_FAILED:
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_ORDER_FAILED:
                    showOrderText();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                // orderSuccess snapshots the current site as the reserved one before
                // requestSiteInfo may replace siteData, then the refresh updates the free and
                // reserved counts.
                case MESSAGE_ORDER_SUCCESS:
                    showOrderText();
                    orderSuccess();
                    requestSiteInfo();
                    break;
                case MESSAGE_CANCLE_FAILED:
                    // A failed cancel still ends first-open querying, so reopening the panel will
                    // not ask for the reservation again.
                    isFirstOpen = false;
                    showOrderText();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_CANCLE_SUCCESS:
                    showOrderText();
                    cancleSuccess();
                    requestSiteInfo();
                    break;
                case MESSAGE_QUERY_ORDER_FAILED:
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_QUERY_ORDER_SUCCESS:
                    // The pile number is stored before querySuccess so the countdown text built by
                    // the timer can include it.
                    isFirstOpen = false;
                    AppointmentInfo info = (AppointmentInfo) msg.obj;
                    mMarkerNo = info.getElecpileNumber();
                    querySuccess(info);
                    break;
                case MESSAGE_ORDER_SITE_INFO_SUCCESS:
                    // Unlike orderSuccess this does not reset recLen: requestOrderSiteInfo has
                    // already set it to the seconds left since the order's creation time, and it
                    // sends this message before MESSAGE_SITE_SUCCESS so orderSiteData is set
                    // before the views are redrawn.
                    tvCarOrder.setText(R.string.car_appointment_cancel);
                    countDownLl.setVisibility(View.VISIBLE);
                    timer = new Timer();
                    timer.schedule(getTimerTask(), 100, 1000);
                    mOrderState = ORDERED;
                    siteData = (SiteData) msg.obj;
                    orderSiteData = (SiteData) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @Description: 根据传递进来的站点信息refresh数据
     */
    public void refreshData(SiteData siteData) {
        // The field is replaced even when null, but the views are only rewritten for a non-null
        // site, so a null call keeps the old texts on screen.
        this.siteData = siteData;
        if (siteData != null) {
            SiteData.SiteInfoBean siteInfoBean = siteData.getSiteInfo();
            SiteData.SiteStatBean siteStatBean = siteData.getSiteStat();
            tvTitle.setText(StringUtils.convertNull(siteInfoBean.getSiteName()));
            tvPhone.setText(StringUtils.convertNull(siteInfoBean.getContactWay()));
            tvAddress.setText(StringUtils.convertNull(siteInfoBean.getAddress()));
            tvUnused.setText(String.format(getResources().getString(R.string.site_rent), StringUtils.convertNull(siteStatBean.getParkNum() + "")));
            tvOrder.setText(String.format(getResources().getString(R.string.site_appointment), StringUtils.convertNull(siteStatBean.getOrderNum() + "")));
            tvEmpty.setText(String.format(getResources().getString(R.string.site_empty), StringUtils.convertNull(siteStatBean.getElecpileFreeNum() + "")));
            // The low-power count is always shown as 0; no value from SiteStatBean is read for it.
            tvLow.setText(String.format(getResources().getString(R.string.site_low_power), StringUtils.convertNull("0")));
            int state = siteInfoBean.getState();
            showStationState(state);
        }
    }

    public void orderSuccess() {
        // orderSiteData keeps the site the reservation was made at, so the countdown text keeps
        // its name even if siteData later points to another site.
        orderSiteData = siteData;
        mOrderState = ORDERED;
        tvCarOrder.setText(R.string.car_appointment_cancel);
        countDownLl.setVisibility(View.VISIBLE);
        // A fresh reservation always starts at 900 seconds; the first tick, 100 ms later, shows
        // 14:59 and later ticks follow every 1000 ms.
        recLen = 900;
        timer = new Timer();
        timer.schedule(getTimerTask(), 100, 1000);
    }

    /**
     * Returns the button to its reserve state and stops the countdown by cancelling both the Timer
     * and its current task.
     */
    private void cancleSuccess() {
        mOrderState = UNORDERED;
        tvCarOrder.setText(R.string.car_appointment);
        countDownLl.setVisibility(View.GONE);
        timer.cancel();
        task.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The countdown's Timer thread posts to the Activity, so it stops with the screen. A new
        // screen restores the countdown from the appointment query.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void querySuccess(AppointmentInfo appointmentInfo) {
        isFirstOpen = false;
        // Only state 0 is acted on; any other appointment state leaves the panel as it is. The
        // 900000 ms limit is the same 15 minutes as the 900-second countdown, so an order created
        // 20 minutes ago (1200000 ms) only triggers a site refresh.
        int state = appointmentInfo.getState();
        if (state == 0) {
            long curTime = System.currentTimeMillis();
            if (curTime - appointmentInfo.getCreateTime() > 900000) {
                //预约订单超出15分钟，获取站点信息
                requestSiteInfo();
            } else {
                //有预约订单，获取站点信息，刷新站点数据，开始倒计时
                //通过订单信息里面的siteId来获取站点信息
                requestOrderSiteInfo(appointmentInfo.getSiteId(), appointmentInfo);
            }
        }
    }

    private TimerTask getTimerTask() {
        // Clears the countdown texts and replaces task, so the field always refers to the task of
        // the Timer started most recently.
        tvCountDownTitle.setText("");
        countDownTv.setText("");
        task = new TimerTask() {
            // Runs on the Timer's own thread; the body is posted with runOnUiThread, which
            // requires mContext to be an Activity, so recLen and the views are only changed on the
            // UI thread.
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    // UI thread
                    @Override
                    public void run() {
                        // recLen is decremented before formatting: starting from 65 the tick shows
                        // 64, minute 1 and second 4, formatted as 01:04.
                        recLen--;
                        int minute = recLen / 60;
                        int second = recLen - minute * 60;
                        StringBuilder sb = new StringBuilder();
                        if (minute < 10) {
                            sb.append("0").append(minute).append(":");
                        } else {
                            sb.append(minute).append(":");
                        }

                        if (second < 10) {
                            sb.append("0").append(second);
                        } else {
                            sb.append(second);
                        }

                        // The countdown text needs the reserved site's name, so nothing is written
                        // when no reserved site is set.
                        if (orderSiteData != null) {
                            countDownTv.setText(String.format(mContext.getResources().getString(R.string.appointment_success_hint),
                                orderSiteData.getSiteInfo().getSiteName(), mMarkerNo, sb.toString()));
                        }
                        // The 0 second tick shows 00:00; the next tick takes recLen to -1, and
                        // this branch replaces the text, stops the timer and returns the button
                        // and state to unreserved.
                        if (recLen < 0) {
                            countDownTv.setText("15:00");
                            timer.cancel();
                            task.cancel();
                            orderSiteData = null;
                            countDownLl.setVisibility(View.GONE);
                            mOrderState = UNORDERED;
                            tvCarOrder.setText(R.string.car_appointment);
                            tvCarOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_order_bg));
                        }
                    }
                });
            }
        };
        return task;
    }

    @Override
    protected int getLayout() {
        return R.layout.view_bottom_normal_green;
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the four views registered in initEvent.
        switch (view.getId()) {
            case R.id.iv_bottom_normal_up:
                changeState();
                break;
            case R.id.tv_bottom_normal_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; NEW_TASK is set
                // because getContext is not checked to be an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvPhone.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            case R.id.tv_bottom_normal_address:
                String address = tvAddress.getText().toString();
                // An empty address shows no toast; otherwise the full address is shown, which
                // helps when the text view cuts it off.
                if (!StringUtils.isNullOrEmpty(address)) {
                    ToastUtil.showShort(mContext, tvAddress.getText().toString());
                }
                break;
            case R.id.rl_bottom_normal_car_order:
                // While a reservation is held the same button cancels it after a confirmation;
                // otherwise it reserves, but not while a site refresh is running, so the order
                // uses settled siteData.
                if (mOrderState == ORDERED) {
                    //取消预约
                    showCancleDialog(mContext.getResources().getString(R.string.car_appointment_cancel));
                } else {
                    //先判断当前是否有请求站点数据，如果有，则不发送请求
                    if (mRequestSiteState == REQEUST_STATE_LOADING) {
                        ToastUtil.showShort(mContext, "更新站点信息中，请稍后");
                    } else {
                        //预约
                        Logger.d("车辆预约");
                        requestOrder();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 改变显示或者隐藏底部站点信息
     */
    private void changeState() {
        // SHOWING and HIDING match neither branch, so taps during the 200 ms animation are
        // ignored.
        if (mAnimState == ConstData.ANIM_STATE.HIDE) {
            show();
            showOpenInfo();
        } else if (mAnimState == ConstData.ANIM_STATE.SHOW) {
            hide();
        }
    }

    private void show() {
        // Works only from HIDE, so a second call during the animation does nothing.
        if (mAnimState == ConstData.ANIM_STATE.HIDE) {
            mAnimState = ConstData.ANIM_STATE.SHOWING;
            // The detail area is made visible before the slide so it is part of llHolder as it
            // moves in.
            llDetailHolder.setVisibility(VISIBLE);
            // Slides llHolder from mAnimRatio of its own height below its place up to its place,
            // while the arrow turns 0 to 90 degrees; fillAfter keeps the arrow turned after the
            // animation ends.
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, mAnimRatio,
                    Animation.RELATIVE_TO_SELF, 0);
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
                    // SHOW is set only when the slide ends, which lets hide run and changeState
                    // toggle again.
                    mAnimState = ConstData.ANIM_STATE.SHOW;
                    llHolder.clearAnimation();
                }
            });
            RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(200);
            rotate.setFillAfter(true);
            llHolder.startAnimation(trans);
            ivUp.startAnimation(rotate);
        }
    }

    /**
     * 展开后请求预约信息和站点信息。
     */
    private void showOpenInfo() {
        // The reservation query runs until isFirstOpen is cleared by a reply, by error code 4 or
        // by a swipe close; the site refresh runs on every opening.
        if (isFirstOpen) {
            requestAppointmentInfo();
        }
        requestSiteInfo();
    }

    private void hide() {
        // Reverse of show: llHolder slides down by mAnimRatio of its height and the arrow turns
        // back from 90 to 0 degrees.
        if (mAnimState == ConstData.ANIM_STATE.SHOW) {
            mAnimState = ConstData.ANIM_STATE.HIDING;
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, mAnimRatio);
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
                    mAnimState = ConstData.ANIM_STATE.HIDE;
                    // The detail area is hidden only when the slide ends so it stays visible while
                    // moving; clearing the arrow's animation returns it to its unrotated drawable.
                    llDetailHolder.setVisibility(View.GONE);
                    llHolder.clearAnimation();
                    ivUp.clearAnimation();
                }
            });
            RotateAnimation rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(200);
            rotate.setFillAfter(true);
            llHolder.startAnimation(trans);
            ivUp.startAnimation(rotate);

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN makes this view receive the following move and up events
        // of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves under DISTANCE_Y_MOVE count as a tap. An upward drag while hidden or a
                // downward drag while shown marks a scroll; a drag the other way clears it.
                if (Math.abs(touchDownY - event.getY()) < DISTANCE_Y_MOVE) {
                    mScrolling = false;
                    return super.onTouchEvent(event);
                }
                if (mAnimState == ConstData.ANIM_STATE.HIDE && touchDownY > event.getY()) {
                    mScrolling = true;
                    return super.onTouchEvent(event);
                }
                if (mAnimState == ConstData.ANIM_STATE.SHOW && touchDownY < event.getY()) {
                    mScrolling = true;
                    return super.onTouchEvent(event);
                }
                mScrolling = false;
                break;
            case MotionEvent.ACTION_UP:
                // The open or close is decided when the finger lifts, from the direction judged
                // during the moves; a swipe close also ends first-open reservation queries.
                if (mAnimState == ConstData.ANIM_STATE.HIDE && mScrolling) {
                    show();
                    showOpenInfo();
                } else if (mAnimState == ConstData.ANIM_STATE.SHOW && mScrolling) {
                    hide();
                    isFirstOpen = false;
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setTitleHeight(int height) {
        // The detail height is what is left of the screen after the status bar, the header
        // llHolder, the caller's title bar and 1 dp. With 1920 px screen, 60 px status, 200 px
        // header, 150 px title and 3 px for 1 dp it is 1507 px.
        mAnimDistance = ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getStatusHeight(mContext)
                - ScreenUtils.getMeasureHeight(llHolder) - height - ScreenUtils.convertDip2Px(mContext, 1);
        // Fraction of the opened panel taken by the detail area: 1507 / (1507 + 200) is about
        // 0.883, so a translate of that fraction of llHolder's height moves it by about
        // mAnimDistance when llHolder is that tall. Until this runs, show and hide use the initial
        // value -1.
        mAnimRatio = mAnimDistance * 1.0f / (mAnimDistance + ScreenUtils.getMeasureHeight(llHolder));
        LayoutParams params = (LayoutParams) llDetailHolder.getLayoutParams();
        params.height = mAnimDistance;
        llDetailHolder.setLayoutParams(params);
    }

    /**
     * 请求预约信息
     */
    private void requestAppointmentInfo() {
        // Nothing is asked without a logged-in user; the reply goes through sendMsg so
        // querySuccess runs in handleMessage.
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            String userId = user.getId() + "";
            String token = user.getToken();
            CarEngine.requestAppointmentInfo(userId, token, new AppointmentInfoCallback() {
                @Override
                public void onSucceed(AppointmentInfo result, String msg) {
                    //成功，返回信息，刷新订单数据
                    sendMsg(MESSAGE_QUERY_ORDER_SUCCESS, result);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    // Code 4 only ends first-open querying and shows nothing; every other code is
                    // shown as a toast.
                    if (errorCode == 4) {
                        //当前无预约信息，isFirstOpen置为false
                        isFirstOpen = false;
                    }
                    if (errorCode != 4) {
                        sendMsg(MESSAGE_QUERY_ORDER_FAILED, msg);
                    }
                }
            });
        }
    }

    /**
     * 请求站点信息
     */
    private void requestSiteInfo() {
        // Needs a site already set, since the request uses its id; without one the call does
        // nothing.
        if (siteData != null) {
            //先判断当前是否有请求站点数据，如果有，则不发送请求
            if (mRequestSiteState == REQEUST_STATE_LOADING) {
                ToastUtil.showShort(mContext, "获取站点信息中，请稍后");
            } else {
                String siteId = siteData.getSiteInfo().getId() + "";
                mRequestSiteState = REQEUST_STATE_LOADING;
                SiteEngine.getSiteInfo(siteId, new SiteDataDetailCallBack() {
                    @Override
                    public void onSucceed(SiteData siteData, String msg) {
                        mRequestSiteState = REQEUST_STATE_PREPARED;
                        // The field is replaced before the null check, so a null reply clears
                        // siteData and later refreshes and reservations do nothing until
                        // refreshData sets a site again.
                        BottomNormalGreenView.this.siteData = siteData;
                        if (siteData != null) {
                            sendMsg(MESSAGE_SITE_SUCCESS, siteData);
                        } else {
                            sendMsg(MESSAGE_SITE_FAILED, msg);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        mRequestSiteState = REQEUST_STATE_PREPARED;
                        msg = StringUtils.isNullOrEmpty(msg) ? "获取网点信息失败" : msg;
                        sendMsg(MESSAGE_SITE_FAILED, msg);
                    }
                });
            }
        }
    }

    private void requestOrderSiteInfo(int siteId, AppointmentInfo appointmentInfo) {
        // Fetches the site named by an existing reservation rather than the one on screen, so the
        // panel switches to the reserved site.
        SiteEngine.getSiteInfo(siteId + "", new SiteDataDetailCallBack() {
            @Override
            public void onSucceed(SiteData siteData, String msg) {
                if (siteData != null) {
                    long curTime = System.currentTimeMillis();
                    // Seconds left are 900 minus the seconds since the order was created: an order
                    // created 120 seconds ago gives 780, and the first tick shows 12:59. recLen is
                    // set before the messages are sent so the timer started in handleMessage
                    // counts from this value.
                    recLen = 900 - (int) ((curTime - appointmentInfo.getCreateTime()) / 1000);
                    // The two messages are handled in the order sent: first the reserved site and
                    // the countdown are set, then the site details are redrawn.
                    sendMsg(MESSAGE_ORDER_SITE_INFO_SUCCESS, siteData);
                    sendMsg(MESSAGE_SITE_SUCCESS, siteData);
                } else {
                    sendMsg(MESSAGE_SITE_FAILED, msg);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                msg = StringUtils.isNullOrEmpty(msg) ? "获取网点信息失败" : msg;
                sendMsg(MESSAGE_SITE_FAILED, msg);
            }
        });
    }

    /**
     * 请求预约车辆接口
     */
    private void requestOrder() {
        User user = UserManager.getInstance().getLoginUser();
        // Without a login the user is sent to LoginActivity; an auth state of 0 sends them to bind
        // an ID card; only then, and only with site info present, is the order sent.
        if (user == null) {
            toLoginActivity();
        } else {
            Integer authState = user.getAuthState();
            if (authState == 0) {
                toBindIDCardActivity();
            } else if (siteData != null
                && siteData.getSiteInfo() != null) {
                // The loading indicator is shown only once the request is actually sent;
                // handleMessage restores the button text for both outcomes.
                showOrderLoading();
                String userId = user.getId() + "";
                String siteId = siteData.getSiteInfo().getId() + "";
                String token = user.getToken();
                Logger.d("车辆预约：{用户:" + user.getCode() + ",站点id:" + siteId + "}");
                CarEngine.orderCar(userId, siteId, token, new OrderCarCallBack() {
                    @Override
                    public void onSucceed(String result, String msg) {
                        // A success with a null result is treated as a failure; a non-null result
                        // is the pile number shown in the countdown text.
                        if (result == null) {
                            sendMsg(MESSAGE_ORDER_FAILED, msg);
                        } else {
                            mMarkerNo = result;
                            sendMsg(MESSAGE_ORDER_SUCCESS, result);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        // An empty server message is replaced with a default failure text so the
                        // toast is never blank.
                        msg = StringUtils.isNullOrEmpty(msg) ? "车辆预约失败" : msg;
                        sendMsg(MESSAGE_ORDER_FAILED, msg);
                    }
                });
            }
        }
    }

    /**
     * 请求取消预约接口
     */
    private void cancleOrder() {
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            toLoginActivity();
        } else {
            // Shows the loading indicator until MESSAGE_CANCLE_SUCCESS or MESSAGE_CANCLE_FAILED
            // restores the button text.
            showOrderLoading();
            String userId = user.getId() + "";
            String token = user.getToken();
            CarEngine.cancleOrder(userId, token, new StringCallback() {
                @Override
                public void onSucceed(String result, String msg) {
                    //成功，返回信息
                    sendMsg(MESSAGE_CANCLE_SUCCESS, msg);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    //失败，返回失败信息
                    sendMsg(MESSAGE_CANCLE_FAILED, msg);
                }
            });
        }
    }

    private void toLoginActivity() {
        // Both helpers start activities from mContext without extra flags, while the phone dial in
        // onClick adds NEW_TASK.
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    private void toBindIDCardActivity() {
        Intent intent = new Intent(mContext, BindIDCardActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 预约确认取消对话框
     */
    protected void showCancleDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        // setContentView is called after show because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier; with back and outside taps disabled
        // the dialog closes only through its two buttons.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvCancel.setText("取消");
        tvConfirm.setText("确认");
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the cancel request is sent, so only the button's
                // progress bar shows while it runs.
                cancleOrder();
            }
        });
    }

    /**
     * @Description: 发送消息至主线程的Handler
     */
    private <T> void sendMsg(int what, T data) {
        // obtainMessage takes a pooled Message with what and obj set; the type of data must match
        // the cast handleMessage uses for that code.
        mHandler.sendMessage(mHandler.obtainMessage(what, data));
    }
}
