/*
 * Fills a GridView with thumbnail cells built from each entry's "small_photo" URL, plus a badge
 * when the entry's infos.vip is above zero. getView shows a cached thumbnail if there is one;
 * otherwise it scales and caches a cached original, or shows a placeholder. Loading is driven by
 * preloadRange rather than by getView. It runs on the first bind or after requestRefresh, and
 * again whenever scrolling settles at a new first position. It starts ThumbLoadTasks for entries
 * with neither an original nor a thumbnail cached, and their callbacks find the cell by its JSON
 * tag, then scale, cache and show the bitmap.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.loader.ThumbLoadTask;
import com.obvanex.appcloud.util.BitmapCacheManager;
import com.obvanex.appcloud.util.BitmapUtil;
import com.obvanex.appcloud.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 网格图片适配器
 * <p>
 * 主要用于加载网格图片列表项
 * 
 * @see GridImageView
 */
public final class GridImageAdapter extends BaseImageAdapter {

	/**
	 * firstVisible is the first position last preloaded from. visibleCount is the estimated number
	 * of cells on screen, and it is also the count passed to submitTask.
	 */
	int firstVisible;
	int visibleCount;
	private boolean needsRefresh;
	protected ArrayList<ImageEntry> items = new ArrayList<ImageEntry>();
	private LayoutInflater inflater = null;

	public GridImageAdapter(AppcloudActivity context) {
		super(context);
		itemWidth = 120;
		itemHeight = 120;
		inflater = context.getLayoutInflater();
	}

	boolean loaded;
	private GridView gridView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent grid is captured and set up only on the first bind or after requestRefresh.
		if (gridView == null || needsRefresh) {
			gridView = (GridView) parent;
			if (gridView != null) {
				gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Preloads only when scrolling comes to rest at a different first position
						// than last time.
						if (firstVisible != view.getFirstVisiblePosition()) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								firstVisible = view.getFirstVisiblePosition();
								preloadRange(firstVisible, visibleCount);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
			}
			needsRefresh = false;
			firstVisible = 0;
			// This is the number of cells that fit the screen; for example, 1280 / 120 = 10 times
			// 720 / 120 = 6 gives 60. Integer division drops partial cells.
			visibleCount = (BitmapUtil.screenHeight / itemWidth)
					* (BitmapUtil.screenWidth / itemHeight);
			Log.i("GridImageAdapter", "mVisibleItemCount:" + visibleCount);
			preloadRange(firstVisible, visibleCount);
		}
		RelativeLayout layout = null;

		if (convertView == null) {
			layout = (RelativeLayout) inflater
					.inflate(R.layout.grid_image_item, null);
			layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
					itemHeight));
		} else {
			layout = (RelativeLayout) convertView;
		}

		ImageView image = (ImageView) layout.findViewById(R.id.imageview);
		ImageView badge = (ImageView) layout.findViewById(R.id.imageview_badge);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		JSONObject json = JsonUtil.getObject(data, position);
		layout.setTag(json);
		String url = JsonUtil.getString(json, "small_photo", null);
		int vip = JsonUtil.getInt(JsonUtil.getObject(json, "infos"), "vip", 0);
		if (vip > 0) {
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}

		Bitmap bitmap = BitmapCacheManager.getInstance(context).get(
				BitmapCacheManager.getThumbKey(url, itemWidth, itemHeight));
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			Bitmap original = BitmapCacheManager.getInstance(context).get(url);
			if (original != null) {
				Bitmap bmp = BitmapUtil.zoomBitmap(original, itemWidth,
						itemHeight);
				// The scaled copy is cached only when zoomBitmap returned a different object, so
				// the original is not stored a second time under the thumbnail key.
				if (bmp != original) {
					BitmapCacheManager
							.getInstance(context)
							.put(BitmapCacheManager.getThumbKey(url, itemWidth,
									itemHeight), bmp);
				}
				image.setImageBitmap(bmp);
			} else {
				image.setImageResource(R.drawable.default_load_grid);
			}
		}

		gridView.clearChildFocus(layout);
		return layout;
	}

	public void preloadRange(int start, int count) {
		if (data != null) {
			// Stops after count entries or at the end of data, whichever comes first. For example,
			// start 55 and count 10 with 60 entries visits 55 to 59.
			for (int i = 0; i < count && start + i < data.length(); i++) {
				JSONObject json = JsonUtil.getObject(data, start + i);
				final String url = JsonUtil
						.getString(json, "small_photo", null);
				boolean cached = false;
				if (cached == false
						&& BitmapCacheManager.getInstance(context).contains(url)) {
					cached = true;
				}
				if (cached == false
						&& BitmapCacheManager.getInstance(context).contains(
								BitmapCacheManager.getThumbKey(url, itemWidth,
										itemHeight))) {
					cached = true;
				}

				// Skips urls that already have a pending task, so repeated scroll stops do not
				// start duplicate loads.
				if (!cached && !this.isTaskPending(url)) {
					final boolean wasCached = cached;
					final ThumbLoadTask task = new ThumbLoadTask(context, json,
							!cached, itemWidth, itemHeight, false,
							new ThumbLoadTask.ThumbLoadCallback() {
								@Override
								public void onLoaded(int code, Object obj,
										Object tag) {
									String tagUrl = JsonUtil.getString(
											(JSONObject) tag, "small_photo",
											null);
									removeTask(tagUrl);
									ImageView image = null;
									// The cell may have been recycled or scrolled away. A failed
									// lookup is caught and leaves image null, so the result is not
									// shown.
									try {
										image = (ImageView) gridView
												.findViewWithTag(tag)
												.findViewById(R.id.imageview);
									} catch (Exception e) {
									}

									if (image != null) {
										// A null bitmap with code 0 shows the failure image; any
										// other null result leaves the cell as it is.
										if (obj == null && code == 0
												&& !wasCached) {
											image.setImageResource(R.drawable.load_failed);
										} else if (obj != null) {
											Bitmap bitmap = (Bitmap) obj;
											Bitmap bmp = BitmapUtil
													.zoomBitmap(bitmap,
															itemWidth,
															itemHeight);
											if (bmp != bitmap) {
												BitmapCacheManager
														.getInstance(context)
														.put(BitmapCacheManager
																.getThumbKey(
																		url,
																		itemWidth,
																		itemHeight),
																bmp);
											}
											image.setImageBitmap(bmp);
										}
									}
								}
							});
					task.load(url);
					submitTask(url, task, visibleCount);
				}
			}
		}
	}

	/**
	 * Makes the next getView re-read its parent grid, reattach the scroll listener and preload
	 * again from position 0.
	 */
	public void requestRefresh() {
		needsRefresh = true;
	}

}
