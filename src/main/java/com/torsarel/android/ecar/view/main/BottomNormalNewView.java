/*
 * Shows the main screen's bottom panel for one site: its name, its counts and its operating state,
 * plus a button that books or cancels a car appointment and a 15-minute countdown. Network calls
 * through CarEngine and SiteEngine never touch views in their callbacks; they only post a Message
 * through sendMsg, and mHandler applies the result. The click handlers, mHandler and the
 * countdown's UI-thread runnable share mOrderState, siteData, orderSiteData, mMarkerNo, recLen,
 * timer and task. Hosts call showData to display a site and fetch fresh details, and
 * requestAppointmentInfo to restore a booking that the server still holds.
 */
package com.torsarel.android.ecar.view.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.torsarel.android.ecar.ui.SelectBindActivity;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面普通状态底部视图(新)
 */
public class BottomNormalNewView extends BaseLinearLayout {
    /**
     * Event codes handed to dispatchViewClickEvent for the host: scan tapped, countdown ticking
     * with a known order site, and appointment ended or cancelled.
     */
    public static final int EVENT_SCAN = 10000001;
    public static final int EVENT_SHOW_ORDER = 10000002;
    public static final int EVENT_HIDE_ORDER = 10000003;

    /**
     * Message codes for mHandler; each network callback outcome is mapped to exactly one of them
     * by sendMsg.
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
     * Values of mOrderState; ORDERED turns the order button into a cancel button.
     */
    private static final int UNORDERED = 0;
    private static final int ORDERED = 1;
    /**
     * Values of mRequestSiteState; onClick refuses to book while it equals REQEUST_STATE_LOADING.
     */
    private static final int REQEUST_STATE_LOADING = 0;
    private static final int REQEUST_STATE_PREPARED = 1;

    private LinearLayout countDownLl;
    private TextView countDownTv;
    private TextView tvCountDownTitle;

    /**
     * Site shown in the panel; replaced by refreshData and by the getSiteInfo success callback,
     * and read by requestOrder and requestSiteInfo for the site id.
     */
    private SiteData siteData;

    private TextView tvTitle, tvDistance, tvOperating, tvMaintenance, tvUnused, tvOrder, tvEmpty, tvLow, tvCarOrder;
    private ImageView ivOperating, ivMaintenance;
    private RelativeLayout rlCarOrder;
    private ProgressBar pbCarOrder;

    private TextView tvScan;
    /**
     * The running countdown; getTimerTask stores the new task here so cancleSuccess and the expiry
     * branch can cancel it along with the timer.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Seconds left in the appointment, 900 being 15 minutes; each tick decrements before
     * formatting, so a fresh booking first shows 14:59.
     */
    private int recLen = 900;

    private int mRequestSiteState = REQEUST_STATE_PREPARED;
    private int mOrderState = UNORDERED;
    /**
     * Marker number from orderCar or from AppointmentInfo.getElecpileNumber; inserted into the
     * countdown text on every tick.
     */
    private String mMarkerNo = "";
    private String mSiteName = "";
    //记录的订单的网点信息
    private SiteData orderSiteData;

    public BottomNormalNewView(Context context) {
        super(context);
    }

