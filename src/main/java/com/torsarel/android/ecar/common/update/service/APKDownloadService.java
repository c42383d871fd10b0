/*
 * Downloads an APK in the background and reports its progress through a notification and the
 * shared APKDownloadManager singleton. onHandleIntent takes a partial wake lock, marks the manager
 * as downloading, records the target path and starts an xUtils download. The download callbacks
 * then update the manager's state and progress and store a finished flag in shared preferences.
 * They also release the wake lock on success or failure. The notification and manager fields are
 * set in onHandleIntent and read by those callbacks, so they must be assigned before the download
 * starts.
 */
package com.torsarel.android.ecar.common.update.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torsarel.android.ecar.common.update.APKDownloadManager;
import com.torsarel.android.ecar.common.update.NotificationMgr;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;

import java.io.File;

public class APKDownloadService extends IntentService {

    /**
     * Local notification states used only by updateNotification, separate from the manager's own
     * state constants.
     */
    private static final int STATE_FAILED = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_SUCCESS = 2;

    private NotificationMgr mNotificationManager;
    private APKDownloadManager mDownloadManager;

    public APKDownloadService() {
        this("APK_DOWNLOAD_SERVICE");
    }

    public APKDownloadService(String name) {
        super(name);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {

        // A partial wake lock keeps the CPU running while the screen is off. It is released only
        // in onSuccess or onFailure.
        final PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ApkDownloadWakeLock");
        wakeLock.acquire();

        mNotificationManager = NotificationMgr.getInstance();
        mDownloadManager = APKDownloadManager.getInstance();
        mDownloadManager.setState(APKDownloadManager.STATE_DOWNLOADING);

        final String url = intent.getStringExtra("apk_download_url");
        // This path is both the download target and the file deleted when the download fails.
        final String localUrl = intent.getStringExtra("apk_download_local_path");

        mDownloadManager.setPath(localUrl);

        Logger.d("apk下载地址:" + url);
        Logger.d("apk本地保存地址:" + localUrl);

        // 通知用户开始下载
        mNotificationManager.showDownloadNotification("e电车APK下载", "下载进度:0%");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, localUrl, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                Logger.d("apk download onSuccess");

                mDownloadManager.setState(APKDownloadManager.STATE_FINISH);

                // 更新数据
                SPUtils.setBoolean(APKDownloadService.this.getApplicationContext(), "apk_download_finish", true);
                // isHeld guards the release, because releasing a reference-counted wake lock that
                // is not held throws a RuntimeException.
                if (wakeLock.isHeld())
                    wakeLock.release();

                updateNotification(STATE_SUCCESS, 100);

            }

            @Override
            public void onFailure(HttpException error, String msg) {

                Logger.d("apk download failed");

                mDownloadManager.setState(APKDownloadManager.STATE_FAILED);

                // 删除失败文件
                File file = new File(localUrl);
                if (file.exists()) {
                    file.delete();
                }

                SPUtils.setBoolean(APKDownloadService.this.getApplicationContext(), "apk_download_finish", false);
                if (wakeLock.isHeld())
                    wakeLock.release();

                updateNotification(STATE_FAILED, 0);

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

                // current is a long, so 100 * current is computed as a long before the cast. For
                // example, 500000 of 2000000 bytes gives 50.
                int progress = (int) (100 * current / total);

                Logger.d("apk下载进度:" + progress + "%");

                mDownloadManager.setProgress(progress);

                // 更新通知栏进度
                updateNotification(STATE_PROGRESS, progress);
            }
        });
    }

    private void updateNotification(int state, int progress) {

        // Any other state value shows nothing.
        switch (state) {
            case STATE_FAILED:
                mNotificationManager.showDownloadInfo("下载失败", "e电车APK文件已下载失败");
                break;
            case STATE_PROGRESS:
                mNotificationManager.updateDownloadProgress(progress);
                break;
            case STATE_SUCCESS:
                mNotificationManager.showDownloadInfo("下载完成", "e电车APK文件已下载完毕");
                break;
        }
    }

}
