/*
 * Base activity for the app's screens, handling setup, receivers, the in-app update flow and
 * shared helpers. onCreate drops the title bar, inflates the subclass layout from getLayout, adds
 * the activity to the application's list and calls init. It then registers a push-message receiver
 * that stays until onDestroy. onResume and onPause pair up the network, update and token receivers
 * and the APK download listener, so these work only while the screen is in front. Update
 * broadcasts lead to a prompt, a download through APKDownloadService with a static progress
 * dialog, or an install, with the "apk_download_finish" preference marking a complete file.
 */
package com.torsarel.android.ecar.ui.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsarel.android.ecar.ElectricVehicleApp;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.common.update.APKDownloadManager;
import com.torsarel.android.ecar.common.update.NotificationMgr;
import com.torsarel.android.ecar.common.update.request.Version;
import com.torsarel.android.ecar.common.update.service.APKDownloadService;
import com.torsarel.android.ecar.common.update.view.UpdateDialogView;
import com.torsarel.android.ecar.domain.QPushMessage;
import com.torsarel.android.ecar.receiver.PushMessageReceiver;
import com.torsarel.android.ecar.service.PayOrderUpdateService;
import com.torsarel.android.ecar.ui.LoginActivity;
import com.torsarel.android.ecar.ui.MainActivity;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.util.UIAnimUtils;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.pushmessage.PushMessageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses must supply getLayout and init; the protected methods with empty bodies or constant
 * returns are hooks they may override.
 */
