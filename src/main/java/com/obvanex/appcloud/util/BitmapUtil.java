/*
 * Provides screen size and dp conversion, bitmap scaling and reflection drawing, and asynchronous
 * loading into an ImageView. Loading checks the memory cache before starting an ImageLoadTask.
 * Screen sizes are read once from the system display metrics when the class loads.
 */
package com.obvanex.appcloud.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.ImageLoadTask;
import com.obvanex.appcloud.loader.LoadTask;

/**
 * 图片与尺寸工具
 */
public final class BitmapUtil {

	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

	public static int dp(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5, which gives 5.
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

	/**
	 * 描述:下方加上渐隐的倒影(高度为原图一半)
	 */
	public static Bitmap createReflection(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Copies the bottom h/2 rows flipped vertically. For odd heights, h 101 starts at row 51
		// and copies 50 rows.
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, h - h / 2, w, h / 2, matrix, false);
		// The result is h + h/2 tall: the original on top and the reflection from row h down.
		Bitmap result = Bitmap.createBitmap(w, h + h / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, h, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, h, 0, h + h / 2, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the reflection scaled by the gradient's alpha, which fades from 0x70 at its
		// top edge to fully transparent at the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, h + h / 2, paint);
		return result;
	}

	/**
	 * 描述:异步加载地址的图片到视图(视图之后又换了地址时不再设置)
	 */
	public static void loadImage(final ImageView view, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		// The tag records the URL the view wants now; the callback compares it so that a slow
		// earlier load cannot overwrite a later image.
		view.setTag(url);
		Bitmap bitmap = BitmapCacheManager.getInstance(view.getContext()).get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		// The view's context must be an AppcloudActivity or this cast throws. The size passed is 0
		// x 0 if the view has not been laid out yet.
		new ImageLoadTask((AppcloudActivity) view.getContext(), url, false, view.getWidth(), view.getHeight(), true,
				new LoadTask.ImageLoadCallback() {
					@Override
					public void onLoaded(Object result, Object tag) {
						if (result != null && url.equals(view.getTag())) {
							view.setImageBitmap((Bitmap) result);
						}
					}
				}).load(url);
	}
}
