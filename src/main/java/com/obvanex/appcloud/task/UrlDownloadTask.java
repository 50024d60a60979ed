package com.obvanex.appcloud.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

// TODO issue 8
public class UrlDownloadTask extends AsyncTask<String, Void, Void> {
	public UrlDownloadTask(Context context, String fileName, Handler handler) {}
	@Override protected Void doInBackground(String... params) { return null; }
}
