package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;

// TODO issue 4
public class ButtonIconLoader {
	public void setCallback(BitmapLoadCallback callback) {}
	public interface BitmapLoadCallback { void onBitmapLoaded(Bitmap bitmap); }
}
