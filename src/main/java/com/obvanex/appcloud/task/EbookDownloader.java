package com.obvanex.appcloud.task;

import android.content.Context;
import android.os.Handler;

// TODO issue 8
public final class EbookDownloader {
	public EbookDownloader(Context context) {}
	public static String getCacheDir() { return null; }
	public static void download(String url, String fileName, Handler handler) {}
}
