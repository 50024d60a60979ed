/*
 * Reads grid page settings from JSON, defaulting to 3 columns, visible, and an empty items array.
 * The json argument must not be null.
 */
package com.obvanex.appcloud.core.page;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网格图片页配置 {numColumns, visible, items}
 */
public class PageConfig {

	public int numColumns;
	public boolean visible;
	public JSONArray items;

	public PageConfig(JSONObject json) {
		numColumns = json.optInt("numColumns", 3);
		visible = json.optBoolean("visible", true);
		items = json.optJSONArray("items");
		if (items == null) {
			items = new JSONArray();
		}
	}
}
