/*
 * Reports that a push notification was opened by posting appid, uuid, msgid and refernum as form
 * fields to the server's receipt path.
 */
package com.obvanex.appcloud.activity;

import android.content.Context;

import com.obvanex.appcloud.net.NetworkUtil;
import com.obvanex.appcloud.util.AppConfig;
import com.obvanex.appcloud.util.EventReporter;
import com.obvanex.appcloud.util.InstallationId;

/**
 * 推送消息: 消息通知被点击后向AppCloud服务器发送消息回执(带客户端ID)
 */
public final class PushService {

	/**
	 * 描述:在工作线程中POST消息回执到 root_path + "receipt"
	 * @param msgId 消息ID
	 * @param refer 回执编号的字符串资源ID
	 */
	public static void sendReceipt(Context context, String msgId, int refer) {
		AppConfig config = AppConfig.getInstance(context);
		// refer is a string resource ID resolved through context.getString; appid, msgid and the
		// resolved string pass through NetworkUtil.encode, while the installation ID is appended
		// as returned.
		EventReporter.post(config.getRootPath() + "receipt", "appid=" + NetworkUtil.encode(config.getAppId())
				+ "&uuid=" + InstallationId.getInstallationId(context) + "&msgid=" + NetworkUtil.encode(msgId)
				+ "&refernum=" + NetworkUtil.encode(context.getString(refer)));
	}
}
