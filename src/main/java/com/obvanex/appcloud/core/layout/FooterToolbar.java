package com.obvanex.appcloud.core.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONArray;
import org.json.JSONObject;

// TODO issue 4
public class FooterToolbar {
	private final LinearLayout view;
	public FooterToolbar(AppcloudActivity activity) { view = new LinearLayout(activity); }
	public View getView() { return view; }
	public void setContent(JSONArray array) {}
	public void setAttribute(JSONObject config) {}
	public int indexOfColumn(String column) { return -1; }
}
