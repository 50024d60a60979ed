/*
 * TextView button configured from JSON. parse stores the object and copies viewId, attrs and extra
 * into style. build then sets the text, padding and icon and wires the click. A click first
 * reports viewId to the ViewClickListener, then opens href through schemaProcesser when href is
 * non-empty.
 */
package com.obvanex.appcloud.core.layout;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.ButtonIconLoader;
import com.obvanex.appcloud.core.listener.ViewClickListener;
import com.obvanex.appcloud.core.style.ButtonStyle;
import com.obvanex.appcloud.util.BitmapUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布局按钮: {viewId, text, icon, href, attrs, extra}，点击时通知监听者并打开链接
 */
public class LayoutButton extends TextView {

	private static final int ACTIVE_COLOR = 0x44FFFFFF;

	private final AppcloudActivity activity;
	public ButtonStyle style = new ButtonStyle();
	public ButtonIconLoader iconLoader;
	private JSONObject json = new JSONObject();
	private boolean active;
	private ViewClickListener listener;

	public LayoutButton(AppcloudActivity activity) {
		super(activity);
		this.activity = activity;
		iconLoader = new ButtonIconLoader(activity, this);
	}

	/**
	 * 描述:读取按钮的JSON
	 */
	public void parse(JSONObject json) {
		// parse must run before build, which reads text and icon from this object. A null argument
		// acts as an empty object, giving viewId 0 and null attrs and extra.
		this.json = json == null ? new JSONObject() : json;
		style.viewId = this.json.optInt("viewId");
		style.attrs = this.json.optString("attrs", null);
		style.extra = this.json.optString("extra", null);
	}

	/**
	 * 描述:显示文字、加载图标、设置点击
	 */
	public void build() {
		setText(json.optString("text"));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = BitmapUtil.dp(8);
		setPadding(pad, pad, pad, pad);
		String icon = json.optString("icon");
		if (icon.length() > 0) {
			iconLoader.load(icon);
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewClick(style.viewId);
				}
				// href is read at click time, so a later parse changes where an existing button's
				// click goes.
				String href = json.optString("href");
				if (href.length() > 0) {
					activity.schemaProcesser.handleHref(href);
				}
			}
		});
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		setSelected(active);
		setBackgroundColor(active ? ACTIVE_COLOR : Color.TRANSPARENT);
	}

	public void setOnViewClickListener(ViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 描述:按钮的JSON与选中状态(交给网页)
	 */
	public String toJson() {
		try {
			// The JSON is copied through its string form, so adding active leaves the stored
			// object unchanged. On failure the result is an empty string.
			return new JSONObject(json.toString()).put("active", active).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
