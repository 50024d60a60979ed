/*
 * At the end of a song, broadcasts stopped and calls playNext, so the play mode chooses what
 * follows; in single mode nothing does.
 */
package com.obvanex.appcloud.multimedia;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	CompletionListener(AudioPlayer player) {
		this.audioPlayer = player;
	}
	
	public final void onCompletion(MediaPlayer mp)
	{
		audioPlayer.state = AudioPlayer.stopped;
		audioPlayer.sendState(0, AudioPlayer.stopped);
		audioPlayer.playNext();
	}
	final AudioPlayer audioPlayer;
}
