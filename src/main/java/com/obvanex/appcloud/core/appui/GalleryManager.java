/*
 * Shows pictures from a style JSON in the content area. A large swiping gallery sits on top and,
 * except in single-picture mode, a 48 dp thumbnail strip sits below. Selecting in either view
 * moves the other and reports the position to photoView. setStyle first calls recycle, so each
 * call replaces the previous browser. The Previewer runs the slideshow on the main thread and
 * hides the strip while it plays. release and recycle stop the slideshow and cancel outstanding
 * image loads in both adapters.
 */
package com.obvanex.appcloud.core.appui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.GalleryAdapter;
import com.obvanex.appcloud.core.appui.clazz.PictureGallery;
import com.obvanex.appcloud.core.appui.clazz.PictureGalleryAdapter;
import com.obvanex.appcloud.core.layout.LayoutPosition;
import com.obvanex.appcloud.util.BitmapUtil;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片浏览器: 内容区域中上方为大图(PictureGallery)，下方为带倒影的缩略图条，
 * previewer按间隔自动翻页(幻灯片)。单图模式(带cid的相册页)没有缩略图条，从该cid的图片开始。
 * 样式JSON: {"items":[{"url", "small_photo", "title", "cid"}]}
 */
public class GalleryManager {

	// 幻灯片翻页间隔
	private static final long INTERVAL = 3000;

	private final AppcloudActivity activity;
	/**
	 * Created once with the manager and reused across setStyle calls.
	 */
	public final Previewer previewer = new Previewer();
	private LinearLayout rootView;
	private PictureGallery gallery;
	private PictureGalleryAdapter pictureAdapter;
	private Gallery strip;
	private GalleryAdapter stripAdapter;
	/**
	 * Never null: a missing or invalid items list becomes an empty array.
	 */
	private JSONArray items = new JSONArray();

