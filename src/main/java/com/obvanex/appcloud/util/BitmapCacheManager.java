/*
 * Process-wide image cache: an LruCache limited to an eighth of the maximum heap holds decoded
 * bitmaps by key, and a directory under the app files dir names each downloaded file by the MD5 of
 * its URL. getCachePath works only after getInstance has run once with a context; before that it
 * returns null.
 */
package com.obvanex.appcloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * 图片缓存(单例): 内存中按键保存图片，磁盘上按地址的md5保存下载的文件
 */
public final class BitmapCacheManager {

	private static BitmapCacheManager instance;

	private final LruCache<String, Bitmap> memory;
	private final File dir;

	private BitmapCacheManager(Context context) {
		// sizeOf counts bytes, so the limit is in bytes. Example: a 256 MB maximum heap allows 32
		// MB of bitmaps before least recently used entries are evicted.
		memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		dir = new File(StorageUtil.getDirPath(context, "image_cache"));
	}

	public static synchronized BitmapCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCacheManager(context);
		}
		return instance;
	}

	/**
	 * 描述:地址在磁盘缓存中的文件路径(缓存未初始化或没有地址时为null)
	 */
	public static String getCachePath(String url) {
		BitmapCacheManager manager = instance;
		if (manager == null || url == null) {
			return null;
		}
		return new File(manager.dir, StringUtil.digest(url)).getPath();
	}

	/**
	 * 描述:缩略图在内存缓存中的键
	 */
	public static String getThumbKey(String url, int w, int h) {
		return url + "_" + w + "x" + h;
	}

	public Bitmap get(String key) {
		return key == null ? null : memory.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memory.put(key, bitmap);
		}
	}

	public boolean contains(String key) {
		return get(key) != null;
	}

	/**
	 * 描述:地址的文件是否已在磁盘缓存中
	 */
	public boolean isFileCached(String url) {
		String path = getCachePath(url);
		return path != null && new File(path).isFile();
	}
}
