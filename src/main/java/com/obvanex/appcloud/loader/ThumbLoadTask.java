/*
 * Reports thumbnail loads through a three-argument callback. cancel() sets LoadTask's cancelled
 * flag, which suppresses any later CODE_FINISHED delivery, and also reports CODE_CANCELED
 * synchronously on whichever thread calls cancel.
 */
package com.obvanex.appcloud.loader;

import android.graphics.Bitmap;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONObject;

/**
 * 缩略图加载任务: 回调onLoaded(结果码, 图片或null, JSON项)；
 * 加载结束(成功或失败)为CODE_FINISHED，被取消时立即以CODE_CANCELED回调
 */
public class ThumbLoadTask extends LoadTask {

	public static final int CODE_FINISHED = 0;
	public static final int CODE_CANCELED = -1;

	private final ThumbLoadCallback callback;

	public ThumbLoadTask(AppcloudActivity activity, JSONObject tag, boolean original, int width, int height,
			boolean cache, ThumbLoadCallback callback) {
		super(activity, tag, null, original, width, height, cache);
		this.callback = callback;
	}

	@Override
	protected void onLoaded(Bitmap bitmap) {
		callback.onLoaded(CODE_FINISHED, bitmap, tag);
	}

	@Override
	public void cancel() {
		super.cancel();
		// Runs after super.cancel(), so no CODE_FINISHED can be posted after this one.
		callback.onLoaded(CODE_CANCELED, null, tag);
	}

	public interface ThumbLoadCallback {
		void onLoaded(int code, Object result, Object tag);
	}
}
