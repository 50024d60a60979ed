/*
 * Posts a single "now playing" notification under tag "playback" with id 0, so each call replaces
 * the previous one instead of adding another.
 */
package com.obvanex.appcloud.multimedia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.app_imusicapp3571.R;

/**
 * 正在播放的通知: 新歌曲开始时状态栏显示歌曲名，点按回到主界面
 */
public final class PlaybackNotifier {

	// 通知标签(下载通知以歌曲的hashCode为ID，不带标签)
	private static final String TAG = "playback";
	private final AppcloudActivity activity;

	public PlaybackNotifier(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * 描述:显示正在播放的歌曲名(同一个通知，换歌时更新)
	 */
	public void onSongChanged(String url, String title) {
		// CLEAR_TOP with SINGLE_TOP brings an existing AppMain back to the top instead of stacking
		// a new copy.
		Intent intent = new Intent(activity, AppMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// contents on each call.
		Notification notification = new Notification.Builder(activity)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText("正在播放")
				.setContentIntent(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(TAG, 0, notification);
	}
}
