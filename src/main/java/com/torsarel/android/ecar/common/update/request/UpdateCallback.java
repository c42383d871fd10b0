/*
 * Update-check callback that logs the data string and parses it into a Version; subclasses supply
 * the outcome handlers.
 */
package com.torsarel.android.ecar.common.update.request;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.util.Logger;

public abstract class UpdateCallback implements ApiCallback<Version> {

    @Override
    public Version transform(String result) {
        Logger.d("apk update result:" + result);
        return JSON.parseObject(result, Version.class);
    }

}
