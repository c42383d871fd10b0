/*
 * Posts and cancels two notifications, APK download progress and payment result, each under its
 * own fixed id, through the system NotificationManager. A single NotificationCompat.Builder is
 * shared and changed by every show or update call. Settings from one call, such as title,
 * auto-cancel and content intent, therefore carry into later posts. For example,
 * updateDownloadProgress reuses the title set by showDownloadNotification. The expected order is
 * showDownloadNotification, then repeated updateDownloadProgress, then showDownloadInfo or
 * clearApkDownloadNotification.
 */
package com.torsarel.android.ecar.common.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.MainActivity;
import com.torsarel.android.ecar.util.ContextHelper;

public class NotificationMgr {

	private Context mContext;

	private NotificationCompat.Builder mBuilder;

	private NotificationManager mNotificationManager;

	/**
	 * Both getInstance variants share this field, so whichever runs first fixes the Context, and a
	 * later call ignores its argument.
	 */
	private static volatile NotificationMgr mInstance;

	// apk下载进度条通知栏ID
	private static final int ID_APK_DOWNLOAD = 10000;
	// 支付完成通知栏id
	private static final int ID_PAY_FINISH = 10001;

	private NotificationMgr(Context context) {
		// Keeps the application context so the singleton does not hold a caller's Activity.
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		initBuilder();
	}

	public static NotificationMgr getInstance(Context context) {
		if (mInstance == null) {
			synchronized (NotificationMgr.class) {
				if (mInstance == null) {
					mInstance = new NotificationMgr(context);
				}
			}
		}
		return mInstance;
	}

	private NotificationMgr() {
		// The no-argument path takes its context from ContextHelper instead of from the caller.
		mContext = ContextHelper.getContext();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		initBuilder();
	}

	public static NotificationMgr getInstance() {
		if (mInstance == null) {
			synchronized (NotificationMgr.class) {
				if (mInstance == null) {
					mInstance = new NotificationMgr();
				}
			}
		}
		return mInstance;
	}

	private void initBuilder() {
		mBuilder = new NotificationCompat.Builder(mContext);
		// Sets defaults: the content intent is an empty Intent with request code 1 and flag 0. The
		// show methods replace it with a MainActivity intent.
		mBuilder.setWhen(System.currentTimeMillis()).setContentIntent(getDefaultIntent(0)).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false).setSmallIcon(R.drawable.ic_launcher);
	}

	/**
	 * 显示下载通知
	 * 
	 * @param msg
	 */
	public void showDownloadNotification(String title, String msg) {
		Intent mainIntent = new Intent(mContext, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mainIntent, 0);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentTitle(title).setContentText(msg)
				.setTicker(mContext.getResources().getString(R.string.app_name));
		// The arguments (0, 0, false) remove any progress bar left by earlier progress updates.
		mBuilder.setProgress(0, 0, false);
		mNotificationManager.notify(ID_APK_DOWNLOAD, mBuilder.build());
	}

	/**
	 * 更新下载进度
	 * 
	 * @param progress
	 */
	public void updateDownloadProgress(int progress) {
		// The bar maximum is 100, so progress is taken as a percentage. For example, 42 shows a
		// bar at 42 and the text "下载进度:42%".
		mBuilder.setProgress(100, progress, false);
		mBuilder.setContentText("下载进度:" + progress + "%");
		mNotificationManager.notify(ID_APK_DOWNLOAD, mBuilder.build());
	}

	/**
	 * 显示下载结果
	 * 
	 * @param msg
	 */
	public void showDownloadInfo(String title, String msg) {
		// Clears the bar but keeps the auto-cancel setting and intent from the earlier show call.
		mBuilder.setProgress(0, 0, false);
		mBuilder.setContentText(msg);
		mBuilder.setContentTitle(title);
		mNotificationManager.notify(ID_APK_DOWNLOAD, mBuilder.build());
	}

	/**
	 * 移除apk下载进度通知
	 */
	public void clearApkDownloadNotification() {
		// Only the download notification is removed; the payment notification stays.
		clearNotify(ID_APK_DOWNLOAD);
	}

	/**
	 * 显示支付结果
	 * 
	 * @param msg
	 */
	public void showPayFinishNotification(String title, String msg) {
		Intent mainIntent = new Intent(mContext, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mainIntent, 0);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentTitle(title).setContentText(msg)
				.setTicker(mContext.getResources().getString(R.string.app_name));
		mBuilder.setProgress(0, 0, false);
		// Uses a separate id, so the payment notification does not replace the download
		// notification.
		mNotificationManager.notify(ID_PAY_FINISH, mBuilder.build());
	}

	/**
	 * 移除支付通知
	 */
	public void clearPayFinishNotification() {
		clearNotify(ID_PAY_FINISH);
	}

	/**
	 * 移除指定id通知
	 * 
	 * @param notifyId
	 */
	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * 移除所有通知
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * 创建PendingIntent
	 * 
	 * @param flag
	 * @return
	 */
	public PendingIntent getDefaultIntent(int flag) {
		// Request code 1 keeps this PendingIntent distinct from the request-code-0 MainActivity
		// intents built in the show methods.
		return PendingIntent.getActivity(mContext, 1, new Intent(), flag);
	}
}
