/*
 * Builds a form from the app id, installation id, event type, node and extra, and POSTs it to
 * root_path + "event" on a new thread. report returns at once and the result is not passed back.
 */
package com.obvanex.appcloud.util;

import android.content.Context;

import com.obvanex.appcloud.net.NetworkUtil;

/**
 * 事件上报(0 页面浏览, 2 下载, 3 播放)，带客户端ID发送到AppCloud服务器
 */
public final class EventReporter {

	public static void report(Context context, String node, int type, String extra) {
		AppConfig config = AppConfig.getInstance(context);
		post(config.getRootPath() + "event", "appid=" + config.getAppId() + "&uuid="
				+ InstallationId.getInstallationId(context) + "&type=" + type + "&node=" + NetworkUtil.encode(node)
				+ "&extra=" + NetworkUtil.encode(extra));
	}

	/**
	 * 描述:在工作线程中以表单POST
	 */
	public static void post(final String url, final String form) {
		new Thread() {
			@Override
			public void run() {
				NetworkUtil.request(url, form);
			}
		}.start();
	}
}
