package com.obvanex.appcloud.core.appui.clazz;

import android.os.Handler;
import android.os.Looper;

// TODO issue 7
public class ImageLoadHandler {
	public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
	public ImageLoadHandler() {}
	public ImageLoadHandler(PositionCallback callback) {}
	public interface PositionCallback { void onTimeout(int position); }
}
