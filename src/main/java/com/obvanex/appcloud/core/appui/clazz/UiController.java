/*
 * Holds the page's UI parts and script API objects as public fields assigned from outside, plus an
 * ActivityEvents list created here. doAction turns an action name into a call on uiApi.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.util.Log;
import android.widget.ProgressBar;

import com.obvanex.appcloud.core.appui.api.Activity_API;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.api.Download_API;
import com.obvanex.appcloud.core.appui.api.FooterPanelAPI;
import com.obvanex.appcloud.core.appui.api.Gallery_API;
import com.obvanex.appcloud.core.appui.api.PlayerPageAPI;
import com.obvanex.appcloud.core.appui.api.UI_API;
import com.obvanex.appcloud.core.control.event.ActivityEvents;
import com.obvanex.appcloud.multimedia.WhisperPlayer;

/**
 * 页面的界面部件与脚本接口
 */
public final class UiController {

	public ProgressBar progressBar;
	public Activity_API activityApi;
	public UI_API uiApi;
	// 底部栏目面板与我的资料面板
	public FooterPanelAPI contentPanel;
	public FooterPanelAPI myInfoPanel;
	public Gallery_API photoView;
	public Audio_API audioApi;
	public PlayerPageAPI playerPage;
	public Download_API downloader;
	public WhisperPlayer whisperPlayer;
	public final ActivityEvents activityEvents = new ActivityEvents();

	/**
	 * 描述:action:名称 执行页面动作(goBack, goBackToWindow, goBackToMain)
	 */
	public void doAction(String action) {
		// Names are matched exactly and case-sensitively. uiApi must already be set when one of
		// the three known names is passed. Any other name, including null, is only logged as a
		// warning.
		if ("goBack".equals(action)) {
			uiApi.goBack();
		} else if ("goBackToWindow".equals(action)) {
			uiApi.goBackToWindow();
		} else if ("goBackToMain".equals(action)) {
			uiApi.goBackToMain();
		} else {
			Log.w("UiController", "unknown action:" + action);
		}
	}
}
