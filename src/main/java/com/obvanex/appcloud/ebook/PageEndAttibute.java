/*
 * Holds the end-of-book button settings read from JSON, passing 0 and empty strings as JsonUtil's
 * fallback arguments for showFlag, text and url.
 */
package com.obvanex.appcloud.ebook;

import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 书末页按钮: 是否显示、文字与链接 {showFlag, text, url}
 */
public class PageEndAttibute implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private final int showFlag;
	private final String text;
	private final String url;

	public PageEndAttibute(JSONObject json) {
		showFlag = JsonUtil.getInt(json, "showFlag", 0);
		text = JsonUtil.getString(json, "text", "");
		url = JsonUtil.getString(json, "url", "");
	}

	public int getShowFlag() {
		return showFlag;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
