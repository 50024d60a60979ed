package com.obvanex.appcloud.core.appui.clazz;

import com.obvanex.appcloud.activity.AppcloudActivity;

// TODO issue 6
public class BaseDownloadView {
	protected AppcloudActivity activity;
	public BaseDownloadView(AppcloudActivity activity) { this.activity = activity; }
}
