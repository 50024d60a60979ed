/*
 * Declares the calls the app makes; UMServiceFactory's Service implements each without network
 * traffic.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng social SDK's UMSocialService (not the real SDK); UMServiceFactory gives it.
 */
public interface UMSocialService {
	void directShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener);
	void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener);
	SocializeConfig getConfig();
	void getUserInfo(Context context, SocializeListeners.UMDataListener listener);
	void openUserCenter(Context context, int flags);
	void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener);
	void setShareContent(String content);
	void setShareImage(UMImage image);
}
