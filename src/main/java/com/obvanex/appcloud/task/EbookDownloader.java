/*
 * Downloads books into an "ebook" folder under the app cache directory, synchronously on the
 * calling thread, and reports through the caller's Handler. cacheDir is static but set only by the
 * constructor, so an instance must be created before download or getCacheDir is used.
 */
package com.obvanex.appcloud.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvanex.appcloud.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 电子书下载: 在调用者的线程里把书下载到缓存目录(已下载的不再下载)，
 * 好了发 what=2，失败发 what=3 并在数据"msg"中带原因。
 */
public final class EbookDownloader {

	private static String cacheDir;

	/**
	 * 描述:初始化缓存目录
	 */
	public EbookDownloader(Context context) {
		// mkdirs is a no-op when the folder already exists.
		File dir = new File(context.getCacheDir(), "ebook");
		dir.mkdirs();
		cacheDir = dir.getAbsolutePath();
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	public static void download(String url, String fileName, Handler handler) {
		File file = new File(cacheDir, fileName);
		// An existing file skips the network and reports success (what=2) at once.
		if (!file.isFile()) {
			// 先写临时文件，下完再改名，半截的书不会当作已下载
			File temp = new File(cacheDir, fileName + ".tmp");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// Any status other than 200, such as 404, is reported with that number in the
				// message.
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					fail(handler, "电子书下载失败(" + code + ")");
					return;
				}
				FileUtil.copy(conn.getInputStream(), new FileOutputStream(temp));
				conn.disconnect();
				if (!temp.renameTo(file)) {
					throw new IOException("rename " + temp);
				}
			} catch (Exception e) {
				// Removing the partial temp file lets the next attempt start from scratch.
				temp.delete();
				fail(handler, "电子书下载失败,请检查网络");
				return;
			}
		}
		handler.sendEmptyMessage(2);
	}

	private static void fail(Handler handler, String msg) {
		// obtainMessage makes the message target this handler, so sendMessage delivers it there.
		Message message = handler.obtainMessage(3);
		Bundle data = new Bundle();
		data.putString("msg", msg);
		message.setData(data);
		handler.sendMessage(message);
	}
}
