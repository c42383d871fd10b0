/*
 * Shows three binding entries, for an ID card, a bank card and an ID photo, and opens a separate
 * binding screen for each. initView finds each row and its status label and styles all three
 * labels the same way. initData sets the title bar. initEvent makes the activity the click
 * listener for the rows, and onClick routes by view id to one of three launch helpers, with the ID
 * photo entry depending on the logged-in user.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 功能描述：绑定信息选择
 */
public class SelectBindActivity extends BaseTitleActivity {
    //ID CARD
    private TextView tvCardID;
    private LinearLayout llIDCard;

    //Bank Card
    private TextView tvBankCard;
    private LinearLayout llBankCard;

    //ID Photo
    private TextView tvPhotoCard;
    private LinearLayout llPhotoCard;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_select_bind_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvCardID = findView(R.id.tv_account_card_id);
        llIDCard = findView(R.id.ll_account_id_card);

        tvBankCard = findView(R.id.tv_account_bank_card);
        llBankCard = findView(R.id.ll_account_bank_card);

        tvPhotoCard = findView(R.id.tv_ID_photo_id);
        llPhotoCard = findView(R.id.ll_ID_photo_id);

        // All three status labels get the same red rounded background, white text and unbind
        // string here, and nothing in this class changes them afterwards.
        tvBankCard.setBackgroundResource(R.drawable.red_round_bg);
        tvBankCard.setTextColor(Color.WHITE);
        tvBankCard.setText(R.string.unbind);

        tvCardID.setBackgroundResource(R.drawable.red_round_bg);
        tvCardID.setTextColor(Color.WHITE);
        tvCardID.setText(R.string.unbind);

        tvPhotoCard.setBackgroundResource(R.drawable.red_round_bg);
        tvPhotoCard.setTextColor(Color.WHITE);
        tvPhotoCard.setText(R.string.unbind);
    }

    @Override
    protected void initData() {
        tlvTitle.show(R.string.title_select_bind, R.drawable.back, TitleView.NONE, TitleView.NONE);
    }

    @Override
    protected void initEvent() {
        // Because the activity itself is the listener, each row click arrives in onClick below.
        llIDCard.setOnClickListener(this);
        llBankCard.setOnClickListener(this);
        llPhotoCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; ids not matched by the cases below do nothing
        // further here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_account_id_card:
                //绑定身份证
                toIDCardActivity();
                break;
            case R.id.ll_account_bank_card:
                //绑定银行卡
                toBankCardActivity();
                break;
            case R.id.ll_ID_photo_id:
                //绑定证件照片
                toIDPhotoActivity();
                break;
        }
    }

    private void toIDCardActivity(){
        Intent intent = new Intent(mContext, BindIDCardActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    private void toBankCardActivity(){
        Intent intent = new Intent(mContext, BindBankCardActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    private void toIDPhotoActivity(){
        // With no logged-in user, only a toast asking to log in is shown. A user whose auth state
        // is 3 matches neither branch, so the click does nothing. Any other state opens the photo
        // binding screen.
        if(UserManager.getInstance().getLoginUser() == null)
            ToastUtil.showLong(this, "请登录账号");
        else if(UserManager.getInstance().getLoginUser().getAuthState() != 3){
            Intent intent = new Intent(mContext, BindIDPhotoActivity.class);
            startActivity(intent);
            startPendingTransition();
        }
    }
}
