/*
 * Builds the song page address from AppConfig's root path and app id plus the URI-encoded song id
 * and category, and hands it to the activity's schemaProcesser with TARGET_CURRENT. A null songId
 * does nothing, and a null category is sent as an empty value.
 */
package com.obvanex.appcloud.multimedia;

import android.net.Uri;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.AppConfig;
import com.obvanex.appcloud.util.AppConstants;

/**
 * 打开歌曲页: 服务器上的页面song.html，带应用ID、歌曲ID和分类，在新页面中打开
 */
public final class Navigator {

	private static final String SONG_PAGE = "song.html";
	private final AppcloudActivity activity;

	public Navigator(AppcloudActivity activity) {
		this.activity = activity;
	}

	public void openSong(String songId, String category) {
		if (songId == null) {
			return;
		}
		AppConfig config = AppConfig.getInstance(activity);
		String url = config.getRootPath() + SONG_PAGE + "?appid=" + config.getAppId() + "&songId="
				+ Uri.encode(songId) + "&category=" + Uri.encode(category == null ? "" : category);
		activity.schemaProcesser.dispatch(url, AppConstants.TARGET_CURRENT);
	}
}
