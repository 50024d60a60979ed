/*
 * Holds the link prefixes, target names, intent extra keys and broadcast actions shared across the
 * app, plus static helpers for MD5 naming, file-name extraction, installed-package checks and
 * redirect resolution. appContext is a mutable static that ConfigUtil reads to reach storage, so
 * it must be assigned before that runs.
 */
package com.obvanex.appcloud.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用常量与通用方法
 */
public final class AppConstants {

	public static final boolean DEBUG = false;
	// 应用上下文(活动创建时设置)
	public static Context appContext;

	// assets中的配置文件
	public static final String CONFIG_FILE_NAME = "appcloud.properties";
	// 主题地址: root_path + APP_PATH_SEPARATOR + app_id
	public static final String APP_PATH_SEPARATOR = "theme/";
	// 节点属性地址: root_path + NODE_URL_PREFIX + 查询串 + "&node=" + 节点名
	public static final String NODE_URL_PREFIX = "node?";

	// 链接协议
	public static final String LAYOUT_NAME = "layout:";
	public static final String ACTION_NAME = "action:";
	public static final String INTENT_NAME = "intent:";
	public static final String OPEN_PAGE_NAME = "open:";
	public static final String DIRECT_VIEW_PREFIX = "tel:";
	public static final String SYSTEM_VIEW_PREFIX = "sms:";
	public static final String EXTERNAL_VIEW_PREFIX = "market:";

	// 打开目标
	public static final String TARGET = "target";
	public static final String TARGET_CURRENT = "current";
	public static final String TARGET_LAYOUT = "layout";
	public static final String TARGET_DEFAULT = "default";
	public static final String TARGET_SEND = "send";
	public static final String TARGET_COLUMN = "column";
	// 链接中的目标前缀
	public static final String PREFIX_CURRENT = "_current:";
	public static final String PREFIX_LAYOUT = "_layout:";
	public static final String PREFIX_DEFAULT = "_default:";
	public static final String PREFIX_COLUMN = "_column:";
	public static final String PREFIX_SEND = "_send:";

	// Intent参数
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_NEW_PAGE = "new_page";
	public static final String EXTRA_INDEX = "index";
	public static final String INTENT_TYPE_APPCLOUD_PATH = "appcloud_path";
	public static final String CLOUD_D = "cloud_d";
	public static final String GRID_URL_SUFFIX = "&detail=1";

	// 相册
	public static final String PHOTO_CID_KEY = "cid=";
	public static final String PHOTO_SINGLE_SUFFIX = "&single=1";

	// 页面脚本
	public static final String JS_CALLBACK_PREFIX = "javascript:";

	// 对话框与标题
	public static final String DIALOG_TYPE_TIP = "tip";
	public static final String DIALOG_TYPE_SHOW = "show";
	public static final String TITLE_CONTEXT = "title";

	// 音频配置键
	public static final int AUDIO_CONFIG = 1;

	// 广播
	public static final String ACTION_VEDIO_CREATE = "com.obvanex.appcloud.ACTION_VEDIO_CREATE";
	public static final String ACTION_VEDIO_BACK = "com.obvanex.appcloud.ACTION_VEDIO_BACK";
	public static final String ACTION_WHISPER_PLAY = "com.obvanex.appcloud.ACTION_WHISPER_PLAY";
	public static final String ACTION_WHISPER_STOP = "com.obvanex.appcloud.ACTION_WHISPER_STOP";

	/**
	 * toMd5 and hashName both return the lowercase hex MD5 of the UTF-8 bytes, or null for null,
	 * so names made by either one match.
	 */
	public static String toMd5(String s) {
		return StringUtil.digest(s);
	}

	public static String hashName(String s) {
		return StringUtil.digest(s);
	}

	/**
	 * 描述:取URL中的文件名
	 */
	public static String getFileName(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package data; only whether NameNotFoundException is thrown
			// matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 描述:跟随重定向得到最终地址，失败时返回null(在工作线程中调用)
	 */
	public static String normalizeUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			// HEAD fetches no body, and HttpURLConnection follows same-protocol redirects by
			// default.
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The status code is ignored. The call sends the request and resolves redirects, so
			// getURL must come after it.
			conn.getResponseCode();
			String result = conn.getURL().toString();
			conn.disconnect();
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
