/*
 * Wraps a main-looper Handler whose messages carry a position in their what field. Each message is
 * handed to the PositionCallback as a timeout for that position, or dropped when the handler was
 * built without a callback.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 图片加载超时: timeoutHandler的消息(what为位置)到时交给回调，没有回调时不处理
 */
public class ImageLoadHandler {

	public final Handler timeoutHandler;

	public ImageLoadHandler() {
		this(null);
	}

	public ImageLoadHandler(final PositionCallback callback) {
		timeoutHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.onTimeout(msg.what);
				}
			}
		};
	}

	public interface PositionCallback {
		void onTimeout(int position);
	}
}
