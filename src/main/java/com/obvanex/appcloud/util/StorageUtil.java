/*
 * Resolves named directories under the app's internal files dir and creates them on each call.
 * getPath maps TYPE_SONG to "songs" and any other type to "data".
 */
package com.obvanex.appcloud.util;

import android.content.Context;

import java.io.File;

/**
 * 存储目录
 */
public final class StorageUtil {

	// 属性缓存目录
	public static final String CACHE_NAME = "attr_cache";
	// 目录类型
	public static final int TYPE_DATA = 0;
	public static final int TYPE_SONG = 1;

	public static File getRootDir(Context context) {
		return context.getFilesDir();
	}

	public static String getDirPath(Context context, String name) {
		File dir = new File(getRootDir(context), name);
		// The mkdirs result is ignored; it is also false when the directory already exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getPath(Context context, int type) {
		return getDirPath(context, type == TYPE_SONG ? "songs" : "data");
	}
}
