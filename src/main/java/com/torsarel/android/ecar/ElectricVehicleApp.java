/*
 * Application subclass that, when created, registers the device with the Umeng push service, sets
 * MyPushIntentService as the push intent service class, stores the application context in
 * ContextHelper and sets the Logger level to debug. It also keeps a list of open activities.
 * addActivity and removeActivity add or drop an activity without making duplicates, and close
 * finishes every tracked activity, newest first, leaving the list empty.
 */
package com.torsarel.android.ecar;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.RemoteViews;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.torsarel.android.ecar.service.MyPushIntentService;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ElectricVehicleApp extends MultiDexApplication {
	/**
	 * Holds activities in the order they were added. An instance appears at most once because
	 * addActivity checks contains before adding.
	 */
	private List<Activity> mActs = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 通过PushAgent的getInstance来初始化推送服务，再通过register方法向推送服务器注册设备，结果通过回调返回。
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Registration completes later. The result arrives in one of the two callbacks, and both
		// only log it.
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				Log.e("deviceToken", deviceToken);
				// 注册成功会返回device token
			}

			@Override
			public void onFailure(String code, String message) {
				Log.e(code, message);
			}
		});

		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		// 全局的上下文, 用来获取一些工具类, 注意不要用来获取和实例化UI.
		ContextHelper.saveContext(this);
		Logger.LOGLEVEL = Logger.LOG_DEBUG;
	}

	/**
	 * Builds a Notification whose custom RemoteViews layout is filled with the message title and
	 * text. FLAG_AUTO_CANCEL makes the notification go away when the user taps it.
	 */
	private Notification showNotification(UMessage msg, Context context) {

		Notification mNotification = new Notification();

		// 自定义布局
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notifucation_view_layout);

		rv.setTextViewText(R.id.title_tv, msg.title);
		rv.setTextViewText(R.id.content_tv, msg.text);

		mNotification.contentView = rv;

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		return mNotification;
	}

	public void addActivity(Activity act) {
		if (!mActs.contains(act)) {
			mActs.add(act);
		}
	}

	public void removeActivity(Activity act) {
		if (mActs.contains(act)) {
			mActs.remove(act);
		}
	}

	public void close() {
		// The loop runs from the end, so removing index i never shifts the entries it has yet to
		// visit. Each activity is taken out of the list before finish is called on it.
		for (int i = mActs.size() - 1; i >= 0; i--) {
			mActs.remove(i).finish();
		}
	}
}
