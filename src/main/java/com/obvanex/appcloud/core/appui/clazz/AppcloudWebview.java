/*
 * A JavaScript-enabled WebView for app pages. Clicked links go to the page's link processor, every
 * page start loads that URL's node attributes, and the first real URL loaded is remembered.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanex.appcloud.activity.AppcloudActivity;

/**
 * 页面网页: 页面开始加载时取节点属性，点击的链接交给链接分发
 */
public class AppcloudWebview extends WebView {

	private String startUrl;

	public AppcloudWebview(final AppcloudActivity activity) {
		super(activity);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself; false lets it
				// load normally.
				return activity.schemaProcesser.handleHref(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for every page start, including back navigation, so native parts follow the
				// page shown.
				activity.nodeProcesser.loadNode(url, null);
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		// Only the first non-script URL is kept; later loads and javascript: calls leave it
		// unchanged.
		if (startUrl == null && !url.startsWith("javascript:")) {
			startUrl = url;
		}
		super.loadUrl(url);
	}

	public String getStartUrl() {
		return startUrl;
	}
}
