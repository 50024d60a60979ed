/*
 * Hosts a WebView page whose native parts (title bar, panels, players, gallery) are driven by
 * theme and node attributes. onCreate builds everything in a fixed order. First come the
 * application context and the override URL. Then the layout with the button bar, then the
 * processors, then the script APIs, which are registered on the current WebView under their
 * interface names. Last come the broadcast receiver and the global node load. The apis array is
 * shared by onActivityResult and onDestroy, which pass each callback to every listed API in array
 * order.
 */
package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obvanex.appcloud.core.appui.api.Activity_API;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.api.BaseApi;
import com.obvanex.appcloud.core.appui.api.Download_API;
import com.obvanex.appcloud.core.appui.api.FooterPanelAPI;
import com.obvanex.appcloud.core.appui.api.Gallery_API;
import com.obvanex.appcloud.core.appui.api.PlayerPageAPI;
import com.obvanex.appcloud.core.appui.api.UI_API;
import com.obvanex.appcloud.core.appui.api.UmengShare_API;
import com.obvanex.appcloud.core.appui.api.User_API;
import com.obvanex.appcloud.core.appui.clazz.UiController;
import com.obvanex.appcloud.core.appui.clazz.UiHolder;
import com.obvanex.appcloud.core.layout.LayoutCore;
import com.obvanex.appcloud.core.layout.LayoutPosition;
import com.obvanex.appcloud.core.state.ResultHolder;
import com.obvanex.appcloud.multimedia.AudioControlReceiver;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.Navigator;
import com.obvanex.appcloud.multimedia.PlaybackNotifier;
import com.obvanex.appcloud.multimedia.WhisperPlayer;
import com.obvanex.appcloud.util.AppConfig;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.ConfigUtil;
import com.obvanex.appcloud.util.NodeProcesser;
import com.obvanex.appcloud.util.SchemaProcesser;

import org.json.JSONObject;

/**
 * AppCloud页面: 网页与主题、节点属性构建的原生部件
 */
public class AppcloudActivity extends Activity {

