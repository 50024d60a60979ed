package com.obvanex.appcloud.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片与尺寸工具
 */
public final class BitmapUtil {

	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

	public static int dp(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 描述:缩放到w×h，尺寸相同时返回原图
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || (bitmap.getWidth() == w && bitmap.getHeight() == h)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	// TODO issue 7
	public static Bitmap createReflection(Bitmap bitmap) { return bitmap; }

	// TODO issue 7
	public static void loadImage(ImageView view, String url) {}
}
