/*
 * The launch page; when it is brought back with a new intent carrying a path extra, it loads that
 * path into the existing page.
 */
package com.obvanex.appcloud.app_imusicapp3571;

import android.content.Intent;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.AppConstants;

/**
 * 主界面(启动页面): 持有音频播放与下载服务的生命周期
 */
public class AppMain extends AppcloudActivity {

	/**
	 * 描述:下载通知等带地址回到主界面时打开该地址
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see this one rather than the
		// launch intent.
		setIntent(intent);
		String path = intent.getStringExtra(AppConstants.INTENT_TYPE_APPCLOUD_PATH);
		if (path != null) {
			layoutManager.loadUrl(path);
		}
	}
}
