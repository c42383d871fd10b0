/*
 * Splash screen. On the first launch it clears cached user data and records that the app has been
 * opened. When the network is up it starts a one-off location fix, and after two seconds it opens
 * the main screen. Whatever location has arrived by then is passed along as has_location, latitude
 * and longitude.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.cache.CacheManager;
import com.torsarel.android.ecar.engine.map.LocationAMapEngine;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.SPUtils;

/**
 * 加载界面
 *
 */

public class LoadingActivity extends BaseActivity {

    /**
     * Set only by the location callback and read once, when the delay ends.
     */
    private Location mLocation;

    @Override
    protected int getLayout() {
        return R.layout.activity_loading;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 默认是第一次登陆
        boolean isFirstInApp = SPUtils.getBoolean(mContext, "is_first_in_app", true);
        Logger.d("是否是第一次进入app:" + isFirstInApp);
        // A missing preference counts as a first launch. The flag is then set to false, so the
        // caches are cleared only once.
        if (isFirstInApp) {
            CacheManager.clearUser(null);
            CacheManager.clearAll(null);
            SPUtils.setBoolean(mContext, "is_first_in_app", false);// 表示第一次进入app已过
        }

        // Without a network no fix is requested, and the main screen receives has_location false.
        if (NetUtils.isNetworkAvailable(mContext)) {
            requestLocation();
        }

        // The delay is fixed. A fix that arrives after it is stored in mLocation but never
        // forwarded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toMainActivity();
            }
        }, 2000);
    }

    /**
     * 推送消息留给之后的界面显示，加载界面2秒后即关闭
     */
    @Override
    protected void checkNewMessage() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 首页定位，获取当前地址
     */
    private void requestLocation() {
        LocationAMapEngine.getInstance(this).getOnceCurrentLocation(new LocationAMapEngine.OnGetCurrentLocListener() {
            @Override
            public void onGetCurrentLocation(AMapLocation aMapLocation) {
                // A null result leaves mLocation null, which toMainActivity reports as no
                // location.
                if (aMapLocation != null) {
                    mLocation = new Location("");
                    mLocation.setLatitude(aMapLocation.getLatitude());
                    mLocation.setLongitude(aMapLocation.getLongitude());
                }
            }
        });

    }

    private void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (mLocation != null) {
            intent.putExtra("has_location", true);
            intent.putExtra("latitude", mLocation.getLatitude());
            intent.putExtra("longitude", mLocation.getLongitude());
        } else {
            intent.putExtra("has_location", false);
        }
        startActivity(intent);
        finishWithAnim();
        startPendingTransition();
    }

}
