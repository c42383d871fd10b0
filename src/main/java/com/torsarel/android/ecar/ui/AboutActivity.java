/*
 * About screen that shows the installed app's version name and the national service hotline.
 * Tapping the hotline opens the phone dialer with that number. Setup runs through the base
 * activity's hooks: layout, view lookup, data, then events.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 关于界面：终端用户选择菜单【关于】项时，跳转至该界面
 */

public class AboutActivity extends BaseTitleActivity {
	TextView nationalServiceHotlineTv;		// 全国服务热线
	TextView versionTv;						// 版本号
	@Override
	protected int getContentLayout() {
		return R.layout.activity_about_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		nationalServiceHotlineTv = (TextView) findView(R.id.national_service_hotline_tv);
		versionTv = (TextView) findView(R.id.version_tv);
	}

	@Override
	protected void initData() {
		// Title with a back icon only; the right-hand slots use TitleView.NONE.
		tlvTitle.show(R.string.title_about, R.drawable.back, TitleView.NONE, TitleView.NONE);
		PackageManager manager = getPackageManager();
		try {
			// Reads this package's own info; version name "1.2" is shown as "v 1.2".
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, the version field keeps its layout text.
			versionTv.setText("v " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initEvent() {
		nationalServiceHotlineTv.setOnClickListener(listener);
	}
	
	/**
	 * 统一点击事件监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.national_service_hotline_tv:		// 点击全国服务热线进行拨号
				// The dial number is whatever text the hotline view shows. DIAL only fills in the
				// dialer, so the user still has to confirm the call.
				Intent intent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + nationalServiceHotlineTv.getText()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

}
