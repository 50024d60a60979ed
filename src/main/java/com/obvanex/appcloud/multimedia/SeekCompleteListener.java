/*
 * After a seek, compares the new position's share of the song with bufferedPercent; if that data
 * is already buffered, it clears the pending seek and sends type 5 to resume.
 */
package com.obvanex.appcloud.multimedia;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	SeekCompleteListener(AudioPlayer player) {
		this.audioPlayer = player;
	}
	
	public final void onSeekComplete(MediaPlayer mp) {
		//检测音频是否缓冲完毕
		int playPercent = 100 * audioPlayer.player.getCurrentPosition() / audioPlayer.duration;
		if (audioPlayer.bufferedPercent >= playPercent) {
			audioPlayer.seekPending = false;
			audioPlayer.sendState(5, 0);
			audioPlayer.state = AudioPlayer.playing;
		}
	}
	final AudioPlayer audioPlayer;
}
