/*
 * A GridView set up from a PageConfig, showing config.items through a GridImageAdapter. The config
 * sets visibility and column count, and the view adds spacing, 20dp margins and square cells sized
 * to fill the screen width. Tapping a cell either calls a JavaScript function named by the entry's
 * "href" with the tapped position, or opens a new AppcloudActivity for the grid page at that
 * position. recycle passes release on to the adapter.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.page.PageConfig;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapUtil;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONObject;

/**
 * 网格图片列表控件
 * 
 * @see GridImageAdapter
 */
public final class GridImageView extends GridView {

	public PageConfig config;
	private GridImageAdapter adapter;
	private AppcloudActivity activity;

	public GridImageView(Context context, PageConfig config) {
		super(context);
		this.config = config;
		activity = (AppcloudActivity) context;
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setSelection(position);
				adapter.notifyDataSetChanged();
				JSONObject json = (JSONObject) view.getTag();
				if (json != null) {
					String href = JsonUtil.getString(json, "href", null);
					String target = JsonUtil.getString(json, "target", null);
					if (href != null && href.length() > 0) {
						Log.i("GridImage", "href:" + href);
						// The function name is href up to its first "(", when that is past the
						// start. For example, href "show(0)" at position 5 gives
						// "javascript:show(5)".
						int index = href.indexOf("(");
						String name = href;
						if (index > 0) {
							name = href.substring(0, index);
						}
						GridImageView.this.activity.layoutManager.loadUrl(
								"javascript:" + name + "(" + position + ")",
								target);
					} else {
						openPage(position);
					}
				}
			}
		});
		adapter = new GridImageAdapter(activity);
		this.setAdapter(adapter);
		this.setVisibility(this.config.visible ? View.VISIBLE : View.GONE);
		this.setBackgroundDrawable(null);
		this.setNumColumns(this.config.numColumns);
		this.setVerticalSpacing(BitmapUtil.dp(10));
		this.setHorizontalSpacing(BitmapUtil.dp(10));
		this.setDrawSelectorOnTop(true);
		this.setSelector(R.drawable.shapedrawable_gridviewitem);

		if (this.config.numColumns > 0) {
			// Screen width minus the gaps between columns and the 20dp margin on each side, split
			// evenly. With a screen of 720, dp(10) = 15 and dp(20) = 30, three columns give (720 -
			// 30 - 60) / 3 = 210.
			int itemWidth = (BitmapUtil.screenWidth
					- (this.config.numColumns - 1) * BitmapUtil.dp(10) - BitmapUtil
						.dp(20) * 2)
					/ this.config.numColumns;
			adapter.setItemSize(itemWidth, itemWidth);
		}

		// Requested before setData so that the adapter's next bind sets up scrolling and
		// preloading for this data.
		adapter.requestRefresh();
		adapter.setData(this.config.items);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.bottomMargin = BitmapUtil.dp(20);
		params.topMargin = BitmapUtil.dp(20);
		params.leftMargin = BitmapUtil.dp(20);
		params.rightMargin = BitmapUtil.dp(20);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		this.setLayoutParams(params);
	}

	/**
	 * 点击Grid项时跳转
	 * 
	 * @param pos 点击的位置
	 */
	public void openPage(int pos) {
		Intent intent = new Intent();
		intent.setClass(activity, AppcloudActivity.class);
		String url = ((AppcloudWebview) activity.layoutManager.contentArea.webviewManager
				.getCurrentWebview()).getUrl();
		// Falls back to the webview's start URL when the current URL is null; the grid suffix is
		// appended below.
		if (url == null) {
			url = ((AppcloudWebview) activity.layoutManager.contentArea.webviewManager
					.getCurrentWebview()).getStartUrl();
		}
		intent.putExtra(AppConstants.EXTRA_NEW_PAGE, true);
		intent.putExtra(AppConstants.EXTRA_URL, url + AppConstants.GRID_URL_SUFFIX);
		intent.putExtra(AppConstants.EXTRA_INDEX, pos);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	public void recycle() {
		if (adapter != null) {
			adapter.release();
		}
	}

}
