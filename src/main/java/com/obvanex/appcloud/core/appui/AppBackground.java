/*
 * Applies a page background from JSON to the content area and makes the WebView transparent so the
 * background shows through.
 */
package com.obvanex.appcloud.core.appui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.ImageLoadTask;
import com.obvanex.appcloud.loader.LoadTask;
import com.obvanex.appcloud.util.BitmapUtil;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONObject;

/**
 * 页面背景: {color:'#颜色'} 或 {image:'图片地址'}，显示在透明的网页之下
 */
public class AppBackground {

	private final AppcloudActivity activity;

	public AppBackground(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * 描述:设置背景(在界面线程调用)，JSON无效或颜色无效时不变
	 */
	public void setBackground(String json) {
		// parseObject yields null for text that is not a JSON object; nothing changes then.
		JSONObject object = JsonUtil.parseObject(json);
		if (object == null) {
			return;
		}
		final View content = activity.layoutManager.contentArea;
		String color = object.optString("color");
		String image = object.optString("image");
		// Color wins when both keys are present; a JSON object with neither key leaves everything
		// unchanged.
		if (color.length() > 0) {
			try {
				// parseColor throws for unrecognized text, and returning here keeps the WebView
				// opaque.
				content.setBackgroundColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
				return;
			}
		} else if (image.length() > 0) {
			// The image is requested at screen size; the callback ignores non-Bitmap results and
			// results arriving after the page is destroyed.
			new ImageLoadTask(activity, image, false, BitmapUtil.screenWidth, BitmapUtil.screenHeight, true,
					new LoadTask.ImageLoadCallback() {
						@Override
						public void onLoaded(Object result, Object tag) {
							if (result instanceof Bitmap && !activity.destroyed) {
								content.setBackground(new BitmapDrawable(activity.getResources(), (Bitmap) result));
							}
						}
					}).load(image);
		} else {
			return;
		}
		// Made transparent immediately, so with an image the old content-area background shows
		// until the bitmap arrives.
		activity.layoutManager.contentArea.webviewManager.getCurrentWebview().setBackgroundColor(Color.TRANSPARENT);
	}
}
