package com.obvanex.appcloud.multimedia;

import com.obvanex.appcloud.activity.AppcloudActivity;

// TODO issue 5
public final class PlaybackNotifier {
	public PlaybackNotifier(AppcloudActivity activity) {}
	public void onSongChanged(String url, String title) {}
}
