/*
 * Bottom tab bar built from a JSON array of {name, href, icon} items laid out in a horizontal
 * LinearLayout. setContent rebuilds every tab, loading an icon when one is given and wiring a
 * click that passes the href to schemaProcesser. setAttribute changes the bar background and the
 * stored text color. indexOfColumn finds a tab by its href.
 */
package com.obvanex.appcloud.core.layout;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.ButtonIconLoader;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部栏目栏: 每个栏目{name, href, icon}一个标签，点击打开其链接
 */
public class FooterToolbar {

	private final AppcloudActivity activity;
	private final LinearLayout view;
	private JSONArray items = new JSONArray();
	private int textColor = Color.WHITE;

	public FooterToolbar(AppcloudActivity activity) {
		this.activity = activity;
		view = new LinearLayout(activity);
		view.setBackgroundColor(0xFF222222);
	}

	public View getView() {
		return view;
	}

	/**
	 * 描述:栏目标签
	 */
	public void setContent(JSONArray array) {
		// A null array becomes empty, and a non-object entry becomes an empty object, which gives
		// a tab with empty text and href.
		items = array == null ? new JSONArray() : array;
		view.removeAllViews();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null) {
				item = new JSONObject();
			}
			TextView tab = new TextView(activity);
			tab.setText(item.optString("name"));
			// The color is read when the tab is made, so a color set through setAttribute only
			// applies to tabs built by a later setContent.
			tab.setTextColor(textColor);
			tab.setGravity(Gravity.CENTER);
			int pad = BitmapUtil.dp(6);
			tab.setPadding(pad, pad, pad, pad);
			String icon = item.optString("icon");
			if (icon.length() > 0) {
				new ButtonIconLoader(activity, tab).load(icon);
			}
			final String href = item.optString("href");
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.schemaProcesser.handleHref(href);
				}
			});
			// Width 0 with weight 1 splits the bar equally among the tabs.
			view.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * 描述:栏目栏属性 {background:'#颜色', color:'#文字颜色'}
	 */
	public void setAttribute(JSONObject config) {
		if (config == null) {
			return;
		}
		// The background is applied before the color is parsed, so a bad color still keeps a valid
		// new background, while a bad background skips the color as well.
		try {
			if (config.has("background")) {
				view.setBackgroundColor(Color.parseColor(config.optString("background")));
			}
			if (config.has("color")) {
				textColor = Color.parseColor(config.optString("color"));
			}
		} catch (IllegalArgumentException e) {
			// 颜色无效时保持原样
		}
	}

	/**
	 * 描述:链接(去掉栏目前缀)为href的栏目位置，没有时为-1
	 */
	public int indexOfColumn(String href) {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			String column = item == null ? "" : item.optString("href");
			// Example: an item whose href is PREFIX_COLUMN followed by news matches
			// indexOfColumn("news"). The argument itself is compared as given.
			if (column.startsWith(AppConstants.PREFIX_COLUMN)) {
				column = column.substring(AppConstants.PREFIX_COLUMN.length());
			}
			if (column.equals(href)) {
				return i;
			}
		}
		return -1;
	}
}
