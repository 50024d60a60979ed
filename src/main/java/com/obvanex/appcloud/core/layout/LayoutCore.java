/*
 * Builds the page's view tree and routes URL loads. Inside a vertical rootView, the constructor
 * stacks, from top to bottom, a progress bar, the title region, a body that takes all the
 * remaining height, and the footer region. The body is a FrameLayout holding the webview content
 * area, with the audio player and mini player regions anchored to the bottom over it. Regions live
 * in an array indexed by LayoutPosition constants, which addView and removeView use. URL loads and
 * CommandQueue commands are both moved to the UI thread.
 */
package com.obvanex.appcloud.core.layout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.AppcloudWebview;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.ViewCommand;
import com.obvanex.appcloud.util.ViewResource;

/**
 * 页面布局核心: 标题、内容(网页)、音频、底部各区域与网页的加载
 */
public final class LayoutCore implements ViewResource {

	private final AppcloudActivity activity;
	// 整个页面
	public final LinearLayout rootView;
	// 页面加载进度
	public final ProgressBar progressBar;
	// 内容区域
	public final ContentArea contentArea;
	public final ValueChangeRegistry valueChangeRegistry = new ValueChangeRegistry();
	public final CommandQueue commandQueue = new CommandQueue();
	/**
	 * One slot per LayoutPosition constant from 0 to 4, all filled by the constructor.
	 */
	private final ViewGroup[] regions = new ViewGroup[5];

	public LayoutCore(AppcloudActivity activity) {
		this.activity = activity;
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		// The height of 6 is in pixels, not dp.
		rootView.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6));
		regions[LayoutPosition.TITLE] = new LinearLayout(activity);
		((LinearLayout) regions[LayoutPosition.TITLE]).setOrientation(LinearLayout.VERTICAL);
		rootView.addView(regions[LayoutPosition.TITLE], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		FrameLayout body = new FrameLayout(activity);
		contentArea = new ContentArea(activity);
		regions[LayoutPosition.CONTENT] = contentArea;
		body.addView(contentArea, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		regions[LayoutPosition.AUDIO_PLAYER] = new FrameLayout(activity);
		body.addView(regions[LayoutPosition.AUDIO_PLAYER], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		regions[LayoutPosition.AUDIO_MINI] = new FrameLayout(activity);
		// Added after the player region, so the mini region draws above it where the two overlap.
		body.addView(regions[LayoutPosition.AUDIO_MINI], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Height 0 with weight 1 gives the body whatever height the title and footer leave.
		rootView.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		regions[LayoutPosition.FOOTER] = new LinearLayout(activity);
		((LinearLayout) regions[LayoutPosition.FOOTER]).setOrientation(LinearLayout.VERTICAL);
		rootView.addView(regions[LayoutPosition.FOOTER], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 描述:在区域中加入视图
	 * @param position LayoutPosition中的区域
	 * @param index    位置，-1为末尾
	 */
	public void addView(int position, int index, View view) {
		// Views without layout params get full width, and full height only in CONTENT. A view that
		// already has params keeps them. position must be a LayoutPosition constant.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, position == LayoutPosition.CONTENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		regions[position].addView(view, index);
	}

	public void removeView(int position, View view) {
		regions[position].removeView(view);
	}

	private WebView webview() {
		return contentArea.webviewManager.getCurrentWebview();
	}

	/**
	 * 描述:当前网页加载地址(也可以是javascript:脚本)
	 */
	public void loadUrl(final String url) {
		// WebView calls belong on the UI thread, so the load is posted there and this method can
		// be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webview().loadUrl(url);
			}
		});
	}

	/**
	 * 描述:脚本在当前网页执行，其它地址按目标打开
	 */
	public void loadUrl(String url, String target) {
		// A URL beginning with JS_CALLBACK_PREFIX runs in the current webview; anything else goes
		// to schemaProcesser.dispatch with the given target.
		if (url.startsWith(AppConstants.JS_CALLBACK_PREFIX)) {
			executeJavascript(url);
		} else {
			activity.schemaProcesser.dispatch(url, target);
		}
	}

	public void executeJavascript(String js) {
		loadUrl(js);
	}

	public void openDefault(String href) {
		loadUrl(href);
	}

	public void openInLayout(String href) {
		loadUrl(href);
		// After the load is queued, valueChangeRegistry reports each query parameter name of href
		// to its listeners.
		valueChangeRegistry.valueChanged(href);
	}

	/**
	 * 描述:layout:名称 打开本地布局
	 */
	public void openLayoutSchema(String href) {
		activity.nodeProcesser.loadNode(href, null);
	}

	/**
	 * 内容区域(网页所在)
	 */
	public static final class ContentArea extends RelativeLayout {
		public final WebviewManager webviewManager;

		ContentArea(AppcloudActivity activity) {
			super(activity);
			webviewManager = new WebviewManager(new AppcloudWebview(activity));
			addView(webviewManager.getCurrentWebview(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public static final class WebviewManager {
		/**
		 * Holds the page's single webview; getCurrentWebview always returns this same instance.
		 */
		private final WebView current;

		WebviewManager(WebView webview) {
			current = webview;
		}

		public WebView getCurrentWebview() {
			return current;
		}
	}

	/**
	 * 在界面线程中执行视图命令
	 */
	public final class CommandQueue {
		public void post(final ViewCommand command) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The command receives this LayoutCore and a null second argument.
					command.execute(LayoutCore.this, null);
				}
			});
		}
	}
}
