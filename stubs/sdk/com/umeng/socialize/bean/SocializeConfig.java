package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

// TODO issue 9
public class SocializeConfig {
	public void addCustomPlatform(CustomPlatform platform) {}
	public UMSsoHandler getSsoHandler(int requestCode) { return null; }
	public void setSsoHandler(UMSsoHandler handler) {}
	public void supportQQPlatform(Activity activity, String appId) {}
	public void supportWXPlatform(Context context, String appId, String url) {}
	public void supportWXCirclePlatform(Context context, String appId, String url) {}
}
