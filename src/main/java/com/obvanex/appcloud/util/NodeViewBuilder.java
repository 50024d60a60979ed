/*
 * Turns a node's attribute JSON into native page parts on an AppcloudActivity. Footer, audio,
 * gallery and downloader settings go to the activity's UiController, and layout keys go to its
 * UI_API. A grid becomes a GridImageView in the content area, and an ebook key starts the reader
 * activity. build signals a new style to each part and removes the previous grid before applying.
 * buildGlobal applies without that reset and may open the update dialog. The single gridView field
 * carries a grid from one build to the next so it can be recycled.
 */
package com.obvanex.appcloud.util;

import android.content.Intent;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadDialog;
import com.obvanex.appcloud.activity.EbookReaderActivity;
import com.obvanex.appcloud.core.appui.api.UI_API;
import com.obvanex.appcloud.core.appui.beans.UiAttribute;
import com.obvanex.appcloud.core.appui.clazz.GridImageView;
import com.obvanex.appcloud.core.appui.clazz.UiController;
import com.obvanex.appcloud.core.layout.LayoutPosition;
import com.obvanex.appcloud.core.page.PageConfig;
import com.obvanex.appcloud.ebook.PageEndAttibute;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按节点属性构建页面的原生部件。属性内容是JSON对象，各键配置一个部件:
 * footer, audio, gallery, downloader, layout, grid, ebook; 主题中另有update。
 */
public final class NodeViewBuilder {

	private static final String ERROR_PAGE = "file:///android_asset/error.html";

	private final AppcloudActivity activity;
	// 当前页面的网格图片
	private GridImageView gridView;

	public NodeViewBuilder(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * 描述:构建主题(全局节点)
	 */
	public void buildGlobal(UiAttribute attr) {
		JSONObject json = parse(attr);
		if (json == null) {
			return;
		}
		apply(json);
		JSONObject update = json.optJSONObject("update");
		// A missing versionCode reads as 0 and never opens the dialog. Example: update versionCode
		// 12 with installed 11 opens DownloadDialog with the URL, file name and size; 11 or lower
		// does nothing.
		if (update != null && update.optInt("versionCode") > versionCode()) {
			Intent intent = new Intent(activity, DownloadDialog.class);
			intent.putExtra("url", update.optString("url"));
			intent.putExtra("fileName", update.optString("fileName"));
			intent.putExtra("fileSize", update.optString("fileSize"));
			activity.startActivity(intent);
		}
	}

	/**
	 * 描述:构建页面节点，没有属性时显示错误页
	 */
	public void build(UiAttribute attr) {
		if (attr == null) {
			// A null attribute shows the bundled error page. An attribute whose content does not
			// parse only logs and leaves the page as it is.
			activity.layoutManager.loadUrl(ERROR_PAGE);
			return;
		}
		JSONObject json = parse(attr);
		if (json == null) {
			return;
		}
		UiController ui = activity.uiController;
		// Each part is told a new style is coming before apply sets any. Parts whose keys are
		// absent from the new JSON get only this call.
		ui.uiApi.onGotNewStyle();
		ui.contentPanel.onGotNewStyle();
		ui.photoView.onGotNewStyle();
		ui.downloader.onGotNewStyle();
		// The previous build's grid is recycled and removed before apply may add a new one, so it
		// is not left behind.
		if (gridView != null) {
			gridView.recycle();
			activity.layoutManager.removeView(LayoutPosition.CONTENT, gridView);
			gridView = null;
		}
		apply(json);
	}

	private JSONObject parse(UiAttribute attr) {
		// The content must be JSON object text; anything else, or a null attr, logs a warning and
		// returns null.
		JSONObject json = attr == null ? null : JsonUtil.parseObject(attr.getContent());
		if (json == null) {
			Log.w("NodeViewBuilder", "no attributes for " + (attr == null ? null : attr.getUrl()));
		}
		return json;
	}

	/**
	 * Keys are handled in a fixed order, and an absent or non-object key is skipped, so a node can
	 * configure any subset of parts.
	 */
	private void apply(JSONObject json) {
		UiController ui = activity.uiController;
		JSONObject footer = json.optJSONObject("footer");
		if (footer != null) {
			ui.contentPanel.setStyle(footer, footer.optJSONArray("items"));
		}
		JSONObject audio = json.optJSONObject("audio");
		if (audio != null) {
			ui.audioApi.setStyle(audio);
		}
		JSONObject gallery = json.optJSONObject("gallery");
		if (gallery != null) {
			ui.photoView.setStyle(gallery.toString());
		}
		JSONObject downloader = json.optJSONObject("downloader");
		if (downloader != null) {
			ui.downloader.setAttribute(downloader);
		}
		JSONObject layout = json.optJSONObject("layout");
		if (layout != null) {
			applyLayout(ui.uiApi, layout);
		}
		JSONObject grid = json.optJSONObject("grid");
		if (grid != null) {
			gridView = new GridImageView(activity, new PageConfig(grid));
			activity.layoutManager.addView(LayoutPosition.CONTENT, -1, gridView);
		}
		JSONObject ebook = json.optJSONObject("ebook");
		if (ebook != null) {
			// show_footer_page is 0 when absent. Each button is wrapped from its sub-object, which
			// may be null.
			Intent intent = new Intent(activity, EbookReaderActivity.class);
			intent.putExtra("bookUrl", ebook.optString("bookUrl"));
			intent.putExtra("bookTitle", ebook.optString("bookTitle"));
			intent.putExtra("show_footer_page", ebook.optInt("show_footer_page"));
			intent.putExtra("client_download_button", new PageEndAttibute(ebook.optJSONObject("client_download_button")));
			intent.putExtra("book_link_button", new PageEndAttibute(ebook.optJSONObject("book_link_button")));
			activity.startActivity(intent);
		}
	}

	private static void applyLayout(UI_API api, JSONObject layout) {
		// has tests presence, so an empty title string is still set, while a missing key leaves
		// setTitle uncalled.
		if (layout.has("title")) {
			api.setTitle(layout.optString("title"));
		}
		JSONArray buttons = layout.optJSONArray("buttons");
		if (buttons != null) {
			api.setButton(buttons.toString());
		}
		JSONArray toolbar = layout.optJSONArray("toolbar");
		if (toolbar != null) {
			api.setToolbar(toolbar.toString());
		}
		JSONObject background = layout.optJSONObject("background");
		if (background != null) {
			api.setBackground(background.toString());
		}
	}

	private int versionCode() {
		try {
			// Returns 0 if the lookup fails, so then any update with versionCode 1 or more opens
			// the dialog.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
