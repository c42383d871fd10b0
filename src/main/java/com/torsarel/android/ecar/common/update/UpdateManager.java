/*
 * Asks the server whether a newer app version exists and reports the outcome as a broadcast with
 * action "com.torsarel.qtqx.update_version_receiver". requestVersion turns the installed
 * versionName into a comparable integer and calls UpdateEngine.getAppUpdate. Its callback compares
 * that integer with the server version and posts UPDATE_SUCCESS, UPDATE_FAILED or UPDATE_NO_NEW to
 * mHandler. The handler turns each message into intent extras. For an available update, it picks a
 * must-update, tip or no-tip state from the force flag and stored preferences. mRequestState skips
 * new requests while one is loading.
 */
package com.torsarel.android.ecar.common.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.torsarel.android.ecar.common.update.request.Version;
import com.torsarel.android.ecar.engine.UpdateEngine;
import com.torsarel.android.ecar.engine.callback.UpdateCallback;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.Calendar;

public class UpdateManager {

	// 7天时间
	private static final long SEVEN_DAY_MILLIONS = 7 * 24 * 60 * 60 * 1000;

	private static final int UPDATE_SUCCESS = 0;

	private static final int UPDATE_FAILED = 1;

	private static final int UPDATE_NO_NEW = 2;

	private static final int REQUEST_LOADING = 0;

	private static final int REQUEST_FINISH = 1;

	private static final int REQUEST_NONE = -1;

	/**
	 * Only REQUEST_LOADING blocks a new request, so a finished request allows another check.
	 */
	private int mRequestState = REQUEST_NONE;

	private Context mContext;

	private static volatile UpdateManager mInstance;

	private UpdateManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static UpdateManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (UpdateManager.class) {
				if (mInstance == null) {
					mInstance = new UpdateManager(context);
				}
			}
		}
		return mInstance;
	}

	public void requestVersion() {
		if (mRequestState == REQUEST_LOADING) {
			return;
		}
		String currentVer = null;
		try {
			// If the package lookup fails, currentVer stays null and no request or broadcast
			// happens.
			currentVer = getCurrentVersion();
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (!StringUtils.isNullOrEmpty(currentVer)) {

			// At least three dot-separated numeric parts are needed, or indexing or parseInt
			// throws. Parts are weighted 1000000/1000/1, e.g. 1.2.3 gives 1002003, so each part
			// may reach 999.
			String[] versionCurStr = currentVer.split("\\.");

			// 版本号 x.y.z 换算为 x*1000000 + y*1000 + z 进行比较
			final int currentVersion = Integer.parseInt(versionCurStr[0]) * 1000000
					+ Integer.parseInt(versionCurStr[1]) * 1000 + Integer.parseInt(versionCurStr[2]);

			// Set only after the version parses, so a parse exception does not leave the state
			// stuck at loading.
			mRequestState = REQUEST_LOADING;
			UpdateEngine.getAppUpdate(currentVer, new UpdateCallback() {

				@Override
				public void onSucceed(Version result, String msg) {
					mRequestState = REQUEST_FINISH;
					if (result == null) {
						mHandler.sendMessage(mHandler.obtainMessage(UPDATE_FAILED, "服务器错误"));
					} else {
						String versionDesStr = result.getAppVersion();
						String[] severArr = versionDesStr.split("\\.");
						// The server version must have exactly three parts, while the local one
						// needs at least three. Non-numeric parts still throw
						// NumberFormatException inside the callback.
						if (severArr.length != 3) {
							mHandler.sendMessage(mHandler.obtainMessage(UPDATE_FAILED, "服务器版本信息错误"));
							return;
						}
						int serverVersion = Integer.parseInt(severArr[0]) * 1000000 + Integer.parseInt(severArr[1]) * 1000
								+ Integer.parseInt(severArr[2]);

						// The comparison is numeric, not textual. For example, local 1.2.3
						// (1002003) against server 1.2.10 (1002010) offers the update, and equal
						// versions count as no new version.
						if (currentVersion >= serverVersion) {
							mHandler.sendMessage(mHandler.obtainMessage(UPDATE_NO_NEW, "已是最新版本"));
							return;
						}
						mHandler.sendMessage(mHandler.obtainMessage(UPDATE_SUCCESS, result));
					}
					// This is reached after a null result (a failure, so no new version is stored) or
					// an offered update, never after the two early returns.
					SPUtils.setBoolean(mContext, "has_new_version", result != null);
				}

				@Override
				public void onFailed(int errorCode, String msg) {
					// Resetting the state here allows a retry after a failure.
					mRequestState = REQUEST_FINISH;
					// A null or empty message is replaced with a default description.
					String description = StringUtils.isNullOrEmpty(msg) ? "获取版本信息失败" : msg;

					mHandler.sendMessage(mHandler.obtainMessage(UPDATE_FAILED, description));
					SPUtils.setBoolean(mContext, "has_new_version", false);
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message type, including an unknown one, ends in one broadcast, because the
			// send happens after the switch.
			Intent intent = new Intent("com.torsarel.qtqx.update_version_receiver");
			switch (msg.what) {
			case UPDATE_SUCCESS:
				Version version = (Version) msg.obj;

				intent.putExtra("update_is_update", true);
				intent.putExtra("update_is_force", version.isForceUpdate());
				intent.putExtra("update_version", version.getAppVersion());
				intent.putExtra("update_description", version.getAppDesc());
				intent.putExtra("update_url", version.getRestoreUrl());

				// 1.强制更新
				if (version.isForceUpdate()) {
					// A forced update skips the reminder checks below.
					intent.putExtra("update_state", ConstData.UPDATE_STATE_MUST_UPDATE);
					break;
				}

				// These preference keys are read here but not written anywhere in this class.
				String localVersion = SPUtils.getString(mContext, "update_local_version", "");
				Boolean isShowDialog = SPUtils.getBoolean(mContext, "update_is_show_dialog", true);

				// 时间判断
				Long lastShowTime = SPUtils.getLong(mContext, "update_show_time", 0L);
				Long nowTime = Calendar.getInstance().getTimeInMillis();
				boolean isTimeOut = false;
				// With the default lastShowTime of 0, the first check always counts as timed out,
				// so the user is prompted.
				if (nowTime - lastShowTime > SEVEN_DAY_MILLIONS) {
					isTimeOut = true;
				}

				// 2.是否在7天内提醒过
				// 3.可选更新
				if (localVersion.equals(version.getAppVersion()) && !isShowDialog && !isTimeOut) {
					// The prompt is suppressed only if all three hold: the stored version matches
					// the offered one, the dialog flag is false, and the last prompt was within 7
					// days. Otherwise the update is shown as a tip.
					intent.putExtra("update_state", ConstData.UPDATE_STATE_NOT_UPDATE);
				} else {
					intent.putExtra("update_state", ConstData.UPDATE_STATE_TIP_UPDATE);
				}
				break;
			case UPDATE_FAILED:
				intent.putExtra("update_state", ConstData.UPDATE_STATE_FAILED);
				String error = (String) msg.obj;
				intent.putExtra("update_failed_description", error);
				break;
			case UPDATE_NO_NEW:
				intent.putExtra("update_state", ConstData.UPDATE_STATE_NO_NEW);
				break;
			default:
				break;
			}
			Logger.d("apk更新下载,发送广播");
			mContext.sendBroadcast(intent);
		};
	};

	// 获取客户端版本号信息
	private String getCurrentVersion() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是当前应用的包名

		PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		return packInfo.versionName;
	}

}
