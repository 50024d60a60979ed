package com.obvanex.appcloud.util;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 事件上报(0 页面浏览, 2 下载, 3 播放)，带客户端ID发送到AppCloud服务器
 */
public final class EventReporter {

	public static void report(Context context, String node, int type, String extra) {
		AppConfig config = AppConfig.getInstance(context);
		final String url = config.getRootPath() + "event";
		final String body = "appid=" + config.getAppId() + "&uuid=" + InstallationId.getInstallationId(context)
				+ "&type=" + type + "&node=" + encode(node) + "&extra=" + encode(extra);
		new Thread() {
			@Override
			public void run() {
				post(url, body);
			}
		}.start();
	}

	/**
	 * 描述:以表单方式POST，返回响应码(失败为-1)
	 */
	public static int post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code;
		} catch (Exception e) {
			Log.w("EventReporter", "post failed: " + url);
			return -1;
		}
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
