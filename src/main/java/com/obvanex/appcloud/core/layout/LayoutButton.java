package com.obvanex.appcloud.core.layout;

import android.view.View;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.ButtonIconLoader;
import com.obvanex.appcloud.core.listener.ViewClickListener;
import com.obvanex.appcloud.core.style.ButtonStyle;

import org.json.JSONObject;

// TODO issue 4
public class LayoutButton extends View {
	public ButtonStyle style = new ButtonStyle();
	public ButtonIconLoader iconLoader = new ButtonIconLoader();
	public LayoutButton(AppcloudActivity activity) { super(activity); }
	public void parse(JSONObject json) {}
	public void build() {}
	public boolean isActive() { return false; }
	public void setActive(boolean active) {}
	public void setOnViewClickListener(ViewClickListener listener) {}
}
