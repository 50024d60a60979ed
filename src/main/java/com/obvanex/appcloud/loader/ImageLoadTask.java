/*
 * Subclass of LoadTask that hands the decoded bitmap, or null, and the task's tag to an
 * ImageLoadCallback on the UI thread. The JSONObject constructors keep the JSON item as the tag.
 * The address to fetch is always given later to load(), not to a constructor.
 */
package com.obvanex.appcloud.loader;

import android.graphics.Bitmap;
import android.os.Handler;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONObject;

/**
 * 图片加载任务: 回调onLoaded(图片或失败时null, tag)，tag为构造时给出的JSON项或地址
 */
public class ImageLoadTask extends LoadTask {

	private final ImageLoadCallback callback;

	public ImageLoadTask(AppcloudActivity activity, JSONObject tag, boolean original, int width, int height,
			boolean cache, ImageLoadCallback callback) {
		this(activity, tag, null, original, width, height, cache, callback);
	}

	public ImageLoadTask(AppcloudActivity activity, String url, boolean original, int width, int height,
			boolean cache, ImageLoadCallback callback) {
		// Here the url string itself is stored as the tag, with no progress Handler.
		super(activity, url, null, original, width, height, cache);
		this.callback = callback;
	}

	/**
	 * @param progress 接收下载进度(LoadTask.PROGRESS)的Handler
	 */
	public ImageLoadTask(AppcloudActivity activity, JSONObject tag, Handler progress, boolean original, int width,
			int height, boolean cache, ImageLoadCallback callback) {
		super(activity, tag, progress, original, width, height, cache);
		this.callback = callback;
	}

	@Override
	protected void onLoaded(Bitmap bitmap) {
		callback.onLoaded(bitmap, tag);
	}
}
