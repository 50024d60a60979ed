/*
 * Loads an image from a URL and shows it as a square icon above the text of one TextView. load
 * starts an ImageLoadTask, and when that task delivers a Bitmap, the icon is wrapped in a
 * drawable, put in the top compound slot, and then passed to the optional BitmapLoadCallback.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.ImageLoadTask;
import com.obvanex.appcloud.loader.LoadTask;
import com.obvanex.appcloud.util.BitmapUtil;

/**
 * 按钮图标加载: 按地址加载图片，显示在按钮文字上方
 */
public class ButtonIconLoader {

	private final AppcloudActivity activity;
	private final TextView view;
	private BitmapLoadCallback callback;

	public ButtonIconLoader(AppcloudActivity activity, TextView view) {
		this.activity = activity;
		this.view = view;
	}

	public void setCallback(BitmapLoadCallback callback) {
		this.callback = callback;
	}

	/**
	 * 描述:加载图标(在界面线程回调)
	 */
	public void load(String url) {
		// 28 dp converted to pixels serves both as the requested decode size and as the drawable
		// bounds.
		final int size = BitmapUtil.dp(28);
		new ImageLoadTask(activity, url, false, size, size, true, new LoadTask.ImageLoadCallback() {
			@Override
			public void onLoaded(Object result, Object tag) {
				// Any result that is not a Bitmap, including null, leaves the view's current icon
				// unchanged and skips the callback.
				if (!(result instanceof Bitmap)) {
					return;
				}
				Bitmap bitmap = (Bitmap) result;
				Drawable icon = new BitmapDrawable(activity.getResources(), bitmap);
				icon.setBounds(0, 0, size, size);
				view.setCompoundDrawables(null, icon, null, null);
				if (callback != null) {
					callback.onBitmapLoaded(bitmap);
				}
			}
		}).load(url);
	}

	public interface BitmapLoadCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}
}
