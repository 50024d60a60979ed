package com.obvanex.appcloud.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obvanex.appcloud.core.appui.beans.SongBean;

// TODO issue 6
public class SongDownloadTask extends AsyncTask<Void, Void, Void> {
	private final SongBean song;
	public SongDownloadTask(SongBean song, Context context, Handler handler, OnCompleteCallback callback) { this.song = song; }
	public SongBean getSong() { return song; }
	@Override protected Void doInBackground(Void... params) { return null; }
	public interface OnCompleteCallback { void onComplete(SongDownloadTask task); }
}
