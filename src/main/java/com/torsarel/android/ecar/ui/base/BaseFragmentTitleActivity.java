/*
 * Base for fragment-hosting screens that share a title bar, a content area and a loading overlay.
 * init binds the shared views, inflates the subclass layout into the content holder and wires
 * title clicks. It then calls initView, initData and initEvent in that order, so views exist
 * before data is loaded and listeners are set last. A back press on the title finishes the screen
 * unless onTitleLeftClick returns true, and the showLoading overloads and hideLoading toggle the
 * overlay.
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

public abstract class BaseFragmentTitleActivity extends BaseFragmentActivity implements View.OnClickListener {
    protected TitleView tlvTitle;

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
        // The subclass layout is attached to the linear content holder; the two frame holders
        // cleared next are separate containers, so this inflated content is kept.
        LayoutInflater.from(mContext).inflate(getContentLayout(), llContentHolder, true);

        // Empties both frame holders of any children the base layout gives them before the
        // subclass setup hooks run.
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
                // A back press asks onTitleLeftClick first: false, the default, finishes the
                // activity and true keeps it open. The right button calls onTitleRightClick, and
                // any other id is ignored.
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
     * This variant shows the overlay and hides its text. The checks only switch GONE to VISIBLE,
     * so an overlay that is INVISIBLE is left unchanged.
     */
    protected void showLoading() {
        if (llLoading.getVisibility() == View.GONE)
            llLoading.setVisibility(View.VISIBLE);
        if (tvLoading.getVisibility() == View.VISIBLE)
            tvLoading.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay with msg as its text, making the text view visible again if an earlier
     * no-argument call hid it.
     */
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
     * Only a VISIBLE overlay is set to GONE, so calling this when nothing is showing does nothing.
     */
    protected void hideLoading() {
        if (llLoading.getVisibility() == View.VISIBLE)
            llLoading.setVisibility(View.GONE);
    }

    protected void hideTitle() {
        tlvTitle.setVisibility(View.GONE);
    }

}
