package com.obvanex.appcloud.multimedia;

import com.obvanex.appcloud.activity.AppcloudActivity;

// TODO issue 5
public final class WhisperPlayer {
	public WhisperPlayer(AppcloudActivity activity) {}
	public void play(String url, String encrypt) {}
	public void pause() {}
}
