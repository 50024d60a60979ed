/*
 * Records buffer progress and ends a pending seek once buffering covers the play position,
 * broadcasting type 5 so playback resumes.
 */
package com.obvanex.appcloud.multimedia;

import android.media.MediaPlayer;

final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
	BufferingUpdateListener(AudioPlayer player) {
		this.audioPlayer = player;
	}
	
	public final void onBufferingUpdate(MediaPlayer mp,
			int percent) {
		audioPlayer.bufferedPercent = percent;
		if (audioPlayer.duration > 0){
			//检测音频是否缓冲完毕
			int playPercent = 100 * audioPlayer.player.getCurrentPosition() / audioPlayer.duration;
			// Example: 60000 ms into a 240000 ms song is 25%, which passes once buffering reports
			// 25%.
			if (audioPlayer.seekPending && playPercent < percent + 1){
				audioPlayer.seekPending = false;
				audioPlayer.sendState(5, 0);
				audioPlayer.state = AudioPlayer.playing;
			}
		}
	}
	
	final AudioPlayer audioPlayer;
}
