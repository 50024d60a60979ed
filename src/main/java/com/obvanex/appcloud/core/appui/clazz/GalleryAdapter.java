/*
 * Binds each entry of the image data to an ImageView for a Gallery, showing a reflected version of
 * its image. A reflection cached under the url plus "_reflect" is used at once. Otherwise a
 * reflection of the default drawable is shown, and an ImageLoadTask is started unless one for that
 * url is already pending. When the task finishes, the callback finds the view still tagged with
 * this entry, sets the new reflection and caches it.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.loader.ImageLoadTask;
import com.obvanex.appcloud.loader.LoadTask;
import com.obvanex.appcloud.util.BitmapCacheManager;
import com.obvanex.appcloud.util.BitmapUtil;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONObject;

/**
 * 轮播适配器
 */
public final class GalleryAdapter extends BaseImageAdapter {

	public GalleryAdapter(AppcloudActivity context) {
		super(context);
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		ImageView image = null;

		if (convertView == null) {
			image = new ImageView(context);
			// Each cell is 48dp wide and 48 + 24 = 72dp tall.
			image.setLayoutParams(new Gallery.LayoutParams(BitmapUtil.dp(48),
					BitmapUtil.dp(48) + BitmapUtil.dp(48) / 2));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			image = (ImageView) convertView;
		}
		final JSONObject json = JsonUtil.getObject(data, position);
		image.setTag(json);
		final String url = JsonUtil.getString(json, "url", null);
		Bitmap bitmap = BitmapCacheManager.getInstance(context).get(
				url + "_reflect");

		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageBitmap(BitmapUtil.createReflection(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.default_load_new)));
		}

		if (bitmap == null && url != null && !isTaskPending(url)) {
			ImageLoadTask task = new ImageLoadTask(context, json,
					(bitmap == null), itemWidth, itemHeight, true,
					new LoadTask.ImageLoadCallback() {
						@Override
						public void onLoaded(Object obj, Object tag) {
							if (obj != null) {
								String tagUrl = JsonUtil.getString(
										(JSONObject) tag, "url", null);
								removeTask(tagUrl);
								Bitmap loaded = (Bitmap) obj;
								// The lookup is by tag, so a view that has been recycled for
								// another entry in the meantime is not overwritten.
								ImageView image = (ImageView) parent
										.findViewWithTag(tag);
								if (image != null) {
									Bitmap reflect = BitmapUtil
											.createReflection(loaded);
									image.setImageBitmap(reflect);
									BitmapCacheManager.getInstance(context)
											.put(url + "_reflect", reflect);
								}
							}
						}
					});
			task.load(url);
			submitTask(url, task, 5);
		}

		return image;
	}

}
