/*
 * Shows the logged-in user's balance, deposit and frozen amount, plus a paged list of consumption
 * records, with buttons that open the recharge and withdrawal screens. On every resume it first
 * fills the amounts from the cached login user. With a network it then requests fresh user info
 * and page 1 of records; without one it loads records stored in the local database. Network
 * callbacks post coded messages with sendMsg, and handMsg updates the login user, the amounts, the
 * list and the pull indicators. Later pages come from load-more, tracked with mCurrentPage and the
 * mStateMore guard.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.adapter.ConsumeRecordAdapter;
import com.torsarel.android.ecar.bean.ConsumeRecord;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.db.DBEngine;
import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.po.Consume;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.ConsumeListCallBack;
import com.torsarel.android.ecar.engine.callback.UserInfoCallBack;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;
import com.torsarel.android.ecar.view.xListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：钱包
 */
public class WalletActivity extends BaseTitleActivity {
    private static final int STATE_PREPARED = 0;
    private static final int STATE_LOADING = 1;

    /**
     * Each request outcome has its own message code, and handMsg switches on these codes.
     */
    private static final int MESSAGE_USER_SUCCESS = 10301;
    private static final int MESSAGE_USER_FAILED = 10302;
    private static final int MESSAGE_USER_EMPTY = 10303;
    private static final int MESSAGE_CONSUME_SUCCESS = 10304;
    private static final int MESSAGE_CONSUME_FAILED = 10305;
    private static final int MESSAGE_CONSUME_EMPTY = 10306;
    private static final int MESSAGE_CONSUME_MORE_SUCCESS = 10307;
    private static final int MESSAGE_CONSUME_MORE_FAILED = 10308;
    private static final int MESSAGE_CONSUME_MORE_EMPTY = 10309;

    private TextView tvBalance;
    private TextView tvDeposit;
    private TextView tvFreeze;
    private XListView lvHistory;
    /**
     * Holds the records on display. showConsumeList replaces it with each first-page result, and
     * showMoreConsumeList appends later pages to it.
     */
    private List<ConsumeRecord> list;
    /**
     * Page number sent with each record request, starting at 1. It is raised before a next-page
     * request and lowered again when that page fails, is empty or returns no list, so it keeps
     * pointing at the last page actually loaded.
     */
    private int mCurrentPage = 1;
    /**
     * Set while a next-page request is pending. It is reset when that request succeeds, fails or
     * returns no list.
     */
    private int mStateMore = STATE_PREPARED;//判断是否不可重复加载更多

    private LinearLayout llRecharge;
    private LinearLayout llWithdrawal;

