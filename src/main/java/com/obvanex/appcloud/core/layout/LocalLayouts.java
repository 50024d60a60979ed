/*
 * Maps layout names to built-in JSON content, so these nodes need no server fetch. name strips the
 * LAYOUT_NAME prefix. isLocalLayout requires both that prefix and a known name, while
 * getLocalLayout also finds a bare name such as downloadmgr.
 */
package com.obvanex.appcloud.core.layout;

import com.obvanex.appcloud.core.appui.beans.UiAttribute;
import com.obvanex.appcloud.util.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地布局: 不需要从服务器加载属性的节点(layout:名称)
 */
public final class LocalLayouts {

	private static final Map<String, String> LAYOUTS = new HashMap<String, String>();

	static {
		LAYOUTS.put("default_layout", "{}");
		LAYOUTS.put("downloadmgr", "{\"downloader\":{}}");
	}

	private static String name(String url) {
		return url != null && url.startsWith(AppConstants.LAYOUT_NAME) ? url.substring(AppConstants.LAYOUT_NAME.length()) : url;
	}

	public static boolean isLocalLayout(String url) {
		return url != null && url.startsWith(AppConstants.LAYOUT_NAME) && LAYOUTS.containsKey(name(url));
	}

	public static UiAttribute getLocalLayout(String url) {
		String content = LAYOUTS.get(name(url));
		if (content == null) {
			return null;
		}
		// The result keeps the URL exactly as passed, together with the content string.
		UiAttribute attr = new UiAttribute();
		attr.setUrl(url);
		attr.setContent(content);
		return attr;
	}
}
