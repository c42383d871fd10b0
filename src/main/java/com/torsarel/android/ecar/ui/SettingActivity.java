/*
 * Runs two settings actions, checking for an app update and clearing the cache, and shows a
 * progress bar for each while it runs. Each action has its own state field, which blocks a second
 * click until the first one finishes. The update check goes through UpdateManager, and the
 * overridden hooks afterUpdateReceiver and hasNewVersion end it and show the New badge. The cache
 * clear goes through CacheManager, whose close listener posts a message that handMsg uses to
 * finish the clear. A stored preference flag decides whether the New badge shows when the screen
 * opens.
 */
package com.torsarel.android.ecar.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.cache.CacheManager;
import com.torsarel.android.ecar.common.update.UpdateManager;
import com.torsarel.android.ecar.message.CloseListener;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 功能描述：系统设置
 */
public class SettingActivity extends BaseTitleActivity{
    private static final int STATE_LOADING = 0;
    private static final int STATE_PREPARED = 1;
    private static final int MESSAGE_HIDE_CACHE_PROGRESS = 2001;

    /**
     * Both flags start as prepared and are set to loading on click. The update flag is reset in
     * afterUpdateReceiver and the clear flag in handMsg.
     */
    private int mClearState = STATE_PREPARED; //正在清除缓存标志位
    private int mUpdateState = STATE_PREPARED; //正在更新标志位

    //检查更新
    private LinearLayout llUpdate;
    private ProgressBar pbUpdate;

    //清除缓存
    private LinearLayout llClear;
    private ProgressBar pbClear;

    private TextView tvNew; //New标志

    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        llUpdate = findView(R.id.ll_setting_update);
        llClear = findView(R.id.ll_setting_clear_cache);
        pbUpdate = findView(R.id.pb_setting_update);
        pbClear = findView(R.id.pb_setting_clear_cache);
        tvNew = findView(R.id.tv_settting_new); //New小图标
    }

    @Override
    protected void initData() {
        tlvTitle.show(R.string.title_setting,R.drawable.back,TitleView.NONE,TitleView.NONE);
        //判断是否有新版本
        boolean hasNewVersion = SPUtils.getBoolean(mContext, "has_new_version", false);
        // The badge is only ever made visible here; when the flag is false, its starting
        // visibility is left unchanged.
        if(hasNewVersion)
            tvNew.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        llUpdate.setOnClickListener(this);
        llClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_setting_update:
                //检查更新
                if (mUpdateState == STATE_LOADING)
                    ToastUtil.showShort(mContext, "请求更新信息中，请稍后");
                else {
                    mUpdateState = STATE_LOADING;
                    pbUpdate.setVisibility(View.VISIBLE);
                    // Starting a check hides the New badge and stores the show-dialog flag as true
                    // before requestVersion is called; hasNewVersion makes the badge visible
                    // again.
                    tvNew.setVisibility(View.GONE);
                    SPUtils.setBoolean(mContext, "update_is_show_dialog", true);
                    //请求更新
                    UpdateManager.getInstance(mContext).requestVersion();
                }
                break;
            case R.id.ll_setting_clear_cache:
                //清除缓存
                if (mClearState == STATE_LOADING)
                    ToastUtil.showShort(mContext, "数据清理中");
                else {
                    pbClear.setVisibility(View.VISIBLE);
                    mClearState = STATE_LOADING;
                    // The listener only posts a message. The progress bar and the clear state are
                    // reset in handMsg, not inside this callback.
                    CacheManager.clearAll(new CloseListener() {
                        @Override
                        public void onClose() {
                            sendMsg(MESSAGE_HIDE_CACHE_PROGRESS, null);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void afterUpdateReceiver() {
        //更新信息请求回调
        mUpdateState = STATE_PREPARED;
        pbUpdate.setVisibility(View.GONE);
    }

    @Override
    protected void hasNewVersion() {
        tvNew.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isUpdateListening() {
        return true;
    }

    @Override
    protected boolean isShowUpdateMessage() {
        return true;
    }

    @Override
    protected void handMsg(Message msg) {
        switch (msg.what){
            // Ends a cache clear. It hides the progress bar and returns the state to prepared, so
            // another clear is accepted. It then resets the update flags: the show-dialog flag
            // becomes true and the cancel-install flag becomes false, both in preferences and in
            // the inherited isCancelInstall field.
            case MESSAGE_HIDE_CACHE_PROGRESS:
                //成功
                pbClear.setVisibility(View.GONE);
                mClearState = STATE_PREPARED;
                //清除缓存，清空更新记录
                SPUtils.setBoolean(mContext, "update_is_show_dialog",true);
                SPUtils.setBoolean(mContext, "is_cancel_install", false);
                isCancelInstall = false;
                break;
        }
    }
}