public abstract class BaseActivity extends Activity {
	protected Context mContext;
	protected Activity mAct;
	protected ElectricVehicleApp mApp;
	/**
	 * Of these codes, NetChangeReceiver only ever passes NET_CONNECT or NET_DISCONNECT to
	 * onNetChanged.
	 */
	protected static final int NET_CONNECT = 1;
	protected static final int NET_DISCONNECT = 0;
	protected static final int NET_CONNECT_WIFI = 2;
	protected static final int NET_CONNECT_MOBILE = 3;
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	protected NetChangeReceiver mNetReceiver;
	protected TokenInvalidateReceiver mTokenRecerver;
	protected UpdateReceiver mUpdateReceiver;
	protected PushMessageView mPushMessageView;
	protected AlertDialog mPushMessageDialog;
	/**
	 * listenerApkDownload attaches the progress listener only when both this flag and the
	 * "is_cancel_install" preference are false.
	 */
	protected boolean isCancelInstall = false;
	/**
	 * Static, so every subclass instance shares one download dialog and view; both are nulled when
	 * a download finishes or fails, and on each pause.
	 */
	private static UpdateDialogView mApkDownloadView;
	private static AlertDialog mApkDownloadDialog;
	/**
	 * Rechecks the pending push messages whenever a new-message broadcast arrives.
	 */
	protected BroadcastReceiver mNewPushMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("new push message receiver");
			checkNewMessage();
		}
	};
	/**
	 * Added in onResume and removed in onPause, so only the foreground screen reacts to download
	 * progress.
	 */
	protected APKDownloadManager.OnProgressListener mApkDownloadListener = new APKDownloadManager.OnProgressListener() {

		@Override
		public void onProgress(int progress) {
			if (mApkDownloadView != null) {
				mApkDownloadView.setProgress(progress);
			}
			Logger.d("receiver progress:" + progress);
		}

		@Override
		public void onStateChanged(int state) {
			// Both outcomes dismiss the shared dialog and null both static fields, so the next
			// showApkDownloadDialog builds a fresh view; a finished download then opens the
			// installer on the manager's path.
			switch (state) {
			case APKDownloadManager.STATE_FINISH:
				mApkDownloadDialog.dismiss();
				mApkDownloadDialog = null;
				mApkDownloadView = null;
				installApk(new File(APKDownloadManager.getInstance().getPath()));
				break;
			case APKDownloadManager.STATE_FAILED:
				mApkDownloadDialog.dismiss();
				mApkDownloadDialog = null;
				mApkDownloadView = null;
				ToastUtil.showShort(mContext, "APK下载失败");
				break;
			}
		}
	};

	/**
	 * Messages that arrive once the activity is finishing are dropped, so handMsg overrides never
	 * run on a closing screen.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				handMsg(msg);
			}
		}

	};

	protected abstract int getLayout();

	protected abstract void init(Bundle saveInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		mAct = this;
		// The layout is set before init so subclass init can find its views.
		setContentView(getLayout());
		mApp = (ElectricVehicleApp) getApplication();
		mApp.addActivity(mAct);
		init(savedInstanceState);
		// Registered here and removed in onDestroy, unlike the receivers in onResume, so a paused
		// screen still tracks new push messages.
		registerNewPushMessageReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Each receiver is created fresh on resume and unregistered in onPause, keeping register
		// and unregister calls paired.
		registerNetChangedReceiver();
		registerUpdateReceiver();
		listenerApkDownload();
		registTokenBroadcast();
		// Shows messages that arrived while another screen was in front.
		checkNewMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterNetChangedReceiver();
		unregisterUpdateReceiver();
		unListenerApkDownload();
		unregistTokenBroadcast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.removeActivity(mAct);
		removeNewPushMessageReceiver();
	}

	/**
	 * Builds an explicit intent for the class and plays the slide-in-from-right transition after
	 * starting it.
	 */
	protected void startActivity(Class<? extends Activity> cls) {
		Intent intent = new Intent(mContext, cls);
		startActivity(intent);
		UIAnimUtils.slidRIghtIn(mAct);
	}

	protected void startAct(Intent intent) {
		startActivity(intent);
		UIAnimUtils.slidRIghtIn(mAct);
	}

	@Override
	public void finish() {
		// Every finish plays the slide-out transition; finishWithAnim calls only super.finish, so
		// it plays none.
		super.finish();
		UIAnimUtils.slidRightOut(mAct);
	}

	protected void finishWithAnim() {
		super.finish();
	}

	protected void startPendingTransition() {
		UIAnimUtils.slidRIghtIn(mAct);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	public interface OnDialogClicked {
		public void onConfirm();

		public void onCancel();
	}

	@SuppressLint("InflateParams")
	protected void showCommonDialog(String title, String cancel,
			String confirm, final OnDialogClicked listener) {
		// The dialog must be shown before setContentView replaces its content. It ignores back
		// presses and outside touches, so it closes only through one of the two buttons. Each
		// button dismisses it and then calls the listener, which must not be null.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		View v = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(title);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
		tvCancel.setText(cancel);
		tvConfirm.setText(confirm);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCancel();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onConfirm();
			}
		});
	}

	protected void showCommonDialog(String title, final OnDialogClicked listener) {
		// Shortcut that uses the default cancel and confirm button labels.
		showCommonDialog(title, "取消", "确认", listener);
	}

	@SuppressLint("InflateParams")
	protected void showCommonTitleDialog(String title, String content,
			String cancel, String confirm, final OnDialogClicked listener) {
		// Works like showCommonDialog, but with a second text view for body content under the
		// title.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.common_title_dialog, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
		TextView tvContent = (TextView) v.findViewById(R.id.tv_dialog_content);
		tvTitle.setText(title);
		tvContent.setText(content);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
		tvCancel.setText(cancel);
		tvConfirm.setText(confirm);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCancel();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onConfirm();
			}
		});
	}

	/**
	 * On a token-invalid broadcast, clears the cached user and opens the login screen without
	 * finishing the current activity.
	 */
	protected class TokenInvalidateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			UserCache.clear();
			Intent loginIntent = new Intent(mContext, LoginActivity.class);
			startActivity(loginIntent);
			startPendingTransition();
		}
	}

	protected void registTokenBroadcast() {
		// A new receiver is made on each call; unregistTokenBroadcast removes only the latest one,
		// so calls must alternate.
		mTokenRecerver = new TokenInvalidateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torsarel.android.ecar.broadcast.token_invalidate");
		registerReceiver(mTokenRecerver, filter);

	}

	protected void unregistTokenBroadcast() {
		unregisterReceiver(mTokenRecerver);
	}

	/**
	 * Reports the state to onNetChanged. Each connected broadcast also starts
	 * PayOrderUpdateService; no active network counts as a disconnect.
	 */
	protected class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CONNECTIVITY_CHANGE_ACTION)) {
				NetworkInfo info = getActiveNetwork(context);
				if (info != null && info.isConnected()) {//连接
					Logger.d("net state changed:连接");
					onNetChanged(NET_CONNECT);
					Intent payService=new Intent(ContextHelper.getContext(),PayOrderUpdateService.class);
					startService(payService);
				} else {//中断
					Logger.d("net state changed:中断");
					onNetChanged(NET_DISCONNECT);
				}
			}
		}
	}

	protected void onNetChanged(int state) {

	}

	/**
	 * Confirm opens the system settings. On API level 10 and below it launches the wireless
	 * settings component directly instead.
	 */
	protected void showNetSettingDialog() {
		showCommonDialog("网络断开，是否重连", new OnDialogClicked() {

			@Override
			public void onConfirm() {
				Intent intent = null;
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Returns null when the context or connectivity service is missing, or when no network is
	 * active.
	 */
	private NetworkInfo getActiveNetwork(Context context) {
		NetworkInfo info = null;
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				info = mConnMgr.getActiveNetworkInfo();
			}
		}
		return info;
	}

	protected void registerNetChangedReceiver() {
		mNetReceiver = new NetChangeReceiver();
		registerReceiver(mNetReceiver, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));
	}

	protected void unregisterNetChangedReceiver() {
		unregisterReceiver(mNetReceiver);
		// Clearing the reference lets the next resume's registration start over.
		mNetReceiver = null;
	}

	protected void registerNewPushMessageReceiver() {
		Logger.d("注册新推送消息receiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torsarel.qtqx.new_coming_message");
		registerReceiver(mNewPushMessageReceiver, filter);
	}

	protected void removeNewPushMessageReceiver() {
		Logger.d("取消新推送消息receiver");
		unregisterReceiver(mNewPushMessageReceiver);
		mNewPushMessageReceiver = null;
	}

	/**
	 * Takes whatever list the push receiver currently holds and shows it in a dialog.
	 */
	protected void checkNewMessage() {
		List<QPushMessage> list = PushMessageReceiver.getMessages();
		showMessage(list);
	}

	private void showMessage(List<QPushMessage> list) {
		// Does nothing on a null or empty list. The view and dialog are created once and reused,
		// so later calls refresh the messages and show the dialog again if it was hidden.
		if (list != null && !list.isEmpty()) {
			if (mPushMessageView == null) {
				mPushMessageView = new PushMessageView(this);
			}
			mPushMessageView.showMessages(list);
			if (mPushMessageDialog == null) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						this);
				mPushMessageDialog = builder.create();
				mPushMessageDialog.show();
				mPushMessageDialog.setContentView(mPushMessageView);
				mPushMessageDialog.setCancelable(false);
				mPushMessageDialog.setCanceledOnTouchOutside(false);
			} else if (!mPushMessageDialog.isShowing()) {
				mPushMessageDialog.show();
			}
			// The click listener is reset on every call; confirm dismisses the dialog and clears
			// the view's messages.
			mPushMessageView
					.setOnViewClickListener(new BaseLinearLayout.OnViewClickListener() {

						@Override
						public void onViewClick(int type) {
							switch (type) {
							case PushMessageView.CLICK_CONFIRM:
								mPushMessageDialog.dismiss();
								mPushMessageView.clear();
								break;
							}
						}
					});
		}
	}

	/**
	 * With the default false, the failure and already-latest toasts stay silent; a screen that
	 * checks for updates on user request can return true.
	 */
	protected boolean isShowUpdateMessage() {
		return false;
	}

	protected void hasNewVersion() {

	}

	/**
	 * Reads "update_state" as an index into the five log labels. Every state except the failed one
	 * builds a Version from the extras. The prompt state offers install if a complete APK exists,
	 * otherwise an update dialog. The forced state installs or starts the download with no prompt.
	 * The not-update state stores "has_new_version" as true.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int updateState = intent.getIntExtra("update_state", -1);
			String[] state = { "请求失败", "请求成功,提示更新", "请求成功,强制更新", "请求成功,但不更新",
					"已是最新版本" };
			Logger.d("APK更新:接收到更新广播.当前更新状态为:" + state[updateState]);
			// Runs for every update broadcast, before any dialog or download is started.
			afterUpdateReceiver();
			Version version = null;
			if (updateState != ConstData.UPDATE_STATE_FAILED) {
				version = new Version();
				version.setForceUpdate(intent.getBooleanExtra(
						"update_is_force", false));
				version.setAppVersion(intent
						.getStringExtra("update_version"));
				version.setAppDesc(intent
						.getStringExtra("update_description"));
				version.setRestoreUrl(intent.getStringExtra("update_url"));
			}
			switch (updateState) {
			case ConstData.UPDATE_STATE_FAILED:
				// 请求更新失败，弹出自定义消息
				String msg = intent
						.getStringExtra("update_failed_description");
				if (StringUtils.isNullOrEmpty(msg)) {
					msg = "获取版本信息失败";
				}

				if (isShowUpdateMessage()) {
					ToastUtil.showShort(mContext, msg);
				}
				break;
			case ConstData.UPDATE_STATE_TIP_UPDATE:// 提示更新
				hasNewVersion();
				// 本地apk已下载完成则提示安装
				if (checkApkFile(version.getRestoreUrl())) {
					File apkFile = new File(getLocalFile(version.getRestoreUrl()));
					showApkInstallDialog(apkFile);
				} else {
					String versionCode = version.getAppVersion();
					showUpdateDialog(versionCode, version.getAppDesc(),
							version.getRestoreUrl());
				}
				break;
			case ConstData.UPDATE_STATE_MUST_UPDATE:// 强制更新
				hasNewVersion();
				// 本地apk已下载完成则直接安装
				if (checkApkFile(version.getRestoreUrl())) {
					File apkFile = new File(getLocalFile(version.getRestoreUrl()));
					installApk(apkFile);
				} else {
					updateVersion(version.getRestoreUrl());
				}
				break;
			case ConstData.UPDATE_STATE_NOT_UPDATE:// 不更新
				hasNewVersion();
				SPUtils.setBoolean(mContext, "has_new_version", true);
				break;
			case ConstData.UPDATE_STATE_NO_NEW:// 已是最新版本
				if (isShowUpdateMessage()) {
					ToastUtil.showShort(mContext, "已是最新版本");
				}
				break;
			}
		}
	}

	protected void afterUpdateReceiver() {

	}

	protected void registerUpdateReceiver() {
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torsarel.qtqx.update_version_receiver");
		// Not exported where the flag exists (API 33 on), so only the app's own update
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mUpdateReceiver, filter);
		}
	}

	protected void unregisterUpdateReceiver() {
		unregisterReceiver(mUpdateReceiver);
		mUpdateReceiver = null;
	}

	/**
	 * Requires both the file and the finish flag, because updateVersion creates an empty file
	 * before the download starts, so the file alone may be incomplete.
	 */
	private boolean checkApkFile(String url) {
		String localPath = getLocalFile(url);
		File file = new File(localPath);
		boolean isExist = SPUtils.getBoolean(mContext,
				"apk_download_finish", false);
		if (file.exists() && isExist) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the text after the last slash as the file name: "x/y/app.apk" gives the download
	 * directory plus "app.apk". A URL without a slash uses the whole string. The name is appended
	 * directly, so the directory string must end in a separator. The directory is created as a
	 * side effect.
	 */
	private String getLocalFile(String url) {
		String filePath = PathManager.getApkDownloadDir();
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return filePath + fileName;
	}

	private void showApkInstallDialog(final File file) {
		showCommonDialog("新版本下载完成,是否安装?", "取消", "安装", new OnDialogClicked() {

			@Override
			public void onConfirm() {
				installApk(file);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * The title carries the version, and an empty description is replaced by a default prompt.
	 * Cancel stores the declined version, a false show flag and the current time in milliseconds.
	 */
	private void showUpdateDialog(final String version, String description,
			final String url) {
		String title = "版本升级(" + version + ")";
		String content = description;
		if (StringUtils.isNullOrEmpty(content)) {
			content = "检测到新版本,是否更新?";
		}
		showCommonTitleDialog(title, content, "取消", "更新", new OnDialogClicked() {

			@Override
			public void onConfirm() {
				updateVersion(url);
			}

			@Override
			public void onCancel() {
				// 记录取消更新的版本号
				SPUtils.setString(mContext, "update_local_version",
						version);
				// 记录取消更新事件及取消时间
				SPUtils.setBoolean(mContext, "update_is_show_dialog",
						false);
				SPUtils.setLong(mContext, "update_show_time", Calendar
						.getInstance().getTimeInMillis());
			}
		});
	}

	/**
	 * A missing file is first created empty, and if that fails a toast appears and nothing else
	 * happens. An existing file with the finish flag set is installed at once. Otherwise the flag
	 * is reset and APKDownloadService is started with the URL and local path, and the progress
	 * dialog appears.
	 */
	private void updateVersion(String url) {
		String localPath = getLocalFile(url);
		File file=new File(localPath);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				ToastUtil.showShort(mContext, "创建文件失败");
				return;
			}
		}else{
			boolean isFinish = SPUtils.getBoolean(mContext,
					"apk_download_finish", false);
			if(isFinish){
				installApk(file);
				return;
			}
		}
		SPUtils.setBoolean(mContext, "apk_download_finish", false);
		Intent intent = new Intent(mContext, APKDownloadService.class);
		intent.putExtra("apk_download_url", url);
		intent.putExtra("apk_download_local_path", localPath);
		startService(intent);
		showApkDownloadDialog();
	}

	/**
	 * If the dialog is already showing nothing happens; a hidden dialog is shown again, and with
	 * none a new view and dialog are built on the current activity.
	 */
	protected void showApkDownloadDialog() {
		if (mApkDownloadDialog == null || !mApkDownloadDialog.isShowing()) {
			if (mApkDownloadDialog != null) {
				mApkDownloadDialog.show();
			} else {
				mApkDownloadView = new UpdateDialogView(mAct);
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						mAct);
				mApkDownloadDialog = builder.create();
				mApkDownloadDialog.show();
				mApkDownloadDialog.setContentView(mApkDownloadView);
				mApkDownloadDialog.setCancelable(false);
				mApkDownloadDialog.setCanceledOnTouchOutside(false);
			}
		}
	}

	/**
	 * The static references are cleared even when no dialog is showing, so the next show builds
	 * one tied to the current activity.
	 */
	protected void hideApkDownloadDialog() {
		if (mApkDownloadDialog != null && mApkDownloadDialog.isShowing()) {
			mApkDownloadDialog.dismiss();
		}
		mApkDownloadDialog = null;
		mApkDownloadView = null;
	}

	/**
	 * Clears the download notifications, then starts ACTION_VIEW with a file Uri and the APK MIME
	 * type, which opens the system installer.
	 */
	private void installApk(File file) {
		NotificationMgr.getInstance().clearAllNotify();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	protected void listenerApkDownload() {
		// A subclass that returns true from isUpdateListening clears both cancel flags, so it
		// always attaches the listener.
		if (isUpdateListening()) {
			isCancelInstall = false;
			SPUtils.setBoolean(mContext, "is_cancel_install", false);
		}
		if (!isCancelInstall
				&& !SPUtils.getBoolean(mContext, "is_cancel_install",
						false)) {
			// After attaching, it catches up with the manager's current state. Downloading shows
			// the dialog at the current progress, finished installs, and failed shows a toast.
			APKDownloadManager.getInstance().addOnProgressListener(
					mApkDownloadListener);
			if (APKDownloadManager.getInstance().getState() == APKDownloadManager.STATE_DOWNLOADING) {
				showApkDownloadDialog();
				mApkDownloadView.setProgress(APKDownloadManager.getInstance()
						.getProgress());
			}
			if (APKDownloadManager.getInstance().getState() == APKDownloadManager.STATE_FINISH) {
				installApk(new File(APKDownloadManager.getInstance().getPath()));
			} else if (APKDownloadManager.getInstance().getState() == APKDownloadManager.STATE_FAILED) {
				ToastUtil.showShort(mContext, "APK下载失败");
			}
		}

	}

	protected void unListenerApkDownload() {
		hideApkDownloadDialog();
		APKDownloadManager.getInstance().removeOnProgressListener(
				mApkDownloadListener);
	}

	/**
	 * Default false leaves the stored cancel-install choice in effect.
	 */
	protected boolean isUpdateListening() {
		return false;
	}

	protected void handMsg(Message msg) {

	}

	protected <T> void sendMsg(int tag, T obj) {
		// obtainMessage puts tag in what and obj in obj; the handler delivers it to handMsg on the
		// looper of the thread that built the activity.
		mHandler.sendMessage(mHandler.obtainMessage(tag, obj));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, and the event is always passed on to super, so hiding the
		// keyboard never consumes a touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = mAct.getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns false only when the focused view is an EditText and the touch lies strictly inside
	 * it. For an EditText at (100,200) sized 300x50, x must be between 100 and 400 and y between
	 * 200 and 250, edges excluded. A null or non-EditText focus returns true.
	 */
	protected boolean isShouldHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Hides the keyboard only for the EditTexts that getEditText returns; the default null hides
	 * nothing until a subclass overrides it.
	 */
	protected void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getEditText() != null) {
			for (EditText et : getEditText()) {
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}

	protected List<EditText> getEditText() {
		return null;
	}

	protected void backToMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and
		// hands it this intent instead of creating a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		startPendingTransition();
	}

	/**
	 * Asks the package manager about the fixed package name rather than getPackageName.
	 */
	private boolean checkPermission(String permission) {
		return getPackageManager().checkPermission(permission,
				"com.torsarel.android.ecar") == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Stops at the first permission not granted; an empty array returns true.
	 */
	private boolean checkPermissions(String[] permissions) {
		boolean isTrue = false;
		for (String permission : permissions) {
			isTrue = checkPermission(permission);
			if (!isTrue) {
				return isTrue;
			}
		}
		return true;
	}

	/**
	 * Empty below API 23. If the package lookup fails the target SDK stays 0, so each check goes
	 * through PermissionChecker, which also considers app-op state for apps that target older
	 * SDKs.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected List<String> findDeniedPermissions(Activity activity,
			String... permission) {
		List<String> denyPermissions = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int targetSdkVersion = 0;
			try {
				final PackageInfo info = activity.getPackageManager()
						.getPackageInfo(activity.getPackageName(), 0);
				targetSdkVersion = info.applicationInfo.targetSdkVersion;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			for (String value : permission) {
				if (targetSdkVersion >= Build.VERSION_CODES.M) {
					if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
						denyPermissions.add(value);
					}
				} else {
					if (PermissionChecker.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED) {
						denyPermissions.add(value);
					}
				}
			}
		}
		return denyPermissions;
	}

	/**
	 * Lists permissions for which the system would show a rationale, which happens after an
	 * earlier denial; always empty below API 23.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected List<String> findRefusePermissions(Activity activity,
			String... permissions) {
		List<String> refusePermissions = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (activity.shouldShowRequestPermissionRationale(permission)) {
					refusePermissions.add(permission);
				}
			}
		}
		return refusePermissions;
	}

	/**
	 * Below API 23 this always reports success; from API 23 on it asks the package manager whether
	 * the permission is granted.
	 */
	protected void checkSinglePermission(int requestCode, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkPermission(permission)) {
				onPermissionSuccess(requestCode);
			} else {
				onPermissionFailed(requestCode);
			}
		} else {
			onPermissionSuccess(requestCode);
		}
	}

	/**
	 * Fails if the permission is denied or flagged for a rationale.
	 */
	protected void checkSelfSinglePermission(int requestCode, String permission) {
		List<String> denied = findDeniedPermissions(mAct, permission);
		List<String> refused = findRefusePermissions(mAct, permission);
		if ((denied != null && !denied.isEmpty())
				|| (refused != null && !refused.isEmpty())) {
			onPermissionFailed(requestCode);
		} else {
			onPermissionSuccess(requestCode);
		}
	}

	/**
	 * The array form also requires checkPermissions to pass.
	 */
	protected void checkSelfMultiPermission(int requestCode,
			String[] permissions) {
		boolean hasPermission = checkPermissions(permissions);
		List<String> denied = findDeniedPermissions(mAct, permissions);
		List<String> refused = findRefusePermissions(mAct, permissions);
		if (hasPermission && (denied == null || denied.isEmpty())
				&& (refused == null || refused.isEmpty())) {
			onPermissionSuccess(requestCode);
		} else {
			onPermissionFailed(requestCode);
		}
	}

	/**
	 * The list is copied into an array; unlike the array form, this one skips checkPermissions.
	 */
	protected void checkSelfMultiPermission(int requestCode, List<String> p) {
		String[] permissions = new String[p.size()];
		for (int i = 0; i < p.size(); i++) {
			permissions[i] = p.get(i);
		}
		List<String> denied = findDeniedPermissions(mAct, permissions);
		List<String> refused = findRefusePermissions(mAct, permissions);
		if ((denied != null && !denied.isEmpty())
				|| (refused != null && !refused.isEmpty())) {
			onPermissionFailed(requestCode);
		} else {
			onPermissionSuccess(requestCode);
		}
	}

	protected void onPermissionSuccess(int requestCode) {
	}

	protected void onPermissionFailed(int requestCode) {
	}

	/**
	 * Opens the system details screen for this app, where the user can grant permissions by hand.
	 */
	protected void toPermissionSettings() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
