/*
 * Runs a song download as an AsyncTask. onPreExecute sets status 2 on the UI thread,
 * doInBackground resumes from the local file's current length, and onPostExecute applies the
 * returned status and calls OnCompleteCallback. song is cast to DownloadItem, so it must be one. A
 * cancelled run returns 1, but AsyncTask calls onCancelled instead of onPostExecute for cancelled
 * tasks, so that value is not applied here.
 */
package com.obvanex.appcloud.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obvanex.appcloud.core.appui.beans.SongBean;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 歌曲下载任务: 把歌曲地址下载到本地文件(已有部分文件时用Range续传)，
 * 随时更新下载项的大小与状态(2 下载中, 0 完成, 3 失败)，每次变化都发handler消息(what=0, obj=下载项)
 */
public class SongDownloadTask extends AsyncTask<Void, Void, Integer> {

	private final SongBean song;
	private final Context context;
	private final Handler handler;
	private final OnCompleteCallback callback;

	public SongDownloadTask(SongBean song, Context context, Handler handler, OnCompleteCallback callback) {
		this.song = song;
		this.context = context;
		this.handler = handler;
		this.callback = callback;
	}

	public SongBean getSong() {
		return song;
	}

	@Override
	protected void onPreExecute() {
		// Status and the first notification happen on the UI thread before any network work
		// starts.
		song.setStatus(2);
		notifyChanged();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DownloadItem item = (DownloadItem) song;
		File file = new File(song.getLocalPath(context));
		long start = file.length();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(song.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// "bytes=N-" asks for the rest from byte N: a 1,000,000-byte partial file sends
			// bytes=1000000-.
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return 3;
			}
			// 服务器不续传时从头下载
			if (code == HttpURLConnection.HTTP_OK) {
				// With start at 0 the FileOutputStream below opens without append, truncating the
				// old partial file.
				start = 0;
			}
			item.setDownloadedSize(start);
			// A 206 reply with start 1,000,000 and content length 3,000,000 gives a total of
			// 4,000,000. An unknown length (-1) leaves total ≤ 0 on a fresh download, which
			// disables the percent notifications.
			item.setTotalSize(start + conn.getContentLengthLong());
			long percent = -1;
			// Appends only when resuming, so a fresh download overwrites the file.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
				byte[] buf = new byte[8192];
				int n;
				while (!isCancelled() && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					item.setDownloadedSize(item.getDownloadedSize() + n);
					// 百分比变化时通知
					if (item.getTotalSize() > 0 && item.getDownloadedSize() * 100 / item.getTotalSize() != percent) {
						// Notifies once per whole-percent change: 2,000,000 of 4,000,000 gives 50.
						percent = item.getDownloadedSize() * 100 / item.getTotalSize();
						notifyChanged();
					}
				}
			}
			if (isCancelled()) {
				return 1;
			}
			// The total becomes the bytes actually received, which corrects it when the length was
			// unknown.
			item.setTotalSize(item.getDownloadedSize());
			return 0;
		} catch (IOException e) {
			return 3;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 完成或失败(暂停取消的任务不会到这里，状态由暂停设定)
	 */
	@Override
	protected void onPostExecute(Integer status) {
		song.setStatus(status);
		notifyChanged();
		callback.onComplete(this);
	}

	private void notifyChanged() {
		// song itself is the message obj, handled on the handler's own thread.
		handler.obtainMessage(0, song).sendToTarget();
	}

	public interface OnCompleteCallback {
		void onComplete(SongDownloadTask task);
	}
}
