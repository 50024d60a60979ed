package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's SocializeConfig (not the real SDK): keeps the SSO handlers by
 * their request codes; QQ support adds the QQ client's SSO handler. WeChat support needs nothing here
 * (sharing to WeChat needs the WeChat client).
 */
public class SocializeConfig {
	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<>();

	public void addCustomPlatform(CustomPlatform platform) {
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.requestCode, handler);
	}

	public void supportQQPlatform(Activity activity, String appId) {
		setSsoHandler(new UMSsoHandler(SHARE_MEDIA.QQ));
	}

	public void supportWXPlatform(Context context, String appId, String url) {
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
	}
}