	public GalleryManager(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * 描述:按样式JSON建立图片浏览器(界面线程)
	 */
	public void setStyle(String json) {
		// Removes the previous browser and cancels its loads, so repeated calls do not stack views
		// in the content area.
		recycle();
		JSONObject style = JsonUtil.parseObject(json);
		JSONArray list = style == null ? null : style.optJSONArray("items");
		items = list == null ? new JSONArray() : list;
		boolean single = activity.uiController.photoView.isViewSinglePicFlag();
		// In single mode the strip height is 0, giving the big picture the full screen height;
		// otherwise 80 dp is reserved.
		int stripHeight = single ? 0 : BitmapUtil.dp(80);
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.BLACK);
		gallery = new PictureGallery(activity);
		pictureAdapter = new PictureGalleryAdapter(activity);
		pictureAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pictureAdapter.setItemSize(BitmapUtil.screenWidth, BitmapUtil.screenHeight - stripHeight);
		pictureAdapter.setData(items);
		gallery.setAdapter(pictureAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 画廊重用已有的项: 重新绑定，显示已缓存的图片或开始加载
				if (view != null) {
					pictureAdapter.refreshSelected();
				}
				// Keeps photoView's index in step with what is on screen, whether selection came
				// from a swipe, the strip or the slideshow.
				activity.uiController.photoView.setViewPicIndex(position);
				if (strip != null) {
					// The strip follows the big picture so its selection matches.
					strip.setSelection(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Zero height with weight 1 makes the gallery fill whatever the strip leaves.
		rootView.addView(gallery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (!single) {
			strip = new Gallery(activity);
			// 缩略图并排，不互相遮盖
			strip.setSpacing(0);
			stripAdapter = new GalleryAdapter(activity);
			stripAdapter.setItemSize(BitmapUtil.dp(48), BitmapUtil.dp(48));
			stripAdapter.setData(items);
			strip.setAdapter(stripAdapter);
			strip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					gallery.setSelection(position);
				}
			});
			rootView.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, stripHeight));
		}
		// Single mode opens at the picture whose cid matches photoView's cid; otherwise at the
		// first picture.
		gallery.setSelection(single ? indexOfCid(activity.uiController.photoView.getViewPicCid()) : 0);
		activity.layoutManager.addView(LayoutPosition.CONTENT, -1, rootView);
	}

	/**
	 * Returns the first index whose cid matches; items without a cid read as -1; no match falls
	 * back to 0. For cids 5, 9, 9 and a lookup of 9, the result is 1.
	 */
	private int indexOfCid(int cid) {
		for (int i = 0; i < items.length(); i++) {
			if (JsonUtil.getInt(JsonUtil.getObject(items, i), "cid", -1) == cid) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 描述:图片信息 {"index":当前位置, "items":图片}
	 */
	public JSONObject getPictureInfo() {
		JSONObject info = new JSONObject();
		try {
			// -1 means no browser has been built yet.
			info.put("index", gallery == null ? -1 : gallery.getSelectedItemPosition());
			info.put("items", items);
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * 描述:当前显示的图片项
	 */
	public JSONObject getCurrentPicture() {
		// Null before setStyle has run or when the selected position has no item.
		return gallery == null ? null : JsonUtil.getObject(items, gallery.getSelectedItemPosition());
	}

	/**
	 * 描述:开始幻灯片播放(隐藏缩略图条)
	 */
	public void preview() {
		previewer.start();
	}

	/**
	 * 描述:结束幻灯片，恢复缩略图条
	 */
	public void hidePreview() {
		previewer.pausePreview();
		previewer.showStrip(true);
	}

	/**
	 * 描述:从内容区域移除浏览器并取消加载
	 */
	public void recycle() {
		// hidePreview posts the strip visibility change, and the posted code reads strip when it
		// runs, not at this point.
		hidePreview();
		if (rootView != null) {
			activity.layoutManager.removeView(LayoutPosition.CONTENT, rootView);
			rootView = null;
		}
		release();
		// Cleared after release so release can still cancel the strip adapter's loads.
		strip = null;
		stripAdapter = null;
	}

	/**
	 * 描述:停止幻灯片，取消进行中的加载
	 */
	public void release() {
		previewer.pausePreview();
		if (pictureAdapter != null) {
			pictureAdapter.release();
		}
		if (stripAdapter != null) {
			stripAdapter.release();
		}
	}

	/**
	 * Ignored until setStyle has built the gallery.
	 */
	public void showPicture(int position) {
		if (gallery != null) {
			gallery.setSelection(position);
		}
	}

	/**
	 * 幻灯片: 当前图片加载完后每隔INTERVAL翻到下一张，最后一张之后回到第一张
	 */
	public final class Previewer {
		/**
		 * Bound to the main looper so slideshow steps and strip changes run on the UI thread
		 * whatever thread calls in.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private volatile boolean playing;
		/**
		 * Advances only once the current picture has loaded, but reposts every time, so a slow
		 * picture only delays the next step. With 5 pictures and position 4, the next step selects
		 * 0.
		 */
		private final Runnable next = new Runnable() {
			@Override
			public void run() {
				if (gallery != null && gallery.getCount() > 0 && pictureAdapter.isLoaded()) {
					gallery.setSelection((gallery.getSelectedItemPosition() + 1) % gallery.getCount());
				}
				handler.postDelayed(this, INTERVAL);
			}
		};

		void start() {
			playing = true;
			// Dropping any pending step first keeps a repeated start from running two chains at
			// double speed.
			handler.removeCallbacks(next);
			handler.postDelayed(next, INTERVAL);
			showStrip(false);
		}

		void showStrip(final boolean show) {
			// Posted instead of applied directly, so this may be called off the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (strip != null) {
						strip.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				}
			});
		}

		public String getViewPicTitle() {
			// Empty string when there is no current picture or it has no title.
			return JsonUtil.getString(getCurrentPicture(), "title", "");
		}

		public boolean isPlaying() {
			return playing;
		}

		public void pausePreview() {
			playing = false;
			// Stops the chain because next only reposts itself from its own run.
			handler.removeCallbacks(next);
		}
	}
}
