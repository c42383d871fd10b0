/*
 * Asks the server about a newer app version and broadcasts the outcome on the
 * update_version_receiver action. The installed versionName is sent as the query. On success the
 * service decides whether a dialog should be shown, remembers the server version in shared
 * preferences and broadcasts the update details. A failure broadcasts only a description.
 */
package com.torsarel.android.ecar.common.update.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torsarel.android.ecar.common.update.request.UpdateCallback;
import com.torsarel.android.ecar.common.update.request.UpdateEngine;
import com.torsarel.android.ecar.common.update.request.Version;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;

public class UpdateVersionService extends IntentService {

    public UpdateVersionService() {
        this("update_service");
    }

    public UpdateVersionService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Fallback version that is sent if the package lookup throws.
        String version = "1.0.0";

        try {
            version = getVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("this can never happen");
        }

        // Both preference values are read once here, before the request, and the callback captures
        // them.
        final String localUpdateVersion = SPUtils.getString(this, "update_local_version", "");
        final Boolean isShowUpdateDialog = SPUtils.getBoolean(this, "update_is_show_dialog", true);
        String url = intent.getStringExtra("update_url");

        UpdateEngine.request(url, version, new UpdateCallback() {
            // 成功
            @Override
            public void onSucceed(Version result) {
                // 成功但没有版本数据，与 UpdateManager 一样按失败处理
                if (result == null) {
                    onFailed("服务器错误");
                    return;
                }

                // Example: stored "2.0", server "2.0" and a stored flag of false give isShow
                // false; server "2.1" gives true whatever the flag.
                String appVersion = result.getAppVersion();
                // 版本未变且设置为不显示时不弹窗
                boolean isShow = !appVersion.equals(localUpdateVersion) || isShowUpdateDialog;

                // The server version is stored before the force check, so the next run compares
                // against it.
                SPUtils.setString(UpdateVersionService.this, "update_local_version", appVersion);

                // A forced update always shows the dialog, overriding both the flag and the
                // version comparison.
                if (result.isForceUpdate()) {
                    isShow = true;
                }

                Intent intent = new Intent();
                intent.putExtra("apk_update_type", 0);
                intent.putExtra("update_is_update", true);
                intent.putExtra("update_is_force", result.isForceUpdate());
                intent.putExtra("update_version", result.getAppVersion());
                intent.putExtra("update_description", result.getAppDesc());
                intent.putExtra("update_url", result.getRestoreUrl());
                intent.putExtra("update_is_show_dialog", isShow);
                intent.setAction("com.torsarel.qtqx.update_version_receiver");
                sendBroadcast(intent);
            }

            // 错误
            @Override
            public void onFailed(String msg) {

                // Network errors can deliver a null message, which is replaced here by a fallback
                // text.
                String s = (msg == null ? "未知错误" : msg);

                // Unlike the success broadcast, this one carries no update_is_update or
                // update_is_force extras.
                Intent intent = new Intent();
                intent.putExtra("apk_update_type", 0);
                intent.putExtra("update_description", s);
                intent.setAction("com.torsarel.qtqx.update_version_receiver");
                sendBroadcast(intent);
            }
        });
    }

    private String getVersionName() throws PackageManager.NameNotFoundException {

        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }
}
