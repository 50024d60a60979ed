package com.obvanex.appcloud.core.appui.clazz;

import android.widget.LinearLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标题按钮栏
 */
public final class ButtonBar extends LinearLayout {

	public ButtonBar(AppcloudActivity activity) {
		super(activity);
	}

	public void setToolbar(JSONArray array) {
		// TODO issue 4
	}

	public void setButtons(JSONArray array) {
		// TODO issue 4
	}

	public String getButton(JSONObject key) {
		// TODO issue 4
		return "";
	}
}
