/*
 * Gives the app's fragment activities a shared base. onCreate removes the title bar, sets the
 * subclass's getLayout(), registers the activity with the application object until onDestroy, and
 * then calls init(). Between onResume and onPause the activity listens for connectivity
 * broadcasts, update-check broadcasts and progress from the shared APKDownloadManager, and it
 * drops all three on pause. An update broadcast is turned into a Version and routed to an install
 * prompt, an update prompt, a forced download or a toast. Those paths share the
 * "apk_download_finish" preference, the per-URL file in the apk folder and the isCancelInstall
 * flag.
 */
package com.torsarel.android.ecar.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torsarel.android.ecar.ElectricVehicleApp;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.common.FileUtil;
import com.torsarel.android.ecar.common.update.APKDownloadManager;
import com.torsarel.android.ecar.common.update.NotificationMgr;
import com.torsarel.android.ecar.common.update.request.Version;
import com.torsarel.android.ecar.common.update.service.APKDownloadService;
import com.torsarel.android.ecar.common.update.view.UpdateDialogView;
import com.torsarel.android.ecar.domain.QPushMessage;
import com.torsarel.android.ecar.receiver.PushMessageReceiver;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.util.UIAnimUtils;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.pushmessage.PushMessageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Subclasses supply getLayout() and init(). The hooks onNetChanged, afterUpdateReceiver and
 * handMsg are empty by default and can be overridden.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * NetChangeReceiver below only ever passes NET_CONNECT or NET_DISCONNECT; it never passes this
	 * code or NET_CONNECT_WIFI.
	 */
	protected static final int NET_CONNECT_MOBILE = 3;

	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	protected static final int NET_DISCONNECT = 0;
	protected static final int NET_CONNECT = 1;
	protected static final int NET_CONNECT_WIFI = 2;
	protected NetChangeReceiver mNetReceiver;
	protected ElectricVehicleApp mApp;
	protected Context mContext;
	protected Activity mAct;
	protected PushMessageView mPushMessageView;
	protected AlertDialog mPushMessageDialog;
	/**
	 * Set to true whenever an install intent is launched. While it is true, listenerApkDownload
	 * does nothing, and nothing in this class sets it back to false.
	 */
	protected boolean isCancelInstall = false;
	protected UpdateReceiver mUpdateReceiver;
	/**
	 * The progress dialog and its view are created lazily by showApkDownloadDialog and are always
	 * nulled together, so a later show builds a fresh pair.
	 */
	private AlertDialog mApkDownloadDialog;
	private UpdateDialogView mApkDownloadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mAct = this;
		// requestWindowFeature has to be called before setContentView, because the framework
		// rejects window features once content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		mApp = (ElectricVehicleApp) getApplication();
		mApp.addActivity(mAct);

		// init runs last, after the layout is set, so subclasses can already look up their views
		// with findView.
		init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens on every resume and removal on every pause, so these broadcasts and
		// progress callbacks are only handled while the activity is in the foreground.
		registerNetChangedReceiver();
		registerUpdateReceiver();
		listenerApkDownload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterNetChangedReceiver();
		unregisterUpdateReceiver();
		unListenerApkDownload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.removeActivity(mAct);
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-out animation so that leaving matches the slide-in used by
		// startActivity(Class).
		UIAnimUtils.slideBottomOut(mAct);
	}

	protected void startActivity(Class<? extends Activity> cls) {
		Intent intent = new Intent(mContext, cls);
		startActivity(intent);
		UIAnimUtils.slideBottomIn(mAct);
	}

	protected void startPendingTransition() {
		UIAnimUtils.slideBottomIn(mAct);
	}

	/**
	 * The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
	 * caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	@SuppressLint("InflateParams")
	protected void showCommonDialog(String title, String cancel, String confirm, final OnDialogClicked listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(title);
		final AlertDialog dialog = builder.create();
		// show() comes before setContentView because AlertDialog installs its own content when it
		// is first shown; setting the view afterwards keeps the inflated layout.
		dialog.show();
		dialog.setContentView(view);
		// Back presses and outside taps do not close the dialog, so the only exits are the two
		// buttons. Each button dismisses the dialog before calling the listener.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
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
		// Fills in the default cancel and confirm labels.
		showCommonDialog(title, "取消", "确认", listener);
	}

	@SuppressLint("InflateParams")
	protected void showCommonTitleDialog(String title, String content, String cancel, String confirm, final OnDialogClicked listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.common_title_dialog, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
		tvTitle.setText(title);
		tvContent.setText(content);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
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

	protected AlertDialog showCommonDialog(View view) {
		// Wraps any view in the same non-cancelable dialog and returns the dialog, so dismissing
		// it is up to the caller.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Empty hook. NetChangeReceiver calls it only while the activity is resumed.
	 */
	protected void onNetChanged(int stateCode) {

	}

	/**
	 * 
	 * 获取活动网络状态信息
	 * 
	 * 
	 * @param context
	 *            上下文环境
	 * @return {@link NetworkInfo} 状态信息
	 */
	private NetworkInfo getActiveNetwork(Context context) {
		// Returns null when the context is null, when there is no ConnectivityManager, or when no
		// network is active.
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
		// A new receiver is created on each resume; this field holds the instance that
		// unregisterNetChangedReceiver removes.
		mNetReceiver = new NetChangeReceiver();
		registerReceiver(mNetReceiver, new IntentFilter(
				CONNECTIVITY_CHANGE_ACTION));
	}

	protected void unregisterNetChangedReceiver() {
		unregisterReceiver(mNetReceiver);
	}

	/**
	 * Unlike the other receivers, this one is not tied to onResume and onPause; subclasses
	 * register and remove it with the two methods below. Each broadcast re-reads
	 * PushMessageReceiver's current list.
	 */
	protected BroadcastReceiver mNewPushMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("new push message receiver");
			List<QPushMessage> messages = PushMessageReceiver.getMessages();
			showMessage(messages);
		}
	};

	protected void registerNewPushMessageReceiver() {
		Logger.d("注册新推送消息receiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torsarel.qtqx.new_coming_message");
		registerReceiver(mNewPushMessageReceiver, filter);
	}

	protected void removeNewPushMessageReceiver() {
		Logger.d("取消新推送消息receiver");
		unregisterReceiver(mNewPushMessageReceiver);
	}

	/**
	 * Shows any pending push messages on demand, without waiting for a broadcast.
	 */
	protected void checkNewMessage() {
		List<QPushMessage> messages = PushMessageReceiver.getMessages();
		showMessage(messages);
	}

	private void showMessage(List<QPushMessage> messages) {
		// Null or empty lists return early, so no empty dialog appears.
		if (messages == null || messages.isEmpty()) {
			return;
		}
		// The view and the dialog are created once and then reused. Later calls push the new list
		// into the same view and show the dialog again if it was dismissed.
		if (mPushMessageView == null) {
			mPushMessageView = new PushMessageView(this);
		}
		mPushMessageView.showMessages(messages);

		if (mPushMessageDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			mPushMessageDialog = builder.create();
			mPushMessageDialog.show();
			mPushMessageDialog.setContentView(mPushMessageView);
			mPushMessageDialog.setCancelable(false);
			mPushMessageDialog.setCanceledOnTouchOutside(false);
		} else {
			if (!mPushMessageDialog.isShowing()) {
				mPushMessageDialog.show();
			}
		}

		// The listener is replaced on every call. Confirm dismisses the dialog and clears the
		// view, and other click types are ignored.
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

	protected class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A connected active network maps to NET_CONNECT; a missing or unconnected one maps to
			// NET_DISCONNECT.
			if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
				NetworkInfo info = getActiveNetwork(context);
				if (info != null && info.isConnected()) {
					Logger.d("net state changed:连接");
					onNetChanged(NET_CONNECT);
				} else {
					Logger.d("net state changed:中断");
					onNetChanged(NET_DISCONNECT);
				}
			}
		}
	};

	protected void registerUpdateReceiver() {
		// A fresh receiver is created on every resume.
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

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The log lookup states[state] requires update_state to be between 0 and 3.
			int state = intent.getIntExtra("update_state", -1);
			String states[] = { "请求失败", "请求成功,提示更新", "请求成功,强制更新",
					"请求成功,但不更新" };
			Logger.d("APK更新:接收到更新广播.当前更新状态为:" + states[state]);
			// afterUpdateReceiver runs before any branch, so subclasses hear about every update
			// broadcast, failed ones included.
			afterUpdateReceiver();
			Version version = null;
			// A Version is built from the broadcast extras only for states other than failed.
			if (state != ConstData.UPDATE_STATE_FAILED) {
				version = new Version();
				version.setForceUpdate(intent.getBooleanExtra("update_is_force",
						false));
				version.setAppVersion(intent.getStringExtra("update_version"));
				version.setAppDesc(intent.getStringExtra("update_description"));
				version.setRestoreUrl(intent.getStringExtra("update_url"));
			}
			switch (state) {
			// Prompt case: if the APK for this URL is fully downloaded, the user is offered
			// installation; otherwise the update dialog is shown, and it starts the download on
			// confirm.
			case ConstData.UPDATE_STATE_TIP_UPDATE:
				if (checkApkFile(version.getRestoreUrl())) {
					showApkInstallDialog(new File(getLocalFile(version
							.getRestoreUrl())));
				} else {
					String versionCode = version.getAppVersion();
					if (version != null) {
						showUpdateDialog(versionCode, version.getAppDesc(),
								version.getRestoreUrl());
					}
				}
				break;
			// Forced case: a complete file is installed straight away; otherwise the download
			// starts without asking the user.
			case ConstData.UPDATE_STATE_MUST_UPDATE:
				if (checkApkFile(version.getRestoreUrl())) {
					installApk(new File(getLocalFile(version.getRestoreUrl())));
				} else {
					if (version != null) {
						updateVersion(version.getRestoreUrl());
					}
				}
				break;
			case ConstData.UPDATE_STATE_NOT_UPDATE:
				// In the not-update case the only effect is storing true under has_new_version;
				// nothing is shown.
				SPUtils.setBoolean(mContext, "has_new_version", true);
				break;
			case ConstData.UPDATE_STATE_FAILED:
				String msg = intent.getStringExtra("update_failed_description");
				// A broadcast without failure text falls back to a default toast message.
				if (StringUtils.isNullOrEmpty(msg)) {
					msg = "获取版本信息失败";
				}
				ToastUtil.showShort(mContext, msg);
				break;
			}
		}
	}

	private void showUpdateDialog(String version, String description,
			final String url) {
		String content = description;
		// An empty description falls back to a default prompt, and the title puts the version in
		// parentheses after the app label.
		if (StringUtils.isNullOrEmpty(content)) {
			content = "检测到新版本,是否更新?";
		}
		
		showCommonTitleDialog("e电车("+version+")", content, "取消", "更新", new OnDialogClicked() {

					@Override
					public void onConfirm() {
						updateVersion(url);
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * Empty hook, called on every update broadcast before it is handled.
	 */
	protected void afterUpdateReceiver() {

	}

	private void updateVersion(String url) {
		// If the file already exists and apk_download_finish is true, the APK is installed without
		// downloading again. Otherwise the file is created, and the method aborts with a toast if
		// creation fails. It then clears the flag, starts APKDownloadService with the URL and the
		// local path, and shows the progress dialog.
		String localPath = getLocalFile(url);
		File localFile = new File(localPath);
		if (!localFile.exists()) {
			try {
				localFile.createNewFile();
			} catch (IOException e) {
				ToastUtil.showShort(mContext, "创建文件失败");
				return;
			}
		} else {
			boolean isApkDownloadFinish = SPUtils.getBoolean(mContext,
					"apk_download_finish", false);
			if (isApkDownloadFinish) {
				installApk(localFile);
				return;
			}
		}
		// Clearing the flag first means checkApkFile and this method treat the file as incomplete
		// until the flag is set again.
		SPUtils.setBoolean(mContext, "apk_download_finish", false);
		Intent apkDownloadIntent = new Intent(mContext,
				APKDownloadService.class);
		apkDownloadIntent.putExtra("apk_download_url", url);
		apkDownloadIntent.putExtra("apk_download_local_path", localPath);
		startService(apkDownloadIntent);
		showApkDownloadDialog();
	}

	protected void unregisterUpdateReceiver() {
		unregisterReceiver(mUpdateReceiver);
		mUpdateReceiver = null;
	}

	/**
	 * Callback for the two-button dialogs; both methods run after the dialog has been dismissed.
	 */
	protected interface OnDialogClicked {
		public void onConfirm();

		public void onCancel();
	}

	protected void showApkDownloadDialog() {
		// Returns if the dialog is already visible, shows it again if it exists, and otherwise
		// builds a new view and a non-cancelable dialog.
		if (mApkDownloadDialog != null && mApkDownloadDialog.isShowing()) {
			return;
		}
		if (mApkDownloadDialog != null) {
			mApkDownloadDialog.show();
		} else {
			mApkDownloadView = new UpdateDialogView(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			mApkDownloadDialog = builder.create();
			mApkDownloadDialog.show();
			mApkDownloadDialog.setContentView(mApkDownloadView);
			mApkDownloadDialog.setCancelable(false);
			mApkDownloadDialog.setCanceledOnTouchOutside(false);
		}
	}

	protected void hideApkDownloadDialog() {
		if (mApkDownloadDialog != null && mApkDownloadDialog.isShowing()) {
			mApkDownloadDialog.dismiss();
		}
		// Both references are dropped even when the dialog was not showing, so the next show
		// builds a new progress view.
		mApkDownloadDialog = null;
		mApkDownloadView = null;
	}

	private void installApk(File file) {
		// Clears the app's notifications and sets isCancelInstall, then passes the file to the
		// system installer through ACTION_VIEW with the APK MIME type.
		NotificationMgr.getInstance().clearAllNotify();
		isCancelInstall = true;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean checkApkFile(String url) {
		// Returns true only when the file for this URL exists and the finish flag is set, so an
		// existing file from an unfinished download gives false.
		String localPath = getLocalFile(url);
		File apkFile = new File(localPath);
		boolean isDownloadFinish = SPUtils.getBoolean(mContext,
				"apk_download_finish", false);
		if (apkFile.exists() && isDownloadFinish) {
			return true;
		}
		return false;
	}

	private String getLocalFile(String url) {
		// Creates the apk folder under the app root when needed and names the file after the URL's
		// last path segment; for example, "x/y/app.apk" becomes root + "/apk/app.apk". A URL with
		// no slash keeps its whole text, because lastIndexOf returns -1 and substring then starts
		// at 0.
		String filePath = FileUtil.getAppRootPath() + "/apk/";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return filePath + fileName;
	}

	private void showApkInstallDialog(final File file) {
		// Choosing cancel does nothing, so the downloaded file stays in place for a later check.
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

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing())
				handMsg(msg);
		}

	};

	protected void handMsg(Message msg) {

	}

	/**
	 * onCreate passes this to setContentView before it calls init.
	 */
	protected abstract int getLayout();

	protected abstract void init(Bundle savedInstanceState);

	/**
	 * On finish or failure the listener dismisses the dialog and drops it, then either installs
	 * the APK or shows a toast. Progress updates reach the dialog's view only while that view
	 * exists.
	 */
	protected APKDownloadManager.OnProgressListener mApkDownloadListener = new APKDownloadManager.OnProgressListener() {

		@Override
		public void onStateChanged(int state) {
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

		@Override
		public void onProgress(int percent) {
			if (mApkDownloadView != null) {
				mApkDownloadView.setProgress(percent);
			}
		}
	};

	protected void listenerApkDownload() {
		// 当用户选择不安装,从后台切回来时
		if (!isCancelInstall) {
			// While a download is running, the dialog is shown and seeded with the current
			// percent, so it does not start from zero.
			if (APKDownloadManager.getInstance().getState() == APKDownloadManager.STATE_DOWNLOADING) {
				showApkDownloadDialog();
				mApkDownloadView.setProgress(APKDownloadManager.getInstance()
						.getProgress());
			}
			// A finished download is installed immediately and a failed one shows a toast. Any
			// other state, including downloading, attaches the listener for later updates.
			if (APKDownloadManager.getInstance().getState() == APKDownloadManager.STATE_FINISH) {
				installApk(new File(APKDownloadManager.getInstance().getPath()));
			} else if (APKDownloadManager.getInstance().getState() == APKDownloadManager.STATE_FAILED) {
				ToastUtil.showShort(mContext, "APK下载失败");
			} else {
				APKDownloadManager.getInstance().addOnProgressListener(
						mApkDownloadListener);
			}
		}
	}

	protected void unListenerApkDownload() {
		// Detaching here means a paused activity gets no progress callbacks; listenerApkDownload
		// restores the dialog and the listener on resume.
		hideApkDownloadDialog();
		APKDownloadManager.getInstance().removeOnProgressListener(
				mApkDownloadListener);
	}
}
