/*
 * Marks the player stopped and broadcasts it, then skips ahead while fewer than three errors have
 * happened in a row. Returning true tells MediaPlayer the error is handled, so no completion
 * callback follows.
 */
package com.obvanex.appcloud.multimedia;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	ErrorListener(AudioPlayer player) {
		this.audioPlayer = player;
	}
	
	public final boolean onError(MediaPlayer mp,
			int what, int extra) {
		audioPlayer.state = AudioPlayer.stopped;
		audioPlayer.preparing = false;
		audioPlayer.sendState(0, AudioPlayer.stopped);
		AudioPlayer.errorCount += 1;
		if (AudioPlayer.errorCount < 3)
			audioPlayer.playNext();
		
		return true;
	}
	
	final AudioPlayer audioPlayer;
}
