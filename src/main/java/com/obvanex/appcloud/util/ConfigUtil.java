/*
 * Writes the JSON text to audio_config.json in the data directory, overwriting it;
 * AppConstants.appContext must already be set.
 */
package com.obvanex.appcloud.util;

import org.json.JSONObject;

/**
 * 保存页面设为全局的音频配置(应用数据目录下的audio_config.json)
 */
public final class ConfigUtil {

	private static final String FILE_NAME = "audio_config.json";

	public static void saveConfig(JSONObject config) {
		FileUtil.write(StorageUtil.getPath(AppConstants.appContext, StorageUtil.TYPE_DATA), FILE_NAME,
				config.toString());
	}
}