	public UiController uiController;
	public UiHolder uiHolder;
	public LayoutCore layoutManager;
	public NodeProcesser nodeProcesser;
	public SchemaProcesser schemaProcesser;
	public Navigator navigator;
	public PlaybackNotifier playbackNotifier;
	public final AppInfo appInfo = new AppInfo();
	/**
	 * Set as the first step of onDestroy and read by late callbacks such as background image
	 * loads, which skip their work once it is true; volatile so the write is visible to any thread
	 * that reads it.
	 */
	public volatile boolean destroyed = false;
	/**
	 * Filled once in onCreate; only the APIs listed here get script registration and the result
	 * and destroy callbacks.
	 */
	private BaseApi[] apis;
	private AudioControlReceiver audioReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, not this Activity, goes into the static field, so the static
		// does not keep this page alive.
		AppConstants.appContext = getApplicationContext();
		// pageUrl returns null when neither extra is present; the override is set before any view
		// or processor below is created.
		AppConfig.getInstance(this).setOverrideUrl(pageUrl(getIntent()));
		uiController = new UiController();
		uiHolder = new UiHolder(this);
		layoutManager = new LayoutCore(this);
		// The button bar is placed in the TITLE area before the root view becomes the content
		// view.
		layoutManager.addView(LayoutPosition.TITLE, -1, uiHolder.buttonBar);
		// The controller shares the layout's own progress bar rather than creating one.
		uiController.progressBar = layoutManager.progressBar;
		setContentView(layoutManager.rootView);
		schemaProcesser = new SchemaProcesser(this);
		nodeProcesser = new NodeProcesser(this);
		navigator = new Navigator(this);
		playbackNotifier = new PlaybackNotifier(this);
		uiController.whisperPlayer = new WhisperPlayer(this);
		uiController.activityApi = new Activity_API(this);
		uiController.uiApi = new UI_API(this);
		uiController.contentPanel = new FooterPanelAPI(this);
		uiController.myInfoPanel = new FooterPanelAPI(this);
		uiController.photoView = new Gallery_API(this);
		uiController.audioApi = new Audio_API(this);
		uiController.playerPage = new PlayerPageAPI(this);
		uiController.downloader = new Download_API(this);
		// Built only after every API above exists, since the array holds the same instances the
		// controller references.
		apis = new BaseApi[] { uiController.activityApi, uiController.uiApi, uiController.contentPanel,
				uiController.photoView, uiController.audioApi, uiController.downloader,
				new UmengShare_API(this), new User_API(this), uiController.playerPage };
		// Interfaces attach only to the WebView that is current at this moment; page script then
		// reaches each API as a global object named by getInterfaceName.
		WebView webview = layoutManager.contentArea.webviewManager.getCurrentWebview();
		for (BaseApi api : apis) {
			webview.addJavascriptInterface(api, api.getInterfaceName());
		}
		// Listens for the audio player broadcast, video create and back, whisper play and stop,
		// and outgoing calls; onDestroy unregisters the same receiver instance.
		audioReceiver = new AudioControlReceiver(this);
		IntentFilter filter = new IntentFilter(AudioPlayer.broadcastAction);
		filter.addAction(AppConstants.ACTION_VEDIO_CREATE);
		filter.addAction(AppConstants.ACTION_VEDIO_BACK);
		filter.addAction(AppConstants.ACTION_WHISPER_PLAY);
		filter.addAction(AppConstants.ACTION_WHISPER_STOP);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(audioReceiver, filter);
		// Runs last, once every API and processor it may call has been created.
		nodeProcesser.loadGlobalNode();
	}

	/**
	 * 描述:本页面要打开的地址(没有时为首页)
	 */
	private static String pageUrl(Intent intent) {
		// EXTRA_URL takes precedence; when it is absent the path extra is used, and null comes
		// back if both are missing.
		String url = intent.getStringExtra(AppConstants.EXTRA_URL);
		return url != null ? url : intent.getStringExtra(AppConstants.INTENT_TYPE_APPCLOUD_PATH);
	}

	/**
	 * 描述:返回键(event可以为null): 网页可后退时后退，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) in both branches, so the system does not also
		// close the page: with history it steps back one page, otherwise the page finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebView webview = layoutManager.contentArea.webviewManager.getCurrentWebview();
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 描述:关闭本页面，回到上一个页面
	 */
	public void backToWindow() {
		finish();
	}

	/**
	 * 描述:把返回值交给以openPageForResult打开本页面的页面(调用其回调函数)
	 */
	public void setReturnValue(String value) {
		// Delivers the value by running script in the page that opened this one. For flag 7 and
		// value a"b the script is the callback prefix followed by 7("a\"b"), because
		// JSONObject.quote escapes the value into a script string literal. Nothing is sent when no
		// opener is recorded or the opener is this page.
		ResultHolder holder = ResultHolder.getInstance();
		if (holder.activity != null && holder.activity != this) {
			holder.activity.layoutManager.executeJavascript(AppConstants.JS_CALLBACK_PREFIX + holder.flag + "("
					+ JSONObject.quote(value) + ")");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each API sees every result and must itself check whether requestCode belongs to it.
		super.onActivityResult(requestCode, resultCode, data);
		for (BaseApi api : apis) {
			api.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Flagged before teardown so callbacks arriving meanwhile skip work on this page.
		destroyed = true;
		unregisterReceiver(audioReceiver);
		// Activity listeners are notified before the APIs release their own resources.
		uiController.activityEvents.fire(this);
		for (BaseApi api : apis) {
			api.onDestroy(this);
		}
		// The framework teardown runs last, after every listener and API has cleaned up.
		super.onDestroy();
	}

	/**
	 * 应用信息
	 */
	public static final class AppInfo {
		/**
		 * Configuration holder created with the page and never replaced, since the field is final.
		 */
		public final ConfigUtil config = new ConfigUtil();
	}
}
