/*
 * Null-tolerant readers over org.json objects and arrays, parsers that return null instead of
 * throwing, and a mapper from song JSON to DownloadItem.
 */
package com.obvanex.appcloud.util;

import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON读取(对象为null或键不存在时返回默认值)
 */
public final class JsonUtil {

	public static String getString(JSONObject obj, String key, String def) {
		// The isNull check is needed because optString turns a JSON null into the text "null".
		// With the check, a missing key and a null value both give def, while a number or boolean
		// comes back as its text.
		return obj == null || obj.isNull(key) ? def : obj.optString(key, def);
	}

	public static int getInt(JSONObject obj, String key, int def) {
		// optInt also converts numeric strings, so {"n":"5"} gives 5; a non-numeric value gives
		// def.
		return obj == null ? def : obj.optInt(key, def);
	}

	public static boolean getBoolean(JSONObject obj, String key, boolean def) {
		return obj == null ? def : obj.optBoolean(key, def);
	}

	public static JSONObject getObject(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONObject(key);
	}

	public static JSONObject getObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONObject parseObject(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray parseArray(String json) {
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 描述:由歌曲JSON生成歌曲项
	 */
	public static DownloadItem toSong(JSONObject json) {
		// The argument order must match DownloadItem's constructor; each absent key passes null.
		return new DownloadItem(getString(json, "singer", null), getString(json, "name", null),
				getString(json, "url", null), getString(json, "songId", null),
				getString(json, "category", null), getString(json, "target", null),
				getString(json, "lyricUrl", null), getString(json, "imageUrl", null),
				getString(json, "url_prefix", null), getString(json, "param", null),
				getString(json, "nodehome", null), getString(json, "nodesonglrc", null),
				getString(json, "nodereview", null));
	}
}
