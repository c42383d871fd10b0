/*
 * Base for plain title-bar screens with a content area, a loading overlay and a failure message.
 * init binds the views, inflates the subclass layout into the content holder and wires title
 * clicks. It then calls initView, initData and initEvent in that order. The loading and failure
 * views are kept exclusive: each showLoading overload hides the failure text first, and showFailed
 * hides the loading overlay first.
 */
package com.torsarel.android.ecar.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.common.TitleView;

public abstract class BaseTitleActivity extends BaseActivity implements View.OnClickListener {
    protected TitleView tlvTitle;
    protected LinearLayout llContentHolder;
    protected FrameLayout flContentHolder;
    protected LinearLayout llLoading;
    protected TextView tvLoading;
    protected TextView tvFailed;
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
        // Unlike the other base activities, this one also binds the failure text view that
        // showFailed and hideFailed toggle.
        tvFailed = findView(R.id.tv_base_failed);

        LayoutInflater.from(mContext).inflate(getContentLayout(), llContentHolder, true);

        flFullHolder.removeAllViews();
        flContentHolder.removeAllViews();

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
                // button only calls onTitleRightClick.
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

    protected void showLoading() {
        // Hiding the failure text first keeps it from showing together with the overlay. This
        // no-argument overload also hides the loading text, leaving the overlay without a message.
        hideFailed();
        if (llLoading.getVisibility() == View.GONE)
            llLoading.setVisibility(View.VISIBLE);
        if (tvLoading.getVisibility() == View.VISIBLE)
            tvLoading.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay with msg; the text view is made visible first in case an earlier
     * no-argument call had hidden it.
     */
    protected void showLoading(String msg) {
        hideFailed();
        if (llLoading.getVisibility() == View.GONE)
            llLoading.setVisibility(View.VISIBLE);

        if (tvLoading.getVisibility() == View.GONE)
            tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(msg);
    }

    protected void showLoading(int resId) {
        hideFailed();
        if (llLoading.getVisibility() == View.GONE)
            llLoading.setVisibility(View.VISIBLE);
        if (tvLoading.getVisibility() == View.GONE)
            tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(resId);
    }

    protected void hideLoading() {
        if (llLoading.getVisibility() == View.VISIBLE)
            llLoading.setVisibility(View.GONE);
    }

    /**
     * The loading overlay is removed before the failure text appears, so a request that fails
     * while loading ends with only the failure text showing.
     */
    protected void showFailed() {
        hideLoading();
        if (tvFailed.getVisibility() == View.GONE) {
            tvFailed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE failure view is hidden, so calling this from every showLoading overload does
     * nothing when it is already gone.
     */
    protected void hideFailed() {
        if (tvFailed.getVisibility() == View.VISIBLE) {
            tvFailed.setVisibility(View.GONE);
        }
    }

    protected void hideTitle() {
        tlvTitle.setVisibility(View.GONE);
    }

}
