/*
 * Receives broadcasts and turns them into calls on the activity's audio controls and player page.
 * When the receiving context is AppMain, video, voice-message and outgoing-call actions pause the
 * music. The end of a video or voice message restarts it, but only if AudioPlayer.savedState was
 * playing or seekPaused. The player's own action carries an integer control type. That type
 * selects a status update, the duration, new song info, expanding, puckering or redisplaying the
 * controls, or resuming after a seek has buffered.
 */
package com.obvanex.appcloud.multimedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.api.PlayerPageAPI;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

/**
 * 音频消息广播 接收器
 */
public class AudioControlReceiver extends BroadcastReceiver{
	AudioControlReceiver self = this;
	AppcloudActivity activity;
	private Audio_API audioApi;
	private PlayerPageAPI playerPage;
	
	/**
	 * audioApi and playerPage are read from activity.uiController once, here, so uiController must
	 * be set up before the receiver is built; replacing those controller fields later is not seen
	 * by this receiver.
	 */
	public AudioControlReceiver (AppcloudActivity activity){
		this.activity = activity;
		this.audioApi = activity.uiController.audioApi;
		this.playerPage = activity.uiController.playerPage;
	}
	
	/**
	 * 广播事件监听
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(context instanceof AppMain && action.equals(AppConstants.ACTION_VEDIO_CREATE)){
			Log.i("AudioControlReceiver", "receive ACTION_VEDIO_CREATE");
			//视频开始播放时，音频暂停
			audioApi.forePause();
		}else if(context instanceof AppMain  && action.equals(AppConstants.ACTION_VEDIO_BACK)){
			Log.i("AudioControlReceiver", "receive ACTION_VEDIO_BACK");
			//视频停止播放时，音频继续播放
			if(AudioPlayer.savedState == AudioPlayer.playing || AudioPlayer.savedState == AudioPlayer.seekPaused){
				audioApi.play();
			}
		}else if(context instanceof AppMain  && action.equals(AppConstants.ACTION_WHISPER_PLAY)){
			//语音开始播放时，音频暂停
			Log.i("AudioControlReceiver", "receive ACTION_WHISPER_PLAY");
			audioApi.forePause();
		}else if(context instanceof AppMain  && action.equals(AppConstants.ACTION_WHISPER_STOP)){
			if(AudioPlayer.savedState == AudioPlayer.playing || AudioPlayer.savedState == AudioPlayer.seekPaused){
				//语音结束，音频继续播放
				Log.i("AudioControlReceiver", "receive ACTION_WHISPER_STOP");
				audioApi.play();
			}
		}else if(context instanceof AppMain  && action.equals(Intent.ACTION_NEW_OUTGOING_CALL)){
			Log.i("AudioControlReceiver", "receive ACTION_NEW_OUTGOING_CALL");
			//拨打电话时，停止音频播放
			audioApi.forePause();
		}else if(action.equals(AudioPlayer.broadcastAction)){
			// A broadcast without the control-type extra reads as 0 and is handled as a status
			// update.
			int type = intent.getIntExtra(AudioPlayer.controlTypeKey, 0);
			Log.i("AudioControlReceiver", "receive BROADCAST_PLAYSTATE");
			switch (type) {
			case 0:
				//更新播放状态
				int status = intent.getIntExtra("status", 0);
				audioApi.setStatus(status);
				playerPage.setStatus(status);
				// Example: status 1 (playing) also stops any voice message, so the two never sound
				// together.
				if(status == AudioPlayer.playing){
					audioApi.stopWhisper();
				}
				break;
			case 1:
				//总播放时长
				int duration = intent.getIntExtra("status", 0);
				audioApi.setDuration(duration);
				break;
			case 2:
				//歌曲信息
				DownloadItem songInfo = (DownloadItem) intent.getSerializableExtra("songinfo_key");
				// AudioPlayer.playSong puts the DownloadItem under "songinfo_key" in every type 2
				// broadcast it sends.
				audioApi.setSongInfo(songInfo.getSinger(), songInfo.title, songInfo.songId, songInfo.category, songInfo.imageUrl);
				playerPage.setPlayItem(songInfo);
				activity.playbackNotifier.onSongChanged(songInfo.getUrl(), songInfo.getTitle());
				break;
			case 3:
				//展开播放控件
				audioApi.expand();
				break;
			case 4:
				//收起播放控件
				audioApi.pucker();
				break;
			case 5:
				//缓冲完成，恢复播放
				if(context instanceof AppMain){
					audioApi.play();
				}
				break;
			case 6:
				//重新显示播放控件
				audioApi.reDisplay();
				break;
			default:
				break;
			}
		}
	}

}
