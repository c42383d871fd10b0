/*
 * Unwraps a second envelope: the data string is parsed again as a ResultData, and that inner data
 * field is what becomes the ImagePath.
 */
package com.torsarel.android.ecar.engine.callback;

import com.alibaba.fastjson.JSON;
import com.torsarel.android.ecar.bean.ImagePath;
import com.torsarel.android.ecar.engine.base.BaseCallback;
import com.torsarel.android.ecar.engine.vo.ResultData;
import com.torsarel.android.ecar.util.StringUtils;

/**
 * 图片回调
 * 
 * */

public abstract class ImageCallback extends BaseCallback<ImagePath> {

	@Override
	public ImagePath transform(String data) {
		ResultData resultData = JSON.parseObject(data, ResultData.class);
		if (resultData != null && !StringUtils.isNullOrEmpty(resultData.getData())) {
			return JSON.parseObject(resultData.getData(), ImagePath.class);
		}
		// Reached when the inner envelope is missing or its own data is empty; onSucceed then
		// receives null.
		return null;
	}
}
