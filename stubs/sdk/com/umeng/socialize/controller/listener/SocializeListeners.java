/*
 * Groups the callbacks through which Service and UMSsoHandler report sign-in, share and user-info
 * results.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's SocializeListeners (not the real SDK): the listener types.
 */
public class SocializeListeners {
	public interface OnCustomPlatformClickListener { void onClick(CustomPlatform platform, SocializeEntity entity, SnsPostListener listener); }
	public interface SnsPostListener { void onStart(); void onComplete(SHARE_MEDIA media, int code, SocializeEntity entity); }
	public interface UMAuthListener { void onStart(SHARE_MEDIA media); void onComplete(Bundle value, SHARE_MEDIA media); void onError(SocializeException e, SHARE_MEDIA media); void onCancel(SHARE_MEDIA media); }
	public interface UMDataListener { void onComplete(int status, Map<String, Object> info); }
}
