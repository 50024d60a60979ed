package com.obvanex.appcloud.multimedia;

import com.obvanex.appcloud.activity.AppcloudActivity;

// TODO issue 5
public final class Navigator {
	public Navigator(AppcloudActivity activity) {}
	public void openSong(String songId, String category) {}
}
