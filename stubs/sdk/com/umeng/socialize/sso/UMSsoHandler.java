package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the Umeng social SDK's UMSsoHandler (not the real SDK): signs in through the platform's
 * client app. As with the SDK, the client's sign-in page (SsoAuthActivity stands in for it) answers for
 * an Activity result with the handler's request code, and the app hands that result to
 * authorizeCallBack, which gives the listener the page's "uid" and "access_token" (or a cancel).
 */
public class UMSsoHandler {
	public final int requestCode;
	private final SHARE_MEDIA media;
	private SocializeListeners.UMAuthListener listener;

	public UMSsoHandler(SHARE_MEDIA media) {
		this.media = media;
		requestCode = requestCode(media);
	}

	public static int requestCode(SHARE_MEDIA media) {
		return 5650 + media.ordinal();
	}

	public void authorize(Activity activity, SocializeListeners.UMAuthListener listener) {
		this.listener = listener;
		activity.startActivityForResult(new Intent(activity, SsoAuthActivity.class), requestCode);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		SocializeListeners.UMAuthListener waiting = listener;
		listener = null;
		if (waiting == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			waiting.onComplete(data.getExtras(), media);
		} else {
			waiting.onCancel(media);
		}
	}
}
