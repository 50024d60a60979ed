/*
 * Plays one voice message at a time on its own MediaPlayer. play and pause are synchronized so
 * replacing and releasing the player do not interleave. The PLAY broadcast goes out only when
 * starting from idle, so switching messages mid-play sends none. STOP is sent once, when pause
 * releases a live player after a stop request, completion, error or failed setup.
 */
package com.obvanex.appcloud.multimedia;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.AppConstants;

/**
 * 语音消息(悄悄话)播放器: 用自己的MediaPlayer播放，开始时广播ACTION_WHISPER_PLAY，
 * 结束或停止时广播ACTION_WHISPER_STOP(音乐随之暂停与继续)
 */
public final class WhisperPlayer {

	private final AppcloudActivity activity;
	private MediaPlayer player;

	public WhisperPlayer(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * 描述:播放语音消息，正在播放的换成这一条
	 * @param encrypt 页面传来的标记，播放用不到
	 */
	public synchronized void play(String url, String encrypt) {
		if (player == null) {
			activity.sendBroadcast(new Intent(AppConstants.ACTION_WHISPER_PLAY));
		} else {
			player.release();
		}
		player = new MediaPlayer();
		Listener listener = new Listener();
		player.setOnPreparedListener(listener);
		player.setOnCompletionListener(listener);
		player.setOnErrorListener(listener);
		try {
			player.setDataSource(url);
			// prepareAsync returns at once, and playback begins in onPrepared.
			player.prepareAsync();
		} catch (Exception e) {
			Log.w("WhisperPlayer", "cannot play " + url);
			// Going through pause releases the player and sends STOP, matching the PLAY already
			// broadcast.
			pause();
		}
	}

	/**
	 * 描述:停止正在播放的语音消息
	 */
	public synchronized void pause() {
		if (player != null) {
			player.release();
			player = null;
			activity.sendBroadcast(new Intent(AppConstants.ACTION_WHISPER_STOP));
		}
	}

	private final class Listener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			pause();
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			pause();
			// Returning true marks the error handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	}
}
