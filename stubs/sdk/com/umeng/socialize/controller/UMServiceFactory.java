package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng social SDK's UMServiceFactory and its UMSocialService (not the real SDK); one
 * service per descriptor, as with the SDK. Sign-in: through the platform's SSO handler when the config
 * has one (its answer comes as an Activity result), else a web sign-in that at once gives a new "uid"
 * and "access_key"; getUserInfo then gives that user. Share: answers 200, or a failure code when the
 * platform's client app (WeChat, QQ) is not installed. The user center is a dialog with the signed-in
 * account. Nothing leaves the machine.
 */
public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new Service();
			services.put(descriptor, service);
		}
		return service;
	}

	private static final class Service implements UMSocialService {
		private static final int OK = 200;
		private static final int FAILED = 40000;
		private final SocializeConfig config = new SocializeConfig();
		// 网页登录的账号
		private volatile String uid;

		@Override
		public SocializeConfig getConfig() {
			return config;
		}

		@Override
		public void setShareContent(String content) {
		}

		@Override
		public void setShareImage(UMImage image) {
		}

		@Override
		public void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
			listener.onStart(media);
			UMSsoHandler sso = config.getSsoHandler(UMSsoHandler.requestCode(media));
			if (sso != null) {
				sso.authorize((Activity) context, listener);
				return;
			}
			uid = String.valueOf(1000000000L + new SecureRandom().nextInt(Integer.MAX_VALUE));
			Bundle value = new Bundle();
			value.putString("uid", uid);
			value.putString("access_key", UUID.randomUUID().toString().replace("-", ""));
			listener.onComplete(value, media);
		}

		@Override
		public void getUserInfo(Context context, SocializeListeners.UMDataListener listener) {
			String id = uid;
			if (id == null) {
				listener.onComplete(FAILED, null);
				return;
			}
			Map<String, Object> info = new HashMap<>();
			info.put("id", id);
			info.put("screen_name", "用户" + id);
			info.put("profile_image_url", "http://tp1.sinaimg.cn/" + id + "/50/0/1");
			listener.onComplete(OK, info);
		}

		@Override
		public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
			listener.onStart();
			String client = media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE ? "com.tencent.mm"
					: media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : null;
			listener.onComplete(media, client == null || installed(context, client) ? OK : FAILED, new SocializeEntity());
		}

		@Override
		public void directShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
			postShare(context, media, listener);
		}

		@Override
		public void openUserCenter(Context context, int flags) {
			String id = uid;
			new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context).setTitle("个人中心")
					.setMessage(id == null ? "未登录" : "已登录: " + id).show());
		}

		private static boolean installed(Context context, String packageName) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}
}
