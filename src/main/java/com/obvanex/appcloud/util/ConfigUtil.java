package com.obvanex.appcloud.util;

import org.json.JSONObject;

// TODO issue 5
public final class ConfigUtil {
	public static void saveConfig(JSONObject config) {}
}
