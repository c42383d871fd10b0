/*
 * Starts an update check by sending the current version as the only query parameter of a GET
 * through BaseApi.
 */
package com.torsarel.android.ecar.common.update.request;

import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateEngine {

    /**
     * 检查更新
     *
     * @param url      检查更新url
     * @param version  当前版本号
     * @param callback 检查更新回调
     */
    public static void request(String url, String version, UpdateCallback callback) {

        // Missing input returns without calling the callback, so the caller gets no result at all.
        if (StringUtils.isNullOrEmpty(version) || StringUtils.isNullOrEmpty(url)) {

            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("version", version);
        new BaseApi().httpGet(url, params, callback);
    }

}
