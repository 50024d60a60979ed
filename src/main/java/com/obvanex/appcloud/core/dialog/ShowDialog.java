package com.obvanex.appcloud.core.dialog;

import com.obvanex.appcloud.activity.AppcloudActivity;

// TODO issue 4
public class ShowDialog {
	public ShowDialog(AppcloudActivity activity) {}
	public void show(String json) {}
}
