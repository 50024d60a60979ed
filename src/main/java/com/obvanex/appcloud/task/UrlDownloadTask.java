/*
 * Downloads the file at the URL passed to execute into the app's external downloads directory on a
 * worker thread, then hands it to the system package installer on the UI thread. Progress and
 * completion are sent through the handler. doInBackground returns null on a non-200 reply or any
 * exception, and onPostExecute does nothing in that case.
 */
package com.obvanex.appcloud.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包: 进度发 what=0 arg1=百分比，下完发 what=1，再交给系统的安装程序
 */
public class UrlDownloadTask extends AsyncTask<String, Void, File> {

	private final Context context;
	private final String fileName;
	private final Handler handler;

	public UrlDownloadTask(Context context, String fileName, Handler handler) {
		this.context = context;
		this.fileName = fileName;
		this.handler = handler;
	}

	@Override
	protected File doInBackground(String... params) {
		// The path is fixed before connecting so that the catch block can delete a partial file at
		// the same path.
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			// This is -1 when the server sends no length, so the total > 0 test suppresses every
			// progress message and only what=1 arrives.
			int total = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					// 百分比变了才通知
					if (total > 0 && done * 100L / total != percent) {
						percent = (int) (done * 100L / total);
						handler.obtainMessage(0, percent, 0).sendToTarget();
					}
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			file.delete();
			return null;
		}
		// This is reached only when the copy loop finished without an exception.
		handler.sendEmptyMessage(1);
		return file;
	}

	/**
	 * 描述:打开系统安装程序
	 */
	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