    private ConsumeRecordAdapter adapter;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_wallet_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvBalance = findView(R.id.tv_wallet_balance);
        tvDeposit = findView(R.id.tv_wallet_deposit);
        tvFreeze = findView(R.id.tv_wallet_freeze);
        llRecharge = findView(R.id.ll_wallet_recharge);
        llWithdrawal = findView(R.id.ll_wallet_withdrawal);
        lvHistory = findView(R.id.lv_wallet_history);
    }

    @Override
    protected void initData() {
        // doInit runs first, so the title and an empty adapter exist before the amount labels are
        // cleared. Load-more stays disabled until a full first page arrives.
        doInit();

        tvBalance.setText("");
        tvDeposit.setText("");
        tvFreeze.setText("");
        lvHistory.setPullLoadEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        User user = UserManager.getInstance().getLoginUser();
        if(user != null){
            float mFreezeMoney = user.getFreezeMoney();
            tvFreeze.setText(String.format("%.1f",mFreezeMoney));

            // The first 300 of the total is shown as the deposit and only the rest as balance. For
            // example, a total of 350 shows deposit 300.0 and balance 50.0, while a total of 120
            // shows deposit 120.0 and balance 0.0.
            if(user.getTotalMoney() >= 300.0f){
                tvDeposit.setText("300.0");

                float mBalance = user.getTotalMoney() - 300 + 0.0f;
                tvBalance.setText(String.format("%.1f",mBalance));
            }else {
                tvDeposit.setText(user.getTotalMoney() + "");
                tvBalance.setText("0.0");
            }

            // Online, page 1 is requested again on every resume, so amounts and records are
            // reloaded each time the screen comes back. Offline, the records last saved for this
            // user id are read from the database instead.
            if(NetUtils.isNetworkAvailable(mContext)) {
                //用户信息
                getUserInfo();
                //获取消费记录
                mCurrentPage = 1;
                getConsumeList();
            }else {
                //数据库数据
                List<Consume> consumes = DBEngine.getInstance().getConsumes(user.getId());
                // An existing adapter is reused with the stored records; a new one is made only
                // when none exists yet.
                if(adapter == null) {
                    adapter = new ConsumeRecordAdapter(mContext, DBUtils.convertConsumes(consumes));
                    lvHistory.setAdapter(adapter);
                }else {
                    adapter.setRecord(DBUtils.convertConsumes(consumes));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initEvent() {
        llRecharge.setOnClickListener(this);
        llWithdrawal.setOnClickListener(this);
        lvHistory.setXListViewListener(getRefreshListener());
    }

    /**
     * 加载更多或刷新的监听事件
     */
    private XListView.IXListViewListener getRefreshListener(){
        return new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1. Without a network it only shows a toast and stops
                // the refresh indicator, so the list keeps its current content.
                if(NetUtils.isNetworkAvailable(mContext)){
                    mCurrentPage = 1;
                    getConsumeList();
                }else {
                    ToastUtil.showShort(mContext, R.string.net_disconnect);
                    lvHistory.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if(NetUtils.isNetworkAvailable(mContext)){
                    loadMoreConsumeLis();
                }else {
                    ToastUtil.showShort(mContext, R.string.net_disconnect);
                    lvHistory.stopLoadMore();
                }
            }
        };
    }
    /**
     * 加载下一页
     */
    private void loadMoreConsumeLis() {
        // A second load-more while one is still pending is ignored, so the page number is not
        // raised twice for one request.
        if (mStateMore == STATE_LOADING)
            return;
        else{
            mStateMore = STATE_LOADING;
            mCurrentPage++;
            requestMore();
        }
    }

    private void doInit(){
        // mContext and mAct are inherited fields, and they are set here before the adapter is
        // built with mContext.
        mContext = this;
        mAct = this;
        tlvTitle.show(R.string.title_wallet, R.drawable.back, TitleView.NONE, TitleView.NONE);

        list = new ArrayList<ConsumeRecord>();
        adapter = new ConsumeRecordAdapter(mContext, list);
        lvHistory.setAdapter(adapter);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            String mMemberId = user.getId() + "";
            String mToken = user.getToken();
            UserEngine.requestUser(mMemberId, mToken, new UserInfoCallBack() {
                @Override
                public void onSucceed(User result, String s) {
                    if (result != null) {
                        //判断token
                        String spToken = SPUtils.getString(mContext, "token", null);
                        String resBackToken = result.getToken();
                        // If the server returns a user with no token while a token is stored in
                        // preferences, the stored token is copied onto the new user object, so
                        // later requests still send a token. That user is then set as login user
                        // and cached here, and again in handMsg when the success message arrives.
                        if (!StringUtils.isNullOrEmpty(spToken) && StringUtils.isNullOrEmpty(resBackToken))
                            result.setToken(spToken);
                        //设置用户对象
                        UserManager.getInstance().setLoginUser(result);
                        //缓存用户信息
                        UserCache.saveUser(result);
                        //显示
                        sendMsg(MESSAGE_USER_SUCCESS, result);
                    } else
                        sendMsg(MESSAGE_USER_EMPTY, s);
                }

                @Override
                public void onFailed(int i, String s) {
                    if (StringUtils.isNullOrEmpty(s))
                        s = "获取用户信息失败";
                    sendMsg(MESSAGE_USER_FAILED, s);
                }
            });
        }
    }

    /**
     * 获取消费记录
     */
    public void getConsumeList() {
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            String mMemberId = user.getId() + "";
            String mToken = user.getToken();
            // mCurrentPage is 1 on each onResume and after each refresh.
            UserEngine.getConsumeList(mMemberId, mCurrentPage + "", mToken, new ConsumeListCallBack() {
                @Override
                public void onSucceed(List<ConsumeRecord> list, String s) {
                    if (list != null) {
                        sendMsg(MESSAGE_CONSUME_SUCCESS, list);
                    } else
                        sendMsg(MESSAGE_CONSUME_EMPTY, s);
                }

                @Override
                public void onFailed(int i, String s) {
                    if (StringUtils.isNullOrEmpty(s))
                        s = "获取消费记录失败";
                    sendMsg(MESSAGE_CONSUME_FAILED, s);
                }
            });
        }
    }

    private void showUserInfo(User user){
        if(user.getTotalMoney() >= 300.0f){
            // Unlike onResume, this sets only balance and frozen amount, as plain float text
            // rather than one-decimal formatting, and the deposit label keeps its earlier value.
            // For example, a total of 350.5 shows balance 50.5.
            tvBalance.setText((user.getTotalMoney() - 300) +"");
            tvFreeze.setText(user.getFreezeMoney() + "");
        }else{
            tvBalance.setText("0.0");
            tvFreeze.setText(user.getFreezeMoney() + "");
        }
    }

    /**
     * 显示消费记录
     */
    private void showConsumeList(List<ConsumeRecord> consumeRecords){
        // A null list leaves the view unchanged. Otherwise the old records are cleared, and the
        // new page replaces them in the adapter.
        if(consumeRecords != null){
            list.clear();
            list = consumeRecords;
            adapter.setRecord(list);
            // Load-more is then enabled only when the first page holds exactly 10 records, so a
            // shorter page is treated as the last one. Each shown page is also written to the
            // database, which is what the offline path in onResume reads back.
            adapter.notifyDataSetChanged();
            //是否显示加载更多
            lvHistory.setPullLoadEnable(list !=null && !list.isEmpty() && list.size() == 10);
            //缓存数据
            DBEngine.getInstance().addConsumes(DBUtils.convertConsumeRecords(consumeRecords));
        }
    }

    /**
     * 显示更多消费记录
     */
    private void showMoreConsumeList(List<ConsumeRecord> consumeRecords){
        if(list == null)
            list = new ArrayList<>();
        // An empty or null page rolls mCurrentPage back by one, so the next load-more asks for the
        // same page again.
        if(consumeRecords != null && !consumeRecords.isEmpty()){
            list.addAll(consumeRecords);
            adapter.setRecord(list);
            adapter.notifyDataSetChanged();
            //缓存数据
            DBEngine.getInstance().addConsumes(DBUtils.convertConsumeRecords(consumeRecords));
        }else{
            mCurrentPage--;
            ToastUtil.showShort(mContext,"没有更多数据");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_wallet_recharge:
                //充值
                toRechargeActivity();
                break;
            case R.id.ll_wallet_withdrawal:
                //提现
                toWithdrawalActivity();
                break;
        }
    }

    private void toRechargeActivity(){
        Intent intent = new Intent(mContext, RechargeActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    private void toWithdrawalActivity(){
        Intent intent = new Intent(mContext, WithdrawalActivity.class);
        startActivity(intent);
        startPendingTransition();
    }

    /**
     * 获取更多数据
     */
    private void requestMore(){
        User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            String mMemberId = user.getId() + "";
            String mToken = user.getToken();
            // Sends the same request as getConsumeList, but with the page already raised, and its
            // outcomes go to the MORE message codes.
            UserEngine.getConsumeList(mMemberId, mCurrentPage + "", mToken, new ConsumeListCallBack() {
                @Override
                public void onSucceed(List<ConsumeRecord> list, String s) {
                    if (list != null) {
                        sendMsg(MESSAGE_CONSUME_MORE_SUCCESS, list);
                    } else
                        sendMsg(MESSAGE_CONSUME_MORE_EMPTY, s);
                }

                @Override
                public void onFailed(int i, String s) {
                    if (StringUtils.isNullOrEmpty(s))
                        s = "获取消费记录失败";
                    sendMsg(MESSAGE_CONSUME_MORE_FAILED, s);
                }
            });
        }
    }

    @Override
    protected void handMsg(Message msg) {
        switch (msg.what){
            case MESSAGE_USER_SUCCESS:
                // The user object from getUserInfo is stored and cached again before the amounts
                // are redrawn.
                UserManager.getInstance().setLoginUser((User) msg.obj);
                UserCache.saveUser((User) msg.obj);
                //显示数据
                showUserInfo((User)msg.obj);
                break;
            case MESSAGE_USER_FAILED:
                String failMessage = (String)msg.obj;
                ToastUtil.showShort(mContext, failMessage);
                break;
            case MESSAGE_USER_EMPTY:
                ToastUtil.showShort(mContext,"无账户信息");
                break;
            case MESSAGE_CONSUME_SUCCESS:
                // The success, failure and empty cases all stop the pull-to-refresh indicator.
                lvHistory.stopRefresh();
                showConsumeList((List<ConsumeRecord>) msg.obj);//显示数据
                break;
            case MESSAGE_CONSUME_FAILED:
                lvHistory.stopRefresh();
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_CONSUME_EMPTY:
                lvHistory.stopRefresh();
                ToastUtil.showShort(mContext,"消费记录为空");
                break;
            case MESSAGE_CONSUME_MORE_SUCCESS:
                mStateMore = STATE_PREPARED;
                lvHistory.stopLoadMore();
                showMoreConsumeList((List<ConsumeRecord>) msg.obj); //显示更多数据
                break;
            case MESSAGE_CONSUME_MORE_FAILED:
                lvHistory.stopLoadMore();
                mStateMore = STATE_PREPARED;
                // Failure and an empty answer both undo the page increment made in
                // loadMoreConsumeLis and clear the pending flag, so load-more can be tried again.
                mCurrentPage--;
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            case MESSAGE_CONSUME_MORE_EMPTY:
                lvHistory.stopLoadMore();
                mStateMore = STATE_PREPARED;
                mCurrentPage--;
                ToastUtil.showShort(mContext, "没有更多消费记录");
                break;
        }
    }
}
