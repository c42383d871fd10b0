/*
 * Runs the main map screen of a rental app. It shows the user's position and nearby rental sites
 * on an AMap map, a bottom panel for the selected site and a settings drawer, and switches into a
 * riding state with a trip clock and a fare timer once a scanned rental succeeds. Engine callbacks
 * report results through sendMsg with the MESSAGE_ codes, and handMsg applies them to the views.
 * Location polling starts only after the location permission is granted; the first fix loads the
 * site list, which drives the markers and the camera bounds that onCameraChangeFinish then
 * adjusts. Trip state is shared with TripService through the trip_is_start preference and
 * trip_state broadcasts, and avatar changes run pick or capture, crop, round resize, upload and
 * user update through onActivityResult.
 */
package com.torsarel.android.ecar.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nineoldandroids.view.ViewHelper;
import com.zbar.lib.CaptureActivity;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.CarStateInfo;
import com.torsarel.android.ecar.bean.ImagePath;
import com.torsarel.android.ecar.bean.RentInfo;
import com.torsarel.android.ecar.bean.SiteData;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.cache.VerifyPhoneCacheManager;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.common.update.UpdateManager;
import com.torsarel.android.ecar.engine.CarEngine;
import com.torsarel.android.ecar.engine.ImageEngine;
import com.torsarel.android.ecar.engine.SiteEngine;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.CarStateInfoCallback;
import com.torsarel.android.ecar.engine.callback.ImageCallback;
import com.torsarel.android.ecar.engine.callback.RentInfoCallback;
import com.torsarel.android.ecar.engine.callback.SiteDataDetailCallBack;
import com.torsarel.android.ecar.engine.callback.SiteDataListCallback;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.engine.callback.UpdateUserCallback;
import com.torsarel.android.ecar.engine.callback.UserInfoCallBack;
import com.torsarel.android.ecar.engine.map.LocationAMapEngine;
import com.torsarel.android.ecar.service.TripService;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.util.AMapConverter;
import com.torsarel.android.ecar.util.AnimUtils;
import com.torsarel.android.ecar.util.BitmapUtils;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.CropUtils;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.PermissionUtils;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.ScreenUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.base.BaseRelativeLayout;
import com.torsarel.android.ecar.view.common.TitleView;
import com.torsarel.android.ecar.view.main.BottomCyclingGreenView;
import com.torsarel.android.ecar.view.main.BottomNormalNewView;
import com.torsarel.android.ecar.view.main.SettingView;
import com.torsarel.android.ecar.view.problem.ProblemPhotoModeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself in initEvent as the click, marker-click, info-window, map-touch and
 * camera-change listener, so these callbacks drive all map interaction.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter, AMap.OnMapTouchListener, AMap.OnCameraChangeListener {
    /**
     * 拍照请求码
     **/
    public static final int CUT_PICTURE = 2;
    /**
     * Request codes 1 to 4 (scan, pick or capture, crop, appointment) must stay distinct so
     * onActivityResult can route each result; CUT_PICTURE serves both the album pick and the
     * camera capture.
     */
    public static final int SHOW_PICTURE = 3;
    /**
     * 消息类型
     **/
    private static final int MESSAGE_NEAR_SITE_SUCCESS = 1001;
    /**
     * Each asynchronous callback reports with one of these codes through sendMsg and handMsg
     * switches on them, so every value must stay unique.
     */
    private static final int MESSAGE_NEAR_SITE_FAILED = 1002;
    private static final int MESSAGE_SITE_INFO_SUCCESS = 1003;
    private static final int MESSAGE_SITE_INFO_FAILED = 1004;
    private static final int MESSAGE_REQUEST_USER_SUCCESS = 1005;
    private static final int MESSAGE_REQUEST_USER_FAILED = 1006;
    private static final int MESSAGE_UPDATE_USER_SUCCESS = 1007;
    private static final int MESSAGE_UPDATE_USER_FAILED = 1008;
    private static final int MESSAGE_UPLOAD_HEAD_IMAGE_SUCCESS = 1009;
    private static final int MESSAGE_UPLOAD_HEAD_IMAGE_FAILED = 1010;
    private static final int MESSAGE_RENT_SUCCESS = 1011;
    private static final int MESSAGE_RENT_FAILED = 1012;
    private static final int MESSAGE_TRIP_TIME = 1013;
    private static final int MESSAGE_RENT_INFO_SUCCESS = 1014;
    private static final int MESSAGE_RENT_INFO_FAILED = 1015;
    private static final int MESSAGE_RENT_INFO_NOW_SUCCESS = 1016;
    private static final int MESSAGE_RENT_INFO_NOW_FAILED = 1017;
    private static final int MESSAGE_UNLOCK_SUCCESS = 1018;
    private static final int MESSAGE_UNLOCK_FAILED = 1019;
    private static final int MESSAGE_FIND_SUCCESS = 1020;
    private static final int MESSAGE_FIND_FAILED = 1021;
    /**
     * 计时与计费定时器时间
     **/
    private static final int TIME_DELAY_MONEY = 0;
    /**
     * 1000 × 60 × 30 = 1,800,000 ms, so rent info is refreshed every 30 minutes; with a delay of 0
     * the first refresh runs at once.
     */
    private static final int TIME_INTERVAL_MONEY = 1000 * 60 * 30;
    /**
     * The trip clock first ticks after one second and then once per second.
     */
    private static final int TIME_DELAY_TRIP = 1000;
    private static final int TIME_INTERVAL_TRIP = 1000;
    /**
     * 行程类型
     **/
    // 0为无行程
    private static final int TRIP_TYPE_NONE = 0;
    // 1为普通租借
    private static final int TRIP_TYPE_NORMAL = 1;
    // 2为绿色出行
    private static final int TRIP_TYPE_CYCLING = 2;
    /**
     * 设置界面宽度比例
     **/
    private static final float mSettingRatio = 0.75f;
    /**
     * 定位图标最小尺寸
     **/
    private static final int MIN_SIZE = 60;
    /**
     * 预约信息显示状态
     **/
    private static final int ORDER_SHOW = 1;
    /**
     * ORDER_SHOW and ORDER_HIDE record whether ivLoc has already been raised for the appointment
     * strip, so repeated show or hide events do not change the margin twice.
     */
    private static final int ORDER_HIDE = 0;
    /**
     * 两次点击返回键时间间隔
     **/
    private long exitTime = 0;
    /**
     * 主题布局
     **/
    private RelativeLayout rlMain;
    /**
     * 抽屉DrawerLayout
     **/
    private DrawerLayout dlDrawer;
    /**
     * 头部标题栏
     **/
    private TitleView tlvTitle;
    /**
     * 设置界面
     **/
    private SettingView svSetting;
    /**
     * 扫码标记
     **/
    private static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * 预约的请求码
     */
    public  static final int APPOINTMENT_REQUEST_CODE=4;
    /**
     * 地图控件
     **/
    private MapView mvMapView;
    /**
     * 高德地图
     **/
    private AMap amap;
    /**
     * 底部界面
     **/
    private BottomNormalNewView bnvBottom;
    /**
     * Shown in place of bnvBottom while riding; goIntoRideState swaps the two panels.
     */
    private BottomCyclingGreenView bcvCyclingBottom;
    /**
     * 拍照筛选类型界面
     **/
    private ProblemPhotoModeView pvPhotoMode;
    /**
     * 行程类型
     **/
    private int mTripType = TRIP_TYPE_NONE;
    /**
     * drawerlayout
     **/
    private DrawerLayout.DrawerListener mDrawerListener;
    /**
     * 周边站点集合
     **/
    private List<SiteData> mSiteData;
    /**
     * 当前位置
     **/
    private AMapLocation curLocation;
    /**
     * 是否首次获取站点列表
     **/
    private boolean isFirstIn = true;
    /**
     * 位置
     **/
    private ImageView ivLoc;
    /**
     * 当前位置marker
     **/
    private Marker curMarker;
    /**
     * 刷新车点图标
     **/
    private ImageView ivRefreshSite;
    /**
     * 当前选择的site图标marker
     **/
    private Marker selectMarker;
    /**
     * 底部普通view高度
     **/
    private int mNormalHeight;
    /**
     * 底部绿色view高度
     **/
    private int mCycleHeight;
    /**
     * 站点圈点marker列表
     **/
    private List<Marker> mSiteMarkers = new ArrayList<Marker>();
    /**
     * 拍照相关
     **/
    private Uri mImageUri;
    /**
     * mImageUri is the file handed to the picker or camera and mIconUri the crop output; both are
     * set before the launch and read back in onActivityResult.
     */
    private Uri mIconUri;
    /**
     * Holds the head image path from before an upload, written back into the user if the later
     * profile update fails.
     */
    private String mHeadOriginImage;
    /**
     * 预约操作状态(用于防止重复点击)
     **/
    private int mOrderState = ORDER_HIDE;
    /**
     * 用户开始和结束位置的外接
     **/
    private LatLngBounds.Builder builder;
    /**
     * builder frames the camera in showSiteList and is extended once in onCameraChangeFinish;
     * mBoundBuilder gathers the same two points plus their mirror points around the user.
     */
    private LatLngBounds.Builder mBoundBuilder;
    /**
     * 是否已预约
     **/
    private boolean isOrdered = false;
    /**
     * CarInfoReciver
     **/
    private CarInfoReceiver mCarInfoReceiver;
    /**
     * 计费Timer
     **/
    private Timer mMoneyTimer;
    /**
     * 行程旅行Timer
     **/
    private Timer mTripTimer;
    /**
     * 行程开始时间
     **/
    private long mStartTime = -1;
    /**
     * 是否需要下移中心点
     **/
    private boolean isCenter = false;
    /**
     * 是否需要调整地图边界
     **/
    private boolean isBound = false;
    /**
     * 底部高度
     **/
    private int mBottomHeight;
    /**
     * 是否断网
     **/
    private boolean isDisconnect = true;
    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views must be found before initData sizes them and before initEvent attaches listeners
        // and passes the saved state to the map.
        initView();
        initData();
        initEvent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁地图
        mvMapView.onDestroy();
        // 销毁定位引擎
        LocationAMapEngine.getInstance(this).destroy();
        // 结束旅行Timer
        if (mTripTimer != null) {
            mTripTimer.cancel();
        }
        // 结束计费Timer
        if (mMoneyTimer != null) {
            mMoneyTimer.cancel();
        }
        // 停止TripMonitor
        Intent intent = new Intent("com.torsarel.android.ecar.broadcast.trip_monitor_close");
        // The action string must match the one the trip monitor listens for.
        sendBroadcast(intent);
        // 保存认证手机号
        VerifyPhoneCacheManager.getInstance().saveVerifyPhone();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("onReusme");
        mvMapView.onResume();
        // 是否登录检查
        if (UserManager.getInstance().getLoginUser() == null) {
            // When the session is empty the cached user is restored; if the cache is empty too,
            // the logged-out branch below runs.
            UserManager.getInstance().setLoginUser(UserCache.getUser());
        }
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            // 已经登录,显示用户信息
            svSetting.changeName(user.getCode());
            Logger.d("user token:" + user.getToken());
            if (!StringUtils.isNullOrEmpty(user.getHeadImg())) {
                svSetting.changeImage(user.getHeadImg());
            }

            // 是否为借车状态检测
            if (!user.isBorrowState()) {
                // The right title button shows only for a user who is not borrowing;
                // goIntoRideState hides it during a ride.
                tlvTitle.showRight();
            }
            svSetting.changeUserInfo();
            // All three requests need the network; while offline, onNetChanged requests location
            // on reconnect if no site list has loaded yet.
            if (NetUtils.isNetworkAvailable(mContext)) {
                /** 更新用户数据 **/
                requestUserInfo(user);
                // 请求定位
                requestLocationPermission();
                // 获取预约信息
                bnvBottom.requestAppointmentInfo();
            }

        } else {
            // 没有登录
            svSetting.changeName(null);
            svSetting.changeImage("");
            svSetting.changeUserInfo();
            // 下部界面初始化位普通
            mTripType = TRIP_TYPE_NONE;
            // A logged-out user gets the no-trip state and the riding panel hidden.
            bcvCyclingBottom.setVisibility(View.GONE);
            if (NetUtils.isNetworkAvailable(mContext)) {
                // 请求定位
                requestLocationPermission();
            }
        }

        // 注册service服务广播
        mCarInfoReceiver = new CarInfoReceiver();
        // Registered on each resume and unregistered in onPause, so trip broadcasts are handled
        // only while this screen is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torsarel.android.ecar.broadcast.trip_state");
        registerReceiver(mCarInfoReceiver, filter);
        // 检查行程是否中断过
        boolean isTripLast = SPUtils.getBoolean(mContext, "trip_is_start", false);
        // trip_is_start is set when a scanned rental succeeds and cleared on the first finish
        // broadcast, so true here means a trip started without a finish being received, and
        // TripService is started again.
        if (isTripLast) {
            Intent tripService = new Intent(mContext, TripService.class);
            startService(tripService);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mvMapView.onPause();
        // The null check and reset keep unregisterReceiver from running twice for one receiver.
        if (mCarInfoReceiver != null) {
            unregisterReceiver(mCarInfoReceiver);
            mCarInfoReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs its lifecycle forwarded; this class passes on onCreate, onResume, onPause,
        // onSaveInstanceState and onDestroy.
        mvMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("调用new intent");
        // An is_pay extra resets the screen after payment: no trip, both panels hidden, site
        // markers removed, and isFirstIn set so the next location fix loads the sites again.
        boolean isPay = intent.getBooleanExtra("is_pay", false);
        if (isPay) {
            mTripType = TRIP_TYPE_NONE;
            bcvCyclingBottom.setVisibility(View.GONE);
            bnvBottom.setVisibility(View.GONE);
            if (mSiteMarkers != null && !mSiteMarkers.isEmpty()) {
                for (Marker marker : mSiteMarkers) {
                    marker.remove();
                    marker.destroy();
                }
                mSiteMarkers.clear();
            }
            isFirstIn = true;
        }
    }

    private void initView() {
        // Each cast must match the view type declared in activity_main.
        rlMain = (RelativeLayout) findView(R.id.rl_main);
        dlDrawer = (DrawerLayout) findView(R.id.dl_drawer);
        tlvTitle = (TitleView) findView(R.id.tlv_main_title);
        svSetting = (SettingView) findView(R.id.sv_setting);
        mvMapView = (MapView) findView(R.id.mv_map);
        bnvBottom = (BottomNormalNewView) findView(R.id.bnv_bottom);
        bcvCyclingBottom = (BottomCyclingGreenView) findView(R.id.bcv_bottom);
        pvPhotoMode = (ProblemPhotoModeView) findView(R.id.pv_photo_mode);

        amap = mvMapView.getMap();
        ivLoc = (ImageView) findView(R.id.iv_loc);
        ivRefreshSite = (ImageView) findView(R.id.refresh_site_img);
    }

    private void initData() {
        Logger.d("init data");
        // mContext is read by most helpers below, so it is assigned before any of them run.
        mContext = this;
        mAct = this;
        // 设置标题
        tlvTitle.show(R.string.app_name, R.drawable.my_icon, R.drawable.message, TitleView.NONE);
        // 抽屉界面大小
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // The drawer is 75% of the screen wide, e.g. 1080 px gives 810 px.
        int settingWidth = (int) (screenWidth * mSettingRatio);

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) svSetting.getLayoutParams();
        params.width = settingWidth;
        svSetting.setLayoutParams(params);
        // 底部高度计算
        mNormalHeight = ScreenUtils.getMeasureHeight(bnvBottom) - ScreenUtils.convertDip2Px(mContext, 20);
        mCycleHeight = ScreenUtils.getMeasureHeight(bcvCyclingBottom) - ScreenUtils.convertDip2Px(mContext, 20);
        int titleHeight = ScreenUtils.getMeasureHeight(tlvTitle);
        // The cycling panel is given the title bar height, measured the same way.
        bcvCyclingBottom.setTitleHeight(titleHeight);
        // 移动到默认城市(杭州)
        amap.moveCamera(CameraUpdateFactory.changeLatLng(ConstData.HANGZHOU));
        // 版本更新检查
        if (NetUtils.isNetworkAvailable(mContext)) {
            UpdateManager.getInstance(mContext).requestVersion();
        }
        // 读取认证手机号码
        VerifyPhoneCacheManager.getInstance().readVerifyPhone();
        // 位置初始化
        boolean hasLocation = getIntent().getBooleanExtra("has_location", false);
        // The extras default to -1, so a missing or negative latitude or longitude returns from
        // initData before any marker is drawn.
        if (hasLocation) {
            double lat = getIntent().getDoubleExtra("latitude", -1);
            double lng = getIntent().getDoubleExtra("longitude", -1);
            if (lat < 0 || lng < 0) {
                return;
            }
            showLocationMarker(lat, lng);
        }
        // 用于初始化底部高度
        mBottomHeight = ScreenUtils.convertDip2Px(mContext, 200);
        // 200 dp is only a default; the global layout listener replaces it with the measured
        // bottom panel height, which onCameraChangeFinish uses to shift the map.
        ViewTreeObserver vto = bnvBottom.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs a single time.
                bnvBottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mBottomHeight = ScreenUtils.getMeasureHeight(bnvBottom);
            }
        });
    }

    /**
     * 显示位置标识
     **/
    private void showLocationMarker(double lat, double lng) {
        // The first call creates the marker centered on the point (anchor 0.5, 0.5) and zooms to
        // 17; later calls only move it, keeping the current zoom.
        if (curMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();

            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.loc_all)));
            markerOption.anchor(0.5f, 0.5f);
            markerOption.position(new LatLng(lat, lng));
            curMarker = amap.addMarker(markerOption);
            amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
        } else {
            curMarker.setPosition(new LatLng(lat, lng));
        }

    }

    /**
     * 根据底部UI改变位置UI
     *
     * @param type 行程类型
     */
    private void changeLocPosition(int type) {
        // Raises the location button above the panel in view. Example: mNormalHeight 400 px at
        // density 3 with an appointment gives 400 + 165 = 565 px; with no trip the margin is 10
        // dp, 30 px.
        int marginBottom = 0;
        switch (type) {
            case TRIP_TYPE_NONE:
                marginBottom = ScreenUtils.convertDip2Px(mContext, 10);
                break;
            case TRIP_TYPE_NORMAL:
                // 是否预约
                if (isOrdered) {
                    marginBottom = mNormalHeight + ScreenUtils.convertDip2Px(mContext, 55);
                } else {
                    marginBottom = mNormalHeight;
                }
                break;
            case TRIP_TYPE_CYCLING:
                marginBottom = mCycleHeight;
                break;
            default:
                break;
        }

        // The cast assumes ivLoc sits inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivLoc.getLayoutParams();
        params.bottomMargin = marginBottom;
        ivLoc.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_site_img:
                // While riding, a refresh also reloads rent info, which updates the riding panel
                // and can end a docked trip in handMsg.
                if (mTripType == TRIP_TYPE_CYCLING) {
                    requestRentInfo();
                }
                // Starts the spin and the site request; handMsg clears the animation when the
                // request answers.
                refreshSite();
                if (bcvCyclingBottom != null) {
                    bnvBottom.requestAppointmentInfo();
                }
                break;
            case R.id.iv_loc:
                // Before the first location fix there is nothing to center on, so only a toast is
                // shown.
                if (curLocation == null) {
                    ToastUtil.showShort(mContext, "定位中，请稍后");
                    return;
                }
                changeCenter(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()));
            default:
                break;
        }
    }

    /**
     * 改变中心点
     **/
    private void changeCenter(LatLng latlng) {
        // Moves the center and keeps the zoom.
        amap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
    }

    /**
     * 开始location定位
     **/
    private void initPollingLocation() {
        Logger.d("开始定位");
        // The callback can run again on later updates; isFirstIn limits the site request to the
        // first fix, while the marker follows every fix.
        LocationAMapEngine.getInstance(this).getDynamicCurrentLocation(new LocationAMapEngine.OnGetCurrentLocListener() {

            @Override
            public void onGetCurrentLocation(AMapLocation aMapLocation) {

                curLocation = aMapLocation;
                // 要在定位成功后再执行获取站点列表操作,保证位置初始化成功
                if (isFirstIn) {
                    getSiteList();
                    isFirstIn = false;
                }
                showLocationMarker(curLocation.getLatitude(), curLocation.getLongitude());
            }
        });

    }

    /**
     * 获取周围用车点
     **/
    private void getSiteList() {
        // Nothing is requested without a location fix.
        if (curLocation != null) {
            requestNearSite(curLocation.getLatitude(), curLocation.getLongitude());
        }
    }

    /**
     * 刷新页面车点动画
     **/
    private void refreshSite() {
        // Spins around its own center, 360° every 200 ms, repeating until clearAnimation.
        RotateAnimation animation = new RotateAnimation(0.0f, +360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(200);
        animation.setFillAfter(true);
        ivRefreshSite.startAnimation(animation);
        getSiteList();
    }

    /**
     * 预约前站点信息
     **/
    private void showBeforeAppointmentData(List<SiteData> list) {
        // requestNearSite reports success only for a nonempty list, so get(0) is safe here; the
        // bottom panel shows the first site, which may differ from the one marked as selected.
        showSiteList(list);
        showBottomData(list.get(0), null);
    }

    /**
     * 显示site站点列表
     **/
    private void showSiteList(List<SiteData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // 默认选中最近的营业站点，没有营业站点时选中最近的站点
        int select = 0;
        // Selects the first site with state 0, else index 0. Example: states [1, 1, 0, 0] select
        // index 2; [1, 1] select index 0.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).getSiteInfo().getState() == 0) {
                select = i;
                break;
            }
        }
        SiteData siteData = list.get(select);
        // The selected state-0 site is switched to 3, so it takes the point_least icon now and
        // again when onMarkerClick deselects it.
        if (siteData.getSiteInfo().getState() == 0) {
            siteData.getSiteInfo().setState(3);
        }
        // Both builders start from the user's position and the selected site, whose GPS
        // coordinates are converted with AMapConverter first.
        mBoundBuilder = new LatLngBounds.Builder();
        // 构建初始页面边界
        builder = new LatLngBounds.Builder();
        mBoundBuilder.include(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()));
        builder.include(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()));
        LatLng point = AMapConverter.getLatLngFromGps(mContext, siteData.getSiteInfo().getLatitude(), siteData
                .getSiteInfo().getLongitude());
        mBoundBuilder.include(point);
        builder.include(point);
        // point2 mirrors the site's longitude across the user's: user 120.20, site 120.15 gives a
        // diff of 0.05 and point2 at 120.25, on the site's latitude.
        double lngDiff = (curLocation.getLongitude() - point.longitude);

        LatLng point2 = new LatLng(point.latitude, curLocation.getLongitude() + lngDiff);

        mBoundBuilder.include(point2);
        // point3 does the same for latitude at the user's longitude, so mBoundBuilder spans a box
        // centered on the user.
        double latDiff = (curLocation.getLatitude() - point.latitude);

        LatLng point3 = new LatLng(curLocation.getLatitude() + latDiff, curLocation.getLongitude());
        mBoundBuilder.include(point3);
        // isBound tells onCameraChangeFinish to widen the bounds for the bottom panel after this
        // move.
        isBound = true;
        // Frames the user and the selected site with 10 px padding.
        amap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

        // Markers from the previous load are destroyed before the list is rebuilt.
        if (mSiteMarkers != null && mSiteMarkers.size() > 0) {
            for (Marker marker : mSiteMarkers) {
                marker.destroy();
            }
        }
        // 删除位置标记
        mSiteMarkers.clear();
        // Filled with nulls so set(i) works at any index; marker positions then match site
        // indexes, which onMarkerClick and getInfoWindow find through indexOf.
        for (int i = 0; i < size; i++) {
            mSiteMarkers.add(null);
        }
        // 标记车圈点
        for (int i = 0; i < size; i++) {
            // The selected site is skipped here and drawn below with a larger icon.
            if (i != select) {
                SiteData.SiteInfoBean siteInfoBean = list.get(i).getSiteInfo();
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.icon(getIconByType(siteInfoBean.getState()));
                markerOption.position(AMapConverter.getLatLngFromGps(mContext, siteInfoBean.getLatitude(),
                        siteInfoBean.getLongitude()));
                // Markers get their index as title only while riding; goIntoRideState blanks
                // existing titles.
                if (mTripType == TRIP_TYPE_CYCLING) {
                    markerOption.title(i + "");
                }
                Marker marker = amap.addMarker(markerOption);
                marker.setObject(list.get(i));
                mSiteMarkers.set(i, marker);
            }
        }
        // 标记默认选中车圈点
        SiteData.SiteInfoBean siteInfoBean = siteData.getSiteInfo();
        MarkerOptions markerOption = new MarkerOptions();
        // getBitmapByType returns null for states other than 0, 1 and 3; the matrix scales the
        // icon 1.3×, e.g. 40×40 px becomes 52×52.
        Bitmap bitmap = getBitmapByType(siteInfoBean.getState());
        Matrix matrix = new Matrix();
        matrix.postScale(1.3f, 1.3f);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true));

        markerOption.icon(bitmapDescriptor);
        markerOption.position(point);
        if (mTripType == TRIP_TYPE_CYCLING) {
            markerOption.title(select + "");
        }
        Marker marker = amap.addMarker(markerOption);
        marker.setObject(siteData);
        mSiteMarkers.set(select, marker);
        // selectMarker is the marker onMarkerClick shrinks back when another site is chosen.
        selectMarker = marker;
    }

    /**
     * 显示底部信息
     **/
    private void showBottomData(SiteData siteData, Marker marker) {
        // With no trip the panel is shown, slid up from its own height, and the type becomes
        // TRIP_TYPE_NORMAL, so later calls only update it; a null marker (list load) uses
        // refreshData, a tapped one showData.
        switch (mTripType) {
            case TRIP_TYPE_NONE:
                if (marker == null) {
                    bnvBottom.refreshData(siteData);
                } else {
                    bnvBottom.showData(siteData);
                }
                bnvBottom.setVisibility(View.VISIBLE);
                mTripType = TRIP_TYPE_NORMAL;
                changeLocPosition(mTripType);
                AnimUtils.startTranslationRelativeSelfYOnce(bnvBottom, 1.0f, 0, null);
                break;
            case TRIP_TYPE_NORMAL:
                if (marker == null) {
                    bnvBottom.refreshData(siteData);
                } else {
                    bnvBottom.showData(siteData);
                }
                break;
            // 骑行状态下，则只弹出infowindow
            case TRIP_TYPE_CYCLING:
                if (marker != null) {
                    marker.showInfoWindow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取车站状态类型图标
     **/
    private BitmapDescriptor getIconByType(int type) {
        // Maps site state to an icon: 0 to point, 1 to point_fix, 3 to point_least, any other
        // state to null.
        BitmapDescriptor bitmapDescriptor = null;
        switch (type) {
            case 0:
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.point));
                break;
            case 1:
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.point_fix));
                break;
            case 3:
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.point_least));
                break;
            default:
                break;
        }
        return bitmapDescriptor;

    }

    /**
     * 获取车站type图标
     **/
    private Bitmap getBitmapByType(int type) {
        // Same mapping as getIconByType but returns the raw Bitmap so callers can scale it.
        Bitmap bitmap = null;
        switch (type) {
            case 0:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point);
                break;
            case 1:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_fix);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_least);
                break;
            default:
                break;
        }
        return bitmap;

    }

    private void initEvent(Bundle savedInstanceState) {
        // Listeners are attached once here, before user input arrives; mvMapView.onCreate receives
        // the saved state for the map.
        initDrawListener();
        // titleview监听
        tlvTitle.setOnViewClickListener(getTitleClickListener());
        // SettingView监听
        svSetting.setOnViewClickListener(getSettingClickListener());
        // 地图控件监听
        mvMapView.onCreate(savedInstanceState);
        bcvCyclingBottom.setOnViewClickListener(getCyclingClickListener());
        pvPhotoMode.setOnViewClickListener(getPhotoModeClickListener());
        amap.setOnMarkerClickListener(this);
        amap.setInfoWindowAdapter(this);
        amap.setOnMapTouchListener(this);
        amap.setOnCameraChangeListener(this);

        ivRefreshSite.setOnClickListener(this);
        ivLoc.setOnClickListener(this);
        bnvBottom.setOnViewClickListener(getNormalBottomClickListener());
        // Back while the photo chooser is visible is consumed to close it; other keys pass
        // through.
        dlDrawer.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && pvPhotoMode.getVisibility() == View.VISIBLE) {
                    hidePhotoMode();
                    consumed = true;
                }
                return consumed;
            }
        });

    }

    /**
     * 初始化抽屉
     **/
    @SuppressLint("RtlHardcoded")
    private void initDrawListener() {
        // 去掉蒙板
        dlDrawer.setScrimColor(0);
        // 禁用右侧
        dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        // The listener slides the main content beside the drawer; a scrim color of 0 keeps the map
        // visible behind it.
        dlDrawer.setDrawerListener(getDrawerListener());
        // 禁用侧拉抽屉
        dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    /**
     * Created once and cached in mDrawerListener.
     */
    private DrawerLayout.DrawerListener getDrawerListener() {
        if (mDrawerListener == null) {
            mDrawerListener = new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerStateChanged(int newState) {
                    Logger.w("dd", newState + "");
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Alpha runs from 0.6 closed to 1.0 open as 0.6 + 0.4 × slideOffset, e.g.
                    // offset 0.5 gives 0.8; each drawer view needs a "LEFT" or "RIGHT" tag because
                    // getTag() is read on every slide.
                    float scale = 1 - slideOffset;
                    if (drawerView.getTag().equals("RIGHT")) {
                        ViewHelper.setAlpha(svSetting, (0.6f + 0.4f * (1 - scale)));
                        // The right drawer pushes the content left by the drawer width times the
                        // offset.
                        ViewHelper.setTranslationX(rlMain, -svSetting.getMeasuredWidth() * slideOffset);
                        ViewHelper.setPivotX(rlMain, rlMain.getMeasuredWidth());
                        rlMain.invalidate();
                    } else if (drawerView.getTag().equals("LEFT")) {
                        ViewHelper.setAlpha(svSetting, (0.6f + 0.4f * (1 - scale)));
                        // The left drawer pushes the content right, e.g. 810 px wide at offset 0.5
                        // shifts it 405 px.
                        ViewHelper.setTranslationX(rlMain, svSetting.getMeasuredWidth() * slideOffset);
                        ViewHelper.setPivotX(rlMain, svSetting.getMeasuredWidth() * (1 - slideOffset));
                        rlMain.invalidate();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }
            };
        }

        return mDrawerListener;
    }

    /**
     * titleview listener
     **/
    private BaseLinearLayout.OnViewClickListener getTitleClickListener() {
        return new BaseLinearLayout.OnViewClickListener() {

            @Override
            @SuppressLint("RtlHardcoded")
            public void onViewClick(int type) {
                switch (type) {
                    case TitleView.EVENT_BACK:
                        // The title's back button toggles the left drawer.
                        if (dlDrawer != null && !dlDrawer.isDrawerOpen(Gravity.LEFT)) {
                            dlDrawer.openDrawer(Gravity.LEFT);
                        } else {
                            dlDrawer.closeDrawers();
                        }
                        break;
                    case TitleView.EVENT_RIGHT:
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, MessageActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 点击预约点事件
     **/
    private BaseLinearLayout.OnViewClickListener getNormalBottomClickListener() {
        return new BaseLinearLayout.OnViewClickListener() {

            @Override
            public void onViewClick(int type) {

                switch (type) {
                    // 点击扫码
                    case BottomNormalNewView.EVENT_SCAN:
                        /** 若用户未登录，则跳转到登录页面 **/
                        User user = UserManager.getInstance().getLoginUser();
                        // Scanning needs a logged-in user, and a user with auth state 0 is sent to
                        // binding first.
                        if (user == null) {
                            toLoginActivity();
                            return;
                        }
                        /** 若用户未认证，则跳转到选择绑定界面 **/
                        if (user.getAuthState() == 0) {
                            toSelectBindActivity();
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                        break;
                    // mOrderState stops a second show event from raising ivLoc again.
                    case BottomNormalNewView.EVENT_SHOW_ORDER:
                        // 防止重复点击
                        if (mOrderState == ORDER_SHOW) {
                            return;
                        }
                        // 直接显示预约消息
                        if (bnvBottom.getVisibility() == View.VISIBLE) {
                            // With the panel visible, ivLoc is raised by 55 dp at once; otherwise
                            // only isOrdered is recorded, and changeLocPosition adds the same 55
                            // dp when the panel appears.
                            RelativeLayout.LayoutParams pms = (RelativeLayout.LayoutParams) ivLoc.getLayoutParams();
                            pms.bottomMargin = mNormalHeight + ScreenUtils.convertDip2Px(mContext, 55);
                            ivLoc.setLayoutParams(pms);
                            mOrderState = ORDER_SHOW;
                        } else {
                            // 标记为已预约
                            isOrdered = true;
                        }
                        break;
                    case BottomNormalNewView.EVENT_HIDE_ORDER:
                        // 取消预约
                        isOrdered = false;
                        // isOrdered is cleared before this check, even when the margin was never
                        // raised.
                        if (mOrderState == ORDER_HIDE) {
                            return;
                        }
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivLoc.getLayoutParams();
                        params.bottomMargin = mNormalHeight;
                        ivLoc.setLayoutParams(params);
                        mOrderState = ORDER_HIDE;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * SettingView,若需要用户登录则会跳转到登入页面
     */
    private BaseLinearLayout.OnViewClickListener getSettingClickListener() {
        return new BaseLinearLayout.OnViewClickListener() {

            @Override
            public void onViewClick(int type) {
                switch (type) {
                    case SettingView.EVENT_LOGIN:
                        toLoginActivity();
                        break;
                    case SettingView.EVENT_TRIP:
                        // Trip, wallet, account, problem, feedback and avatar require a login;
                        // score and more open without one.
                        if (checkUser())
                            // 行程
                            toTripActivity();
                        else
                            toLoginActivity();
                        break;
                    case SettingView.EVENT_WALLET:
                        if (checkUser()) {
                            // 钱包
                            toWalletActivity();
                        } else {
                            toLoginActivity();
                        }
                        break;
                    case SettingView.EVENT_ACCOUNT:
                        // 账户
                        if (checkUser()) {
                            toAccountActivity();
                        } else {
                            toLoginActivity();
                        }
                        break;
                    case SettingView.EVENT_SCORE:
                        // 积分
                        toScoreActivity();
                        break;
                    case SettingView.EVENT_PROBLEM:
                        // 问题上报
                        if (checkUser()) {
                            toProblemActivity();
                        } else {
                            toLoginActivity();
                        }
                        break;
                    case SettingView.EVENT_FEEDBACK:
                        // 意见反馈
                        if (checkUser()) {
                            toFeedbackActivity();
                        } else {
                            toLoginActivity();
                        }
                        break;
                    case SettingView.EVENT_MORE:
                        // 更多信息
                        toMoreActivity();
                        break;
                    case SettingView.EVENT_ICON:
                        // 头像拍照
                        if (checkUser()) {
                            showPhotoMode();
                        } else {
                            toLoginActivity();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 去往登入界面
     **/
    private void toLoginActivity() {
        // Each to...Activity helper starts one screen and then calls startPendingTransition.
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示行程界面
     **/
    private void toTripActivity() {
        Intent intent = new Intent(this, MyTripActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示钱包界面
     **/
    private void toWalletActivity() {
        Intent intent = new Intent(mContext, WalletActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示账户界面
     **/
    private void toAccountActivity() {
        Intent intent = new Intent(mContext, AccountActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示更多界面
     **/
    private void toMoreActivity() {
        Intent intent = new Intent(mContext, MoreActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示积分界面
     */
    private void toScoreActivity() {
        Intent intent = new Intent(mContext, ScoreActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示问题上报界面
     **/
    private void toProblemActivity() {
        Intent intent = new Intent(mContext, ProblemReportActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示意见反馈界面
     **/
    private void toFeedbackActivity() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 显示缴费界面
     **/
    private void toPayActivity() {
        Intent intent = new Intent(mContext, PayActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 跳转到身份证认证界面
     **/
    private void toBindIDCardActivity() {
        Intent intent = new Intent(mContext, BindIDCardActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 跳转到绑定选择界面
     **/
    private void toSelectBindActivity() {
        Intent intent = new Intent(mContext, SelectBindActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 判断用户是否登录
     **/
    private boolean checkUser() {
        // Login here means only that UserManager holds a user; onResume restores it from
        // UserCache.
        return UserManager.getInstance().getLoginUser() != null;
    }

    /**
     * 绿色出行计费点击界面事件
     **/
    private BaseRelativeLayout.OnViewClickListener getCyclingClickListener() {
        return new BaseRelativeLayout.OnViewClickListener() {

            @Override
            public void onViewClick(int type) {
                switch (type) {
                    // The problem report opens 250 ms later through mHandler.
                    case BottomCyclingGreenView.EVNET_PROBLEM:
                        // 问题上报
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                toProblemActivity();
                            }
                        }, 250);
                        break;
                    case BottomCyclingGreenView.EVNET_LOCK:
                        // 一键解锁
                        unlockCar();
                        break;
                    case BottomCyclingGreenView.EVNET_FIND:
                        // 一键寻车
                        findCar();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Logger.d("keyCode:" + keyCode + ":" + KeyEvent.KEYCODE_BACK);
        // Back with the photo chooser open is consumed on key up to hide it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d("back");
            if (pvPhotoMode.getVisibility() == View.VISIBLE) {
                hidePhotoMode();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 拍照模式的点击监听
     **/
    private BaseRelativeLayout.OnViewClickListener getPhotoModeClickListener() {
        return new BaseRelativeLayout.OnViewClickListener() {

            @Override
            public void onViewClick(int type) {
                switch (type) {
                    // Type 0 cancels, 1 picks from the album, 2 takes a photo; the chooser is
                    // hidden first and the next step starts 250 ms later.
                    case 0:
                        // 拍照模式取消按钮 点击
                        hidePhotoMode();
                        break;
                    case 1:
                        // 选择相册 点击
                        hidePhotoMode();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toPickPicture();
                            }
                        }, 250);
                        break;
                    case 2:
                        // 点击拍照
                        hidePhotoMode();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The camera needs a runtime permission; onPermissionSuccess then
                                // calls toTakePhoto.
                                requestCameraPermission();
                            }
                        }, 250);
                        break;
                }
            }
        };
    }

    /**
     * 显示拍照模式选择界面
     **/
    private void showPhotoMode() {
        // Visibility checks stop show and hide from running twice; hide sets GONE only once its
        // animation ends.
        if (pvPhotoMode.getVisibility() == View.GONE) {
            pvPhotoMode.setVisibility(View.VISIBLE);
            pvPhotoMode.show();
        }
    }

    /**
     * 隐藏拍照模式选择界面
     **/
    private void hidePhotoMode() {
        if (pvPhotoMode.getVisibility() == View.VISIBLE) {
            pvPhotoMode.hide(new ProblemPhotoModeView.OnAnimFinishListener() {
                @Override
                public void onFinish() {
                    pvPhotoMode.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 选择照片
     **/
    private void toPickPicture() {
        // 获取路径，创建文件
        File outputImage = new File(PathManager.getUserHeadImageDir(), "default_photo_icon.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 处理相片
        mImageUri = Uri.fromFile(outputImage);
        // 选择相片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from the image store; the EXTRA_OUTPUT Uri is also what gets cropped when the
        // result intent is null.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, CUT_PICTURE);
    }

    /**
     * 拍摄照片
     **/
    private void toTakePhoto() {
        // 创建File对象，用于存储拍照后的图片
        File outputImage = new File(PathManager.getUserHeadImageDir(), "default_camera_icon.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 处理相片
        mImageUri = Uri.fromFile(outputImage);
        // The camera writes to mImageUri and its result comes back under CUT_PICTURE, the same as
        // the album.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, CUT_PICTURE);
    }

    /**
     * 扫码、拍照与裁剪后回调函数
     *
     * @param intent 传入数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 处理扫描结果
        switch (requestCode) {
            // The scanned text is read from the codedContent extra and sent as a rental request.
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (bnvBottom != null) {
                        bnvBottom.cancleSuccess();
                    }
                    // 获取扫码信息
                    Bundle bundle = intent.getExtras();

                    String resultStr = bundle.getString("codedContent");
                    onSweepSuccess(resultStr);
                }
                break;
            case CUT_PICTURE:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // 调用图片裁剪的Intent
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // With a null result intent the saved mImageUri is cropped; otherwise the returned
                // Uri is cropped with scale turned on.
                if (intent == null) {
                    // 使用拍照保存图片的Uri
                    cropIntent.setDataAndType(mImageUri, "image/*");
                } else {
                    // 根据返回的数据得到Uri对象，Uri为图片在手机上所存储的路径
                    cropIntent.setDataAndType(intent.getData(), "image/*");
                    // 是否保持比例
                    cropIntent.putExtra("scale", true);
                }

                // 存储图片的Uri路径
                File outputIcon = new File(PathManager.getUserHeadImageDir(), "default_icon.jpg");
                // The crop output goes to default_icon.jpg, recreated for each crop.
                try {
                    if (outputIcon.exists()) {
                        outputIcon.delete();
                    }
                    outputIcon.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mIconUri = Uri.fromFile(outputIcon);

                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mIconUri);

                // The crop result comes back as SHOW_PICTURE.
                startActivityForResult(cropIntent, SHOW_PICTURE);
                break;
            case SHOW_PICTURE:
                // 用户截取图片完成后的回调

                if (resultCode != RESULT_OK) {
                    return;
                }

                try {
                    // The crop file is turned into a round 70×70 dp image, e.g. 210×210 px at
                    // density 3, saved as small_head_icon; a null result stops with a toast.
                    String imagePath = CropUtils.getPath(mContext, mIconUri);
                    Logger.d("上传头像原始图像路径：" + imagePath);
                    // 生成小图像并保存
                    String destPath = PathManager.getUserHeadImageDir() + "small_head_icon";
                    final String headPath = BitmapUtils.getSpecialRoundBitmap(imagePath, destPath,
                            ScreenUtils.convertDip2Px(mContext, 70), ScreenUtils.convertDip2Px(
                                    mContext, 70), true);
                    if (headPath == null) {
                        ToastUtil.showShort(mContext, "图像生成失败");
                        return;
                    }
                    // The upload starts one second later on mHandler; any exception while building
                    // the image ends in the same failure toast.
                    Logger.d("上传头像路径:" + headPath);
                    // 延迟一秒
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestUploadHeadImage(headPath);
                        }
                    }, 1000);
                } catch (Exception e) {
                    Logger.d("头像图片获取失败:" + e.getMessage());
                    ToastUtil.showShort(mContext, "图像生成失败");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 扫码租车成功回调
     **/
    private void onSweepSuccess(String resultStr) {
        // Without a login user the scan result is dropped with no message.
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            // 发送扫码租车请求
            String userId = user.getId() + "";
            String token = user.getToken();
            CarEngine.sweepRentCar(userId, resultStr, token, new StringCallback() {

                @Override
                public void onSucceed(String result, String msg) {
                    Logger.d("租车成功返回结果:" + result);
                    sendMsg(MESSAGE_RENT_SUCCESS, result);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    String s;
                    // An empty server message is replaced by default text so the toast is not
                    // blank; the other callbacks follow the same rule.
                    if (StringUtils.isNullOrEmpty(msg)) {
                        s = "租车失败";
                    } else {
                        s = msg;
                    }
                    sendMsg(MESSAGE_RENT_FAILED, s);
                }
            });
        }
    }

    /**
     * @方法描述 进入骑行状态
     */
    private void goIntoRideState(RentInfo info) {
        // Switches to riding: panels swapped, title button hidden, drawer marked driving, type set
        // to CYCLING, marker titles cleared and the location button moved.
        bnvBottom.setVisibility(View.GONE);
        bcvCyclingBottom.setVisibility(View.VISIBLE);
        // 设置车辆信息
        if (info != null) {
            // The car number stored here is what unlockCar and findCar send.
            UserManager.getInstance().setCarNumber(info.getCarNumber());
        }
        // 隐藏顶部右侧按钮
        tlvTitle.hideRight();
        // 修改settingview状态
        svSetting.changeTripState(SettingView.TRIP_STATE_DRIVING, "");
        // 切换为骑行状态
        mTripType = TRIP_TYPE_CYCLING;
        // 清除站点标注标题
        if (mSiteMarkers != null && mSiteMarkers.size() > 0) {
            for (Marker marker : mSiteMarkers) {
                marker.setTitle("");
            }
        }
        changeLocPosition(mTripType);
        // 设置计时
        if (info == null) {
            // A fresh rental (info null) starts the clock now; a resumed one starts from the
            // rental's out time so elapsed time carries on.
            mStartTime = Calendar.getInstance().getTimeInMillis();
            bcvCyclingBottom.startTime();
        } else {
            mStartTime = info.getOutTime();
            bcvCyclingBottom.startTime(info.getOutTime());
            bcvCyclingBottom.changeInfo(info);
        }

        // 开始计时
        if (mTripTimer != null) {
            // Old timers are cancelled before new ones are made, so a second call does not leave
            // two clocks running.
            mTripTimer.cancel();
        }
        mTripTimer = new Timer();
        mTripTimer.schedule(new TripTask(), TIME_DELAY_TRIP, TIME_INTERVAL_TRIP);
        // 开始计费
        if (mMoneyTimer != null) {
            mMoneyTimer.cancel();
        }
        mMoneyTimer = new Timer();
        mMoneyTimer.schedule(new MoneyTask(), TIME_DELAY_MONEY, TIME_INTERVAL_MONEY);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.getObject();
        // The position marker only recenters the map; site markers are matched by index.
        if (marker == curMarker) {
            Logger.d("click location icon");
            changeCenter(marker.getPosition());
        } else {
            // indexOf relies on mSiteMarkers and mSiteData sharing indexes, as showSiteList builds
            // them; a missing entry ends handling but the click is still consumed.
            int index = mSiteMarkers.indexOf(marker);
            if (index == -1 || mSiteData == null || mSiteData.get(index) == null
                    || mSiteData.get(index).getSiteInfo() == null) {
                return true;
            }
            // 设置选中图标
            SiteData seletcData = (SiteData) selectMarker.getObject();
            // The previous selection gets its normal icon back, chosen by its current state.
            selectMarker.setIcon(getIconByType(seletcData.getSiteInfo().getState()));
            selectMarker = marker;
            SiteData siteData = (SiteData) marker.getObject();
            Bitmap bitmap = getBitmapByType(siteData.getSiteInfo().getState());
            Matrix matrix = new Matrix();
            // The tapped icon is enlarged 1.3×, as in showSiteList.
            matrix.postScale(1.3f, 1.3f);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            marker.setIcon(bitmapDescriptor);

            // The site's GPS coordinates are converted before the camera moves.
            changeCenter(mSiteData.get(index).getSiteInfo().getLatitude(), mSiteData.get(index).getSiteInfo()
                    .getLongitude());
            // 响应点击事件
            showBottomData(mSiteData.get(index), marker);
        }
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Any touch on the map closes every open site info window.
        if (mSiteMarkers != null && mSiteMarkers.size() > 0) {
            for (Marker marker : mSiteMarkers) {
                marker.hideInfoWindow();
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View getInfoContents(Marker marker) {
        return LayoutInflater.from(this).inflate(R.layout.window_site_info_layout, null);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getInfoWindow(Marker marker) {
        // 添加附属控件，当点击点时弹出窗口
        View view = LayoutInflater.from(this).inflate(R.layout.window_site_info_layout, null);

        TextView siteNameTv = (TextView) view.findViewById(R.id.site_name);
        TextView unusedTv = (TextView) view.findViewById(R.id.tv_bottom_normal_unused);
        TextView orderTv = (TextView) view.findViewById(R.id.tv_bottom_normal_order);
        TextView emptyTv = (TextView) view.findViewById(R.id.tv_bottom_normal_empty);
        // 设置数据
        int index = 0;
        // index stays 0 when there are no markers; otherwise the marker's position in mSiteMarkers
        // selects the same entry in mSiteData.
        if (mSiteMarkers != null && mSiteMarkers.size() > 0) {
            index = mSiteMarkers.indexOf(marker);
        }

        if (mSiteData != null && mSiteData.size() > 0) {
            SiteData siteData = mSiteData.get(index);
            siteNameTv.setText(siteData.getSiteInfo().getSiteName());
            // Each count is joined with "" before being formatted into its string resource.
            unusedTv.setText(String.format(getResources().getString(R.string.site_rent), StringUtils
                    .convertNull(siteData.getSiteStat().getParkNum() + "")));
            orderTv.setText(String.format(getResources().getString(R.string.site_appointment), StringUtils
                    .convertNull(siteData.getSiteStat().getOrderNum() + "")));
            emptyTv.setText(String.format(getResources().getString(R.string.site_empty), StringUtils
                    .convertNull(siteData.getSiteStat().getElecpileFreeNum() + "")));
        }
        return view;
    }

    /**
     * 改变中心地图位置
     */
    private void changeCenter(double lat, double lon) {
        // Raw site coordinates are converted here, while changeCenter(LatLng) takes points already
        // in map coordinates.
        LatLng latlng = AMapConverter.getLatLngFromGps(mContext, lat, lon);
        amap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Logger.d("底部高度:" + mBottomHeight);
        // After the bounds move from showSiteList, a point below the center is added so the frame
        // clears the bottom panel. Example: mBottomHeight 600 px on a 1920 px screen puts it 1200
        // + 960 = 2160 px below the center; the camera then refits with 20 px padding.
        if (isBound) {
            LatLng center = cameraPosition.target;
            Point point = amap.getProjection().toScreenLocation(center);
            point.y += mBottomHeight * 2 + ScreenUtils.getScreenHeight(mContext) / 2;
            LatLng top = amap.getProjection().fromScreenLocation(point);
            // Setting isCenter here makes the next block run in this same call, using the original
            // cameraPosition.
            isCenter = true;
            isBound = false;
            builder.include(top);
            amap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));

            Logger.d("缩放底部范围");
        }

        if (isCenter) {
            LatLng center = cameraPosition.target;
            Point point = amap.getProjection().toScreenLocation(center);
            // Moves the center down by half the panel height, e.g. 300 px for a 600 px panel, so
            // the content shows above the panel.
            point.y += mBottomHeight / 2;
            LatLng newCenter = amap.getProjection().fromScreenLocation(point);
            isCenter = false;
            amap.moveCamera(CameraUpdateFactory.changeLatLng(newCenter));
            Logger.d("下移中心点");
        }
        if (curMarker != null) {
            // From zoom 14 the position icon is sized by the getScalePerPixel value: at 10 per
            // pixel, 60 × 10 = 600 < 2000, so size is 1 + 200 = 201 px and a 300 px bitmap scales
            // by 0.67, while a bitmap narrower than size keeps its own size. At 40, 60 × 40 ≥ 2000
            // keeps size at 60. Below 14, loc_dot is drawn at 1.5×.
            if (cameraPosition.zoom >= 14) {
                float meters = amap.getScalePerPixel();
                int size = MIN_SIZE;
                if (MIN_SIZE * meters < 2000) {
                    size = 1 + (int) (2000 / meters);
                }
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loc_all);
                Matrix matrix = new Matrix();
                if ((size * 1.0f / bitmap.getWidth()) > 1.0f) {
                    matrix.postScale(1.0f, 1.0f);
                } else {
                    matrix.postScale((size * 1.0f / bitmap.getWidth()), (size * 1.0f / bitmap.getHeight()));
                }
                curMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true)));

            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loc_dot);
                Matrix matrix = new Matrix();
                matrix.postScale(1.5f, 1.5f);
                curMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true)));
            }

        }

    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo(User user) {
        // On success the returned user replaces the session and the cache.
        UserEngine.requestUser(user.getId() + "", user.getToken(), new UserInfoCallBack() {

            @Override
            public void onSucceed(User result, String msg) {
                if (result == null) {
                    sendMsg(MESSAGE_REQUEST_USER_FAILED, msg);
                } else {
                    // 保存token值
                    String token = SPUtils.getString(mContext, "token", null);
                    String backToken = result.getToken();
                    // A reply without a token keeps the token saved in preferences under "token".
                    if (!StringUtils.isNullOrEmpty(token) && StringUtils.isNullOrEmpty(backToken)) {
                        result.setToken(token);
                    }
                    UserManager.getInstance().setLoginUser(result);
                    sendMsg(MESSAGE_REQUEST_USER_SUCCESS, result);
                    // 保存用户信息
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
     * 请求获取附近绿色点
     **/
    private void requestNearSite(double lat, double lon) {
        SiteEngine.getNearSite(lat, lon, new SiteDataListCallback() {

            @Override
            public void onFailed(int errorCode, String msg) {
                String s;
                if (StringUtils.isNullOrEmpty(msg)) {
                    s = "获取租车点列表失败";
                } else {
                    s = msg;
                }
                sendMsg(MESSAGE_NEAR_SITE_FAILED, s);
            }

            @Override
            public void onSucceed(List<SiteData> result, String msg) {
                // mSiteData is replaced only by a nonempty list; an empty list is reported as a
                // failure, so the previous sites stay.
                if (result != null && result.size() > 0) {
                    mSiteData = result;
                    sendMsg(MESSAGE_NEAR_SITE_SUCCESS, result);
                } else {
                    sendMsg(MESSAGE_NEAR_SITE_FAILED, msg);
                }
            }
        });
    }

    /**
     * 请求站点信息
     */
    private void requestSiteInfo(int id) {
        // On success the site details refresh the bottom panel only while it is visible.
        SiteEngine.getSiteInfo(id + "", new SiteDataDetailCallBack() {

            @Override
            public void onSucceed(SiteData result, String msg) {
                if (result == null) {
                    sendMsg(MESSAGE_SITE_INFO_FAILED, msg);
                } else {
                    sendMsg(MESSAGE_SITE_INFO_SUCCESS, result);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                String s;
                if (StringUtils.isNullOrEmpty(msg)) {
                    s = "获取网点信息失败";
                } else {
                    s = msg;
                }
                sendMsg(MESSAGE_SITE_INFO_FAILED, s);
            }
        });
    }

    /**
     * 上传头像请求
     **/
    private void requestUploadHeadImage(String headPath) {
        ToastUtil.showShort(mContext, "上传图像中，请稍后");
        // On success the new path is set on the user at once, and the old path is kept in
        // mHeadOriginImage for rollback.
        ImageEngine.uploadImageByOKHttp("1", headPath, new ImageCallback() {

            @Override
            public void onSucceed(ImagePath result, String msg) {
                User user = UserManager.getInstance().getLoginUser();
                if (user == null) {
                    sendMsg(MESSAGE_UPLOAD_HEAD_IMAGE_FAILED, "用户未登陆");
                } else {
                    // 保存原始头像路径
                    mHeadOriginImage = user.getHeadImg();
                    if (result == null || StringUtils.isNullOrEmpty(result.getImagePath())) {
                        sendMsg(MESSAGE_UPLOAD_HEAD_IMAGE_FAILED, "服务器错误");
                    } else {
                        // 更改头像
                        user.setHeadImg(result.getImagePath());
                        sendMsg(MESSAGE_UPLOAD_HEAD_IMAGE_SUCCESS, result.getImagePath());
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                String s;
                if (StringUtils.isNullOrEmpty(msg)) {
                    s = "上传头像失败";
                } else {
                    s = msg;
                }
                sendMsg(MESSAGE_UPLOAD_HEAD_IMAGE_FAILED, s);
            }
        });
    }

    /**
     * 请求更改用户头像
     **/
    private void requestUpdateUser(final User user) {
        // Success caches the updated user; failure restores the head image from mHeadOriginImage,
        // and handMsg redraws the avatar.
        UserEngine.updateUser(user, new UpdateUserCallback() {

            @Override
            public void onSucceed(String result, String msg) {
                sendMsg(MESSAGE_UPDATE_USER_SUCCESS, result);
                // 更改缓存用户信息
                UserCache.saveUser(user);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                String s = null;
                if (StringUtils.isNullOrEmpty(msg)) {
                    s = "更新用户头像失败";
                } else {
                    s = msg;
                }
                // 还原头像
                user.setHeadImg(mHeadOriginImage);
                sendMsg(MESSAGE_UPDATE_USER_FAILED, s);
            }
        });
    }

    /**
     * 请求用车详细信息
     */
    private void requestRentInfo() {
        // Called from MoneyTask on the timer thread and from refresh; nothing is sent without a
        // login.
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            String userId = user.getId() + "";
            CarEngine.requestRentInfo(userId, new RentInfoCallback() {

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
                    String s;
                    if (StringUtils.isNullOrEmpty(msg)) {
                        s = "获取租车信息失败";
                    } else {
                        s = msg;
                    }
                    sendMsg(MESSAGE_RENT_INFO_FAILED, s);
                }
            });
        }
    }

    /**
     * 借车状态进入APP获得当前行程信息
     **/
    private void requestUserRentInfo() {
        // The drawer is marked driving before the rent info returns; success then enters the
        // riding state with that info.
        svSetting.changeTripState(SettingView.TRIP_STATE_DRIVING, null);
        // 请求当前行程信息
        CarEngine.requestRentInfo(UserManager.getInstance().getLoginUser().getId() + "", new RentInfoCallback() {

            @Override
            public void onSucceed(RentInfo result, String msg) {
                if (result != null) {
                    sendMsg(MESSAGE_RENT_INFO_NOW_SUCCESS, result);
                } else {
                    sendMsg(MESSAGE_RENT_INFO_NOW_FAILED, msg);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                String s;
                if (StringUtils.isNullOrEmpty(msg)) {
                    s = "获取当前租车信息失败";
                } else {
                    s = msg;
                }
                sendMsg(MESSAGE_RENT_INFO_NOW_FAILED, s);
            }
        });
    }

    /**
     * 用车中一键解锁
     */
    private void unlockCar() {
        // The car number comes from goIntoRideState; without one only a toast is shown, and with
        // one a toast is shown before the command is sent.
        String token = UserManager.getInstance().getLoginUser().getToken();
        String carNumber = UserManager.getInstance().getCarNumber();
        if (StringUtils.isNullOrEmpty(carNumber)) {
            ToastUtil.showShort(mContext, R.string.fetch_car_number);
            return;
        }
        ToastUtil.showShort(mContext, R.string.order_send);
        CarEngine.unlockCar(carNumber, token, new CarStateInfoCallback() {

            @Override
            public void onSucceed(CarStateInfo result, String msg) {
                sendMsg(MESSAGE_UNLOCK_SUCCESS, msg);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                sendMsg(MESSAGE_UNLOCK_FAILED, msg);
            }
        });

    }

    /**
     * 用车中一键寻车
     */
    private void findCar() {
        // Same flow as unlockCar, sending the find command.
        String token = UserManager.getInstance().getLoginUser().getToken();
        String carNumber = UserManager.getInstance().getCarNumber();
        if (StringUtils.isNullOrEmpty(carNumber)) {
            ToastUtil.showShort(mContext, R.string.fetch_car_number);
            return;
        }
        ToastUtil.showShort(mContext, R.string.order_send);
        CarEngine.findCar(carNumber, token, new CarStateInfoCallback() {

            @Override
            public void onSucceed(CarStateInfo result, String msg) {
                sendMsg(MESSAGE_FIND_SUCCESS, msg);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                sendMsg(MESSAGE_FIND_FAILED, msg);
            }
        });
    }

    @Override
    protected void handMsg(Message msg) {
        switch (msg.what) {
            // Each MESSAGE_ code sent by the callbacks above is handled in this switch.
            case MESSAGE_NEAR_SITE_SUCCESS:
                @SuppressWarnings("unchecked")
                List<SiteData> data = (List<SiteData>) msg.obj;
                // The refresh spin stops before the list is drawn.
                ivRefreshSite.clearAnimation();
                // 显示基础界面
                showBeforeAppointmentData(data);
                break;
            case MESSAGE_NEAR_SITE_FAILED:
                // 获取网点失败
                ToastUtil.showShort(mContext, (String) msg.obj);
                ivRefreshSite.clearAnimation();
                break;
            case MESSAGE_SITE_INFO_SUCCESS:
                SiteData siteData = (SiteData) msg.obj;
                if (bnvBottom.getVisibility() == View.VISIBLE) {
                    bnvBottom.refreshData(siteData);
                }
                break;
            case MESSAGE_SITE_INFO_FAILED:
                // 获取站点信息失败
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_REQUEST_USER_SUCCESS:
                svSetting.changeUserInfo();
                User user = (User) msg.obj;
                svSetting.changeImage(user.getHeadImg());
                // For a borrowing user the current rental is fetched, which then enters the riding
                // state.
                if (user.isBorrowState()) {
                    requestUserRentInfo();
                }
                break;
            case MESSAGE_REQUEST_USER_FAILED:
                // 获取用户信息失败，下次onResume时再请求
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;

            case MESSAGE_UPLOAD_HEAD_IMAGE_SUCCESS:
                svSetting.changeImage((String) msg.obj);
                // After the upload the updated user is sent to the server; a failure restores the
                // avatar.
                requestUpdateUser(UserManager.getInstance().getLoginUser());
                break;
            case MESSAGE_UPLOAD_HEAD_IMAGE_FAILED:
                // 显示上传失败错误
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_UPDATE_USER_SUCCESS:
                // 显示头像更新成功
                ToastUtil.showShort(mContext, "更新用户头像成功");
                break;
            case MESSAGE_UPDATE_USER_FAILED:
                // 更新用户头像失败，恢复头像显示
                User u = UserManager.getInstance().getLoginUser();
                if (u != null && !StringUtils.isNullOrEmpty(u.getHeadImg())) {
                    svSetting.changeImage(u.getHeadImg());
                } else {
                    svSetting.changeImage("");
                }
                break;
            // Riding starts with no info, then rent info is fetched; the preference flag lets
            // onResume restart TripService later.
            case MESSAGE_RENT_SUCCESS:
                // 切换行程状态
                goIntoRideState(null);
                requestRentInfo();
                SPUtils.setBoolean(mContext, "trip_is_start", true);
                // 开启后台服务
                Intent tripService = new Intent(mContext, TripService.class);
                startService(tripService);
                break;
            case MESSAGE_RENT_FAILED:
                // 显示错误信息
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_TRIP_TIME:
                String time = (String) msg.obj;
                // Shows the time string that TripTask formats.
                bcvCyclingBottom.passTime(time);
                break;
            case MESSAGE_RENT_INFO_SUCCESS:
                // While riding, rent info with isCarInElecpile true ends the trip: TripService
                // stops and a finish broadcast goes out, which CarInfoReceiver turns into the
                // payment screen.
                RentInfo rentInfo = (RentInfo) msg.obj;
                // 槽车自动取消行程
                if (mTripType == TRIP_TYPE_CYCLING && rentInfo.isCarInElecpile()) {
                    // 结束行程
                    Intent myTripService = new Intent(mContext, TripService.class);
                    stopService(myTripService);
                    Intent finshBroadcast = new Intent("com.torsarel.android.ecar.broadcast.trip_state");
                    finshBroadcast.putExtra("trip_type", ConstData.TRIP_TYPE_FINISH);
                    sendBroadcast(finshBroadcast);
                }
                // The riding panel receives the new info in every case.
                bcvCyclingBottom.changeInfo((RentInfo) msg.obj);
                break;
            case MESSAGE_RENT_INFO_FAILED:
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_RENT_INFO_NOW_SUCCESS:
                goIntoRideState((RentInfo) msg.obj);
                break;
            case MESSAGE_RENT_INFO_NOW_FAILED:
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_UNLOCK_SUCCESS:
                Logger.d("一键解锁返回信息：" + msg.obj);
                ToastUtil.showShort(mContext, "一键解锁成功");
                break;
            case MESSAGE_UNLOCK_FAILED:
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_FIND_SUCCESS:
                Logger.d("一键寻车返回信息：" + msg.obj);
                ToastUtil.showShort(mContext, "一键寻车成功");
                break;
            case MESSAGE_FIND_FAILED:
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * 请求定位权限
     **/
    private void requestLocationPermission() {
        // The result arrives in onPermissionSuccess or onPermissionFailed with this code.
        checkSelfMultiPermission(ConstData.PERMISSON_CODE_LOCATION, PermissionUtils
                .getLocationPermissions());
    }

    /**
     * 检查拍照权限
     **/
    private void requestCameraPermission() {
        checkSelfMultiPermission(ConstData.PERMISSON_CODE_CAMERA, PermissionUtils
                .getCameraPermissions());
    }

    @Override
    protected void onPermissionSuccess(int code) {
        switch (code) {
            case ConstData.PERMISSON_CODE_LOCATION:
                try {
                    // A granted location permission starts polling; an exception is only logged
                    // and polling is not retried here.
                    initPollingLocation();
                } catch (Exception e) {
                    Logger.d("定位错误：" + e.getMessage());
                }
                break;
            case ConstData.PERMISSON_CODE_CAMERA:
                toTakePhoto();
            default:
                break;
        }
    }

    @Override
    protected void onPermissionFailed(int code) {
        switch (code) {
            case ConstData.PERMISSON_CODE_LOCATION:
                // A denial shows a dialog whose confirm opens the permission settings.
                locationFailedDialog();
                break;
            case ConstData.PERMISSON_CODE_CAMERA:
                cameraFailedDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 定位权限授权失败
     **/
    private void locationFailedDialog() {
        showCommonDialog("需要定位权限获取附件网点信息", "取消", "去设置", new OnDialogClicked() {

            @Override
            public void onConfirm() {
                toPermissionSettings();
            }

            @Override
            public void onCancel() {
                ToastUtil.showShort(mContext, "无定位权限，无法获取网点信息");
            }
        });
    }

    /**
     * 照相机权限授权失败
     **/
    private void cameraFailedDialog() {
        showCommonDialog("拍照需要照相机权限", "取消", "去设置", new OnDialogClicked() {

            @Override
            public void onConfirm() {
                toPermissionSettings();
            }

            @Override
            public void onCancel() {
                ToastUtil.showShort(mContext, "无照相机权限，无法启动照相机");
            }
        });
    }

    @Override
    protected void onNetChanged(int type) {
        switch (type) {
            // isDisconnect starts true, so the first connect event counts as a reconnect.
            case NET_DISCONNECT:
                // 网络断开
                isDisconnect = true;
                break;
            case NET_CONNECT:
                if (isDisconnect) {
                    // Location is requested again only while no site list has loaded (isFirstIn).
                    if (isFirstIn) {
                        requestLocationPermission();
                    }
                }
                isDisconnect = false;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit: presses at 0 and 1500 ms finish the screen; at
            // 0 and 2500 ms the second only shows the toast again. Back is always consumed here.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) then ends the whole process.
                System.exit(0);
            }
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * 指令接收器
     */
    private class CarInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing trip_type reads as -1 and matches no case.
            int type = intent.getIntExtra("trip_type", -1);
            switch (type) {
                case ConstData.TRIP_TYPE_FINISH:
                    // 结束行程，每次行程只结算一次
                    if (SPUtils.getBoolean(mContext, "trip_is_start", false)) {
                        // trip_is_start is cleared before payment opens, so repeated finish
                        // broadcasts open it only once.
                        SPUtils.setBoolean(mContext, "trip_is_start", false);
                        toPayActivity();
                    }
                    break;
                case ConstData.TRIP_TYPE_UPDATE:
                    // 推送计费
                    float money = intent.getFloatExtra("trip_cost", 0);
                    // trip_cost reads as 0 when absent.
                    bcvCyclingBottom.changeMoney(money);
                    break;
            }
        }

    }

    /**
     * 计费定时任务
     */
    private class MoneyTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread; requestRentInfo only starts a request, and its result
            // reaches the views through handMsg.
            requestRentInfo();
        }
    }

    /**
     * 骑行时间计时任务
     */
    private class TripTask extends TimerTask {

        @Override
        public void run() {
            // 记录当前时间毫秒数
            long time = Calendar.getInstance().getTimeInMillis();
            // 取得秒数
            int seconds = (int) (time - mStartTime) / 1000;
            // Seconds since mStartTime, e.g. 95,400 ms gives 95; formatted by StringUtils.getTime
            // and posted, since the Timer thread must not touch views.
            sendMsg(MESSAGE_TRIP_TIME, StringUtils.getTime(seconds));
        }
    }

}
