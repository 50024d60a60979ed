/*
 * Base for download views, holding the page whose layout areas they are placed in.
 */
package com.obvanex.appcloud.core.appui.clazz;

import com.obvanex.appcloud.activity.AppcloudActivity;

/**
 * 下载视图的基类: 持有所在页面(视图放在页面布局的区域中)
 */
public class BaseDownloadView {

	protected AppcloudActivity activity;

	public BaseDownloadView(AppcloudActivity activity) {
		this.activity = activity;
	}
}
