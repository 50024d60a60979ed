/*
 * When prepareAsync finishes, broadcasts the duration as type 1, using five minutes if reading it
 * fails. It then marks the song playing, starts it, broadcasts playing and resets the shared error
 * count.
 */
package com.obvanex.appcloud.multimedia;

import android.media.MediaPlayer;
import android.util.Log;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	PreparedListener(AudioPlayer player) {
		this.audioPlayer = player;
	}
	
	public final void onPrepared(MediaPlayer mp) {
		try {
			audioPlayer.duration = mp.getDuration();
		}catch(Exception e) {
			Log.v(audioPlayer.tag, "get mediaPlayer duration error.");
			audioPlayer.duration = 5 * 60 * 1000;
		}
		audioPlayer.sendState(1, audioPlayer.duration);
		audioPlayer.state = AudioPlayer.playing;
		audioPlayer.preparing = false;
		mp.start();
		audioPlayer.sendState(0, AudioPlayer.playing);
		//成功播放歌曲，错误次数归零
		AudioPlayer.errorCount = 0;
	}
	
	final AudioPlayer audioPlayer;
}