    public BottomNormalNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNormalNewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        // Both the scan label and the order area are routed here by initEvent.
        switch (v.getId()) {
            case R.id.tv_bottom_scan:
                dispatchViewClickEvent(EVENT_SCAN);
                break;

            case R.id.rl_bottom_normal_car_order:
                // When booked, the same area asks for confirmation before cancelling; otherwise it
                // starts a booking.
                if (mOrderState == ORDERED) {
                    showCancleDialog(mContext.getResources()
                            .getString(R.string.car_appointment_cancel));

                } else {
                    if (mRequestSiteState == REQEUST_STATE_LOADING) {
                        ToastUtil.showShort(mContext, "更新站点信息中，请稍后");
                        return;
                    }
                    Logger.d("车辆预约");
                    requestOrder();
                }
                break;
        }
    }

    /**
     * Builds a confirmation dialog from the common_dialog layout; confirm dismisses and then calls
     * cancleOrder, cancel only dismisses, and back or outside touches cannot close it, so the user
     * must choose.
     */
    @SuppressLint("InflateParams")
    protected void showCancleDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.common_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The custom view is set after show(), because AlertDialog installs its own content when
        // it is first shown and would otherwise replace this one.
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
                cancleOrder();
            }
        });

    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findView(R.id.tv_bottom_normal_title);
        tvDistance = (TextView) findView(R.id.tv_bottom_normal_distance);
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

        tvScan = (TextView) findView(R.id.tv_bottom_scan);
    }

    @Override
    protected void initEvent() {
        // Both clickable views share this view's onClick, which tells them apart by id.
        rlCarOrder.setOnClickListener(this);

        tvScan.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Resets labels to placeholders; the count strings are formatted with an empty argument so
        // each label appears without a number until data arrives.
        tvTitle.setText("");
        tvDistance.setText("");
        tvUnused.setText(String.format(getResources().getString(R.string.site_rent), ""));
        tvOrder.setText(String.format(getResources().getString(R.string.site_appointment), ""));
        tvEmpty.setText(String.format(getResources().getString(R.string.site_empty), ""));
        tvLow.setText(String.format(getResources().getString(R.string.site_low_power), ""));
        tvCountDownTitle.setText("");
        countDownTv.setText("");
    }

    @Override
    protected int getLayout() {
        return R.layout.view_bottom_normal_new;
    }

    private void toLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    private void toBindIDCardActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, BindIDCardActivity.class);
        mContext.startActivity(intent);
    }

    private void toSelectBindActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, SelectBindActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Swaps the spinner back to the label; the visibility check makes repeated calls harmless.
     */
    private void showOrderText() {
        if (tvCarOrder.getVisibility() == View.INVISIBLE) {
            tvCarOrder.setVisibility(View.VISIBLE);
            pbCarOrder.setVisibility(View.GONE);
        }
    }

    /**
     * The label is made INVISIBLE rather than GONE so it keeps its space while the progress bar
     * shows.
     */
    private void showOrderLoading() {
        if (tvCarOrder.getVisibility() == View.VISIBLE) {
            tvCarOrder.setVisibility(View.INVISIBLE);
            pbCarOrder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order: no logged-in user opens login, auth state 0 opens the bind-selection
     * screen, and missing site info returns silently; only then does the spinner show and the
     * request go out.
     */
    private void requestOrder() {
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            toLoginActivity();
            return;
        }
        if (user.getAuthState() == 0) {
            toSelectBindActivity();
            return;
        }
        if (siteData == null || siteData.getSiteInfo() == null) {
            return;
        }
        showOrderLoading();
        // Numeric ids become strings by appending an empty string, as the engine takes string
        // parameters.
        String memberId = user.getId() + "";
        String siteId = siteData.getSiteInfo().getId() + "";
        String token = user.getToken();
        Logger.d("车辆预约：{用户:" + user.getCode() + ",站点id:" + siteId + "}");
        CarEngine.orderCar(memberId, siteId, token, new OrderCarCallBack() {

            @Override
            public void onSucceed(String markerNo, String msg) {
                // A success callback with no marker number counts as a failure and shows the
                // server's message.
                if (markerNo == null) {
                    sendMsg(MESSAGE_ORDER_FAILED, msg);
                } else {
                    mMarkerNo = markerNo;
                    sendMsg(MESSAGE_ORDER_SUCCESS, markerNo);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // Falls back to a fixed message when the server gives none, so the toast is never
                // blank.
                String msg = StringUtils.isNullOrEmpty(errorMsg) ? "车辆预约失败" : errorMsg;
                sendMsg(MESSAGE_ORDER_FAILED, msg);
            }
        });
    }

    /**
     * Needs only the logged-in user; the cancel request carries no site id.
     */
    private void cancleOrder() {
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            toLoginActivity();
            return;
        }
        showOrderLoading();
        String memberId = user.getId() + "";
        String token = user.getToken();
        CarEngine.cancleOrder(memberId, token, new StringCallback() {

            @Override
            public void onSucceed(String result, String msg) {
                sendMsg(MESSAGE_CANCLE_SUCCESS, msg);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // The error text is passed on unchanged, without the fallback used when booking.
                sendMsg(MESSAGE_CANCLE_FAILED, errorMsg);
            }
        });
    }

    /**
     * Draws the given data at once, then fetches fresh details that redraw the panel through
     * MESSAGE_SITE_SUCCESS.
     */
    public void showData(SiteData siteData) {
        refreshData(siteData);

        requestSiteInfo();
    }

    /**
     * Stores the argument even when null, in which case the views keep their old text; a non-null
     * SiteData must carry both site info and site stats, as neither is checked.
     */
    public void refreshData(SiteData siteData) {
        this.siteData = siteData;
        if (siteData != null) {
            SiteData.SiteInfoBean siteInfo = siteData.getSiteInfo();
            SiteData.SiteStatBean siteStat = siteData.getSiteStat();
            tvTitle.setText(StringUtils.convertNull(siteInfo.getSiteName()));
            tvUnused.setText(String.format(getResources().getString(R.string.site_rent),
                    StringUtils.convertNull(siteStat.getParkNum() + "")));
            tvOrder.setText(String.format(getResources().getString(R.string.site_appointment),
                    StringUtils.convertNull(siteStat.getOrderNum() + "")));
            tvEmpty.setText(String.format(getResources().getString(R.string.site_empty),
                    StringUtils.convertNull(siteStat.getElecpileFreeNum() + "")));
            // The low-power count is always shown as 0, whatever the stats hold.
            tvLow.setText(String.format(getResources().getString(R.string.site_low_power),
                    StringUtils.convertNull("0")));
            showStationState(siteInfo.getState());
        }
    }

    /**
     * State 0 highlights the operating label and state 1 the maintenance label by swapping the two
     * drawables and text colours; any other value leaves the last look in place.
     */
    private void showStationState(int state) {
        switch (state) {
            case 0:
                ivOperating.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.operating_white));
                ivMaintenance.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.maintenance_gray));
                tvOperating.setTextColor(getResources().getColor(R.color.white));
                tvMaintenance.setTextColor(getResources().getColor(R.color.maintenance_text));
                break;

            case 1:
                ivOperating.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.maintenance_gray));
                ivMaintenance.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.operating_white));
                tvOperating.setTextColor(getResources().getColor(R.color.maintenance_text));
                tvMaintenance.setTextColor(getResources().getColor(R.color.white));
                break;

            default:
                break;
        }
    }

    /**
     * Records which site was booked, switches the button to cancel, resets recLen to 900 and
     * starts ticking after 100 ms, then once a second.
     */
    public void orderSuccess() {
        orderSiteData = siteData;
        mOrderState = ORDERED;
        tvCarOrder.setText(R.string.car_appointment_cancel);
        countDownLl.setVisibility(View.VISIBLE);
        recLen = 900;
        timer = new Timer();
        timer.schedule(getTimerTask(), 100, 1000);
    }

    /**
     * Reverts the button and hides the countdown; timer and task are cancelled only when both
     * exist, and the host is told to hide the order either way.
     */
    public void cancleSuccess() {
        mOrderState = UNORDERED;
        tvCarOrder.setText(R.string.car_appointment);
        countDownLl.setVisibility(View.GONE);
        if (timer != null && task != null) {
            timer.cancel();
            task.cancel();
        }
        dispatchViewClickEvent(EVENT_HIDE_ORDER);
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

    /**
     * Acts only when local and server state disagree. With UNORDERED and server state 0, it
     * restores the booking; with ORDERED and server state 2, it clears it; with UNORDERED and
     * server state 1, nothing happens.
     */
    private void querySuccess(AppointmentInfo info) {
        //本地预约状态与查询结果不一致时才处理(state为0表示已预约未停靠)
        if (!((mOrderState == UNORDERED && info.getState() != 0) || (mOrderState == ORDERED && info.getState() == 0))) {
            if (mOrderState == UNORDERED && info.getState() == 0) {
                //预约成功并未取消停靠，显示预约信息
                //展示预约按钮以及计时视图，且重新获取订单的网点信息用于预约成功
                requestOrderSiteInfo(info.getSiteId(), info);
            } else {
                //取消预约状态，或者直接停靠，清除预约信息
                cancleSuccess();
            }
            // Logged after either branch, not only when site info is requested.
            Logger.d("获取预约网点信息");
        }
    }

    /**
     * Clears the countdown texts and creates a fresh task; mContext must be an Activity, since
     * each tick casts it to post its work to the UI thread.
     */
    private TimerTask getTimerTask() {
        tvCountDownTitle.setText("");
        countDownTv.setText("");
        task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        // The remaining time is formatted as mm:ss with zero padding. For example,
                        // 899 gives 14 and 59, so 14:59, and 65 gives 1 and 5, so 01:05.
                        recLen--;

                        int fenzhong = recLen / 60;
                        int miaozhong = recLen - fenzhong * 60;
                        StringBuilder time = new StringBuilder();
                        if (fenzhong < 10) {
                            time.append("0").append(fenzhong).append(":");
                        } else {
                            time.append(fenzhong).append(":");
                        }
                        if (miaozhong < 10) {
                            time.append("0").append(miaozhong);
                        } else {
                            time.append(miaozhong);
                        }
                        // Countdown text is written only while an order site is known, and the
                        // host receives EVENT_SHOW_ORDER on every such tick.
                        if (orderSiteData != null) {
                            countDownTv.setText(String.format(
                                    mContext.getResources().getString(
                                            R.string.appointment_success_hint), orderSiteData
                                            .getSiteInfo().getSiteName(), mMarkerNo, time.toString()));
                            dispatchViewClickEvent(EVENT_SHOW_ORDER);
                        }
                        // After 00:00 has been shown, the next tick takes recLen to -1 and expiry
                        // runs in that same runnable: the timer and task stop, the order site is
                        // cleared, the row hides, the button returns to booking with its
                        // background, and the host hides the order.
                        if (recLen < 0) {
                            countDownTv.setText("15:00");
                            timer.cancel();
                            task.cancel();
                            orderSiteData = null;
                            countDownLl.setVisibility(View.GONE);
                            mOrderState = UNORDERED;
                            tvCarOrder.setText(R.string.car_appointment);
                            tvCarOrder.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.bottom_order_bg));
                            dispatchViewClickEvent(EVENT_HIDE_ORDER);
                        }
                    }
                });
            }
        };
        return task;
    }

    /**
     * Does nothing without a current site. When details arrive, the success callback overwrites
     * siteData, even with null, before posting the result.
     */
    private void requestSiteInfo() {
        if (siteData != null) {
            if (mRequestSiteState == REQEUST_STATE_LOADING) {
                ToastUtil.showShort(mContext, "获取站点信息中，请稍后");
                return;
            }
            String siteId = siteData.getSiteInfo().getId() + "";
            SiteEngine.getSiteInfo(siteId, new SiteDataDetailCallBack() {

                @Override
                public void onSucceed(SiteData siteData, String errMsg) {
                    // Written directly, so siteData can become null here while the panel still
                    // shows the previous site.
                    BottomNormalNewView.this.siteData = siteData;
                    if (siteData != null) {
                        sendMsg(MESSAGE_SITE_SUCCESS, siteData);
                    } else {
                        sendMsg(MESSAGE_SITE_FAILED, errMsg);
                    }
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    String msg = StringUtils.isNullOrEmpty(errorMsg) ? "获取网点信息失败" : errorMsg;
                    sendMsg(MESSAGE_SITE_FAILED, msg);
                }
            });
        }
    }

    /**
     * Restores a booking found by the appointment query: the remaining seconds are computed from
     * info's creation time, then two messages are posted in order, ORDER_SITE_INFO_SUCCESS to
     * restart the countdown and SITE_SUCCESS to redraw the panel for that site.
     */
    private void requestOrderSiteInfo(int siteId, final AppointmentInfo info) {
        SiteEngine.getSiteInfo(siteId + "", new SiteDataDetailCallBack() {

            @Override
            public void onSucceed(SiteData siteData, String errMsg) {
                if (siteData != null) {
                    long time = System.currentTimeMillis();
                    // getCreateTime is compared with currentTimeMillis, so it must be epoch
                    // milliseconds. A booking made 120,500 ms ago gives 120 s and recLen 780, so
                    // the first tick shows 12:59; after more than 900 s, recLen is negative and
                    // the first tick expires the booking.
                    recLen = 900 - (int) ((time - info.getCreateTime()) / 1000);
                    sendMsg(MESSAGE_ORDER_SITE_INFO_SUCCESS, siteData);
                    sendMsg(MESSAGE_SITE_SUCCESS, siteData);
                } else {
                    sendMsg(MESSAGE_SITE_FAILED, errMsg);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                String msg = StringUtils.isNullOrEmpty(errorMsg) ? "获取网点信息失败" : errorMsg;
                sendMsg(MESSAGE_SITE_FAILED, msg);
            }
        });
    }

    /**
     * Quietly does nothing when no user is logged in; the result goes through mHandler to
     * querySuccess.
     */
    public void requestAppointmentInfo() {
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            return;
        }
        String memberId = user.getId() + "";
        String token = user.getToken();
        CarEngine.requestAppointmentInfo(memberId, token, new AppointmentInfoCallback() {

            @Override
            public void onSucceed(AppointmentInfo info, String msg) {
                sendMsg(MESSAGE_QUERY_ORDER_SUCCESS, info);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // Failures with code 4 are dropped without a toast; any other code shows the error
                // text.
                if (code != 4) {
                    sendMsg(MESSAGE_QUERY_ORDER_FAILED, errorMsg);
                }
            }
        });
    }

    /**
     * Every network result is funnelled through this handler so that views and order state change
     * on one thread; the no-argument Handler binds to the looper of the thread that constructs the
     * view.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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

                // The site is fetched again after booking so the panel's counts reflect the new
                // appointment.
                case MESSAGE_ORDER_SUCCESS:
                    showOrderText();
                    orderSuccess();
                    requestSiteInfo();
                    break;

                case MESSAGE_CANCLE_FAILED:
                    showOrderText();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;

                // The site is fetched again after cancelling, mirroring the booking case.
                case MESSAGE_CANCLE_SUCCESS:
                    showOrderText();
                    cancleSuccess();
                    requestSiteInfo();
                    break;

                case MESSAGE_QUERY_ORDER_FAILED:
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;

                case MESSAGE_QUERY_ORDER_SUCCESS:
                    Logger.d("查询预约信息成功");
                    AppointmentInfo info = (AppointmentInfo) msg.obj;
                    // The marker number is taken before querySuccess so that a restored countdown
                    // shows it on its first tick.
                    mMarkerNo = info.getElecpileNumber();
                    querySuccess(info);
                    break;
                // Unlike orderSuccess, this path keeps the recLen computed in requestOrderSiteInfo
                // instead of resetting it to 900, and it sets both siteData and orderSiteData to
                // the booked site.
                case MESSAGE_ORDER_SITE_INFO_SUCCESS:
                    Logger.d("查询预约网点信息成功");
                    tvCarOrder.setText(R.string.car_appointment_cancel);
                    countDownLl.setVisibility(View.VISIBLE);
                    timer = new Timer();
                    timer.schedule(getTimerTask(), 100, 1000);
                    mOrderState = ORDERED;
                    siteData = (SiteData) msg.obj;
                    orderSiteData = (SiteData) msg.obj;
                    break;
                case MESSAGE_ORDER_SITE_INFO_FAILED:
                    break;
            }
        }
    };

    /**
     * Generic over the payload so any result object can travel in msg.obj; the handler casts it
     * back according to the message code.
     */
    private <T> void sendMsg(int what, T obj) {
        Message msg = mHandler.obtainMessage(what, obj);
        mHandler.sendMessage(msg);
    }
}
