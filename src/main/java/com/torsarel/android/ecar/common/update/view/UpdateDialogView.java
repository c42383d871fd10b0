/*
 * Layout-backed view that shows download progress as a bar and a percentage label.
 */
package com.torsarel.android.ecar.common.update.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;

public class UpdateDialogView extends BaseLinearLayout {

    private UpdateProgress upProgress;
    private TextView tvProgress;

    public UpdateDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UpdateDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateDialogView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Binds both child views from the layout given by getLayout. setProgress relies on these
        // fields being set here first.
        upProgress = (UpdateProgress) findView(R.id.up_update);
        tvProgress = (TextView) findView(R.id.tv_update);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_view_update;
    }

    /**
     * Passes p unchanged to the bar and shows it as a percentage in the label, matching the 0 to
     * 100 values computed by the download service.
     */
    public void setProgress(int p) {
        upProgress.setProgress(p);
        tvProgress.setText("已下载:" + p + "%");
    }

    @Override
    public void onClick(View v) {
    }
}
