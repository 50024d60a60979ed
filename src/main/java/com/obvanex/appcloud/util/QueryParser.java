/*
 * Splits a query string, or the part after the first ? of a URL, into names and UTF-8-decoded
 * values in first-seen order. A repeated name replaces the earlier value.
 */
package com.obvanex.appcloud.util;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询串解析: "a=1&b=2"(或带?的地址)解析为参数表
 */
public final class QueryParser {

	/**
	 * 描述:解析查询串，地址只取?后的部分，参数值按UTF-8解码
	 */
	public static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null) {
			return map;
		}
		int start = query.indexOf('?');
		if (start >= 0) {
			query = query.substring(start + 1);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			// Example: "?a=1&b&c=x%20y" gives a=1, b="" and c="x y". Names are not decoded, and an
			// undecodable value is kept raw.
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// 保留原值
			}
			map.put(name, value);
		}
		return map;
	}
}
