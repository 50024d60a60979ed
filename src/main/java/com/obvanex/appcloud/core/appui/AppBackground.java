package com.obvanex.appcloud.core.appui;

import com.obvanex.appcloud.activity.AppcloudActivity;

// TODO issue 4
public class AppBackground {
	public AppBackground(AppcloudActivity activity) {}
	public void setBackground(String json) {}
}
