/*
 * Base for title-bar screens that also hold an AMap map view, with the same title, content holder
 * and loading overlay as the other base screens. init binds the views, takes the AMap from the map
 * view, inflates the subclass layout and calls mvMapView.onCreate. It then wires title clicks and
 * runs initView, initData and initEvent. onResume, onPause, onSaveInstanceState and onDestroy are
 * forwarded to the map view, so subclasses get map lifecycle handling as long as they call super
 * in their own overrides.
 */
package com.torsarel.android.ecar.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.common.TitleView;

public abstract class BaseMapActivity extends BaseActivity implements View.OnClickListener {
    protected TitleView tlvTitle;
    protected MapView mvMapView;
    protected AMap mAMap;
    protected LinearLayout llContentHolder;
    protected FrameLayout flContentHolder;
    protected LinearLayout llLoading;
    protected TextView tvLoading;
    protected FrameLayout flFullHolder;

    @Override
    protected int getLayout() {
        return R.layout.activity_base_title;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tlvTitle = findView(R.id.tlv_title);
        llContentHolder = findView(R.id.ll_content_holder);
        flContentHolder = findView(R.id.fl_content_holder);
        llLoading = findView(R.id.ll_loading);
        tvLoading = findView(R.id.tv_loading);
        flFullHolder = findView(R.id.fl_full_holder);
        mvMapView = findView(R.id.mv_map);
        // mAMap gives subclasses direct access to the map object from their init hooks.
        mAMap = mvMapView.getMap();

        LayoutInflater.from(mContext).inflate(getContentLayout(), llContentHolder, true);

        flFullHolder.removeAllViews();
        flContentHolder.removeAllViews();

        // The map view gets onCreate with the saved state before the subclass hooks run, so
        // initView and later steps see a created map. The same bundle is filled by
        // onSaveInstanceState below.
        mvMapView.onCreate(savedInstanceState);

        tlvTitle.setOnViewClickListener(getTitleViewClickListener());

        initView(savedInstanceState);

        initData();

        initEvent();
    }

    /**
     * @return layout inflated into the content holder
     */
    protected abstract int getContentLayout();

    /**
     * init data
     */
    protected abstract void initData();

    /**
     * init view
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * init event
     */
    protected abstract void initEvent();

    protected BaseLinearLayout.OnViewClickListener getTitleViewClickListener() {
        return new BaseLinearLayout.OnViewClickListener() {

            @Override
            public void onViewClick(int viewId) {
                // A back press finishes the screen unless onTitleLeftClick returns true. The right
                // button calls onTitleRightClick, and other ids do nothing.
                switch (viewId) {
                    case TitleView.EVENT_BACK:
                        if (!onTitleLeftClick())
                            finish();
                        break;
                    case TitleView.EVENT_RIGHT:
                        onTitleRightClick();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * title right click
     */
    protected void onTitleRightClick() {

    }

    /**
     * title left click
     *
     * @return if consume
     */
    protected boolean onTitleLeftClick() {
        return false;
    }

    /**
     * Each lifecycle override calls super first and then the matching map view method, which keeps
     * the map in step with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mvMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mvMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mvMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view write its own state into outState, which comes back to
        // mvMapView.onCreate through init when the activity is recreated.
        mvMapView.onSaveInstanceState(outState);
    }

    /**
     * Shows the overlay without text. Like the other loading methods, it only changes a view that
     * is GONE or VISIBLE, never one that is INVISIBLE.
     */
    protected void showLoading() {
        if (llLoading.getVisibility() == View.GONE)
            llLoading.setVisibility(View.VISIBLE);
        if (tvLoading.getVisibility() == View.VISIBLE)
            tvLoading.setVisibility(View.GONE);
    }

    protected void showLoading(String msg) {
        if (llLoading.getVisibility() == View.GONE)
            llLoading.setVisibility(View.VISIBLE);

        if (tvLoading.getVisibility() == View.GONE)
            tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(msg);
    }

    protected void showLoading(int resId) {
        if (llLoading.getVisibility() == View.GONE)
            llLoading.setVisibility(View.VISIBLE);
        if (tvLoading.getVisibility() == View.GONE)
            tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(resId);
    }

    /**
     * Hides the overlay only when it is currently visible.
     */
    protected void hideLoading() {
        if (llLoading.getVisibility() == View.VISIBLE)
            llLoading.setVisibility(View.GONE);
    }

    protected void hideTitle() {
        tlvTitle.setVisibility(View.GONE);
    }

}
