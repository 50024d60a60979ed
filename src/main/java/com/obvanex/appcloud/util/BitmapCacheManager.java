package com.obvanex.appcloud.util;

import android.content.Context;
import android.graphics.Bitmap;

// TODO issue 7
public final class BitmapCacheManager {
	private static BitmapCacheManager instance;
	public static BitmapCacheManager getInstance(Context context) { if (instance == null) instance = new BitmapCacheManager(); return instance; }
	public static String getCachePath(String url) { return null; }
	public static String getThumbKey(String url, int w, int h) { return url + "_" + w + "x" + h; }
	public Bitmap get(String key) { return null; }
	public void put(String key, Bitmap bitmap) {}
	public boolean contains(String key) { return false; }
	public boolean isFileCached(String url) { return false; }
}
