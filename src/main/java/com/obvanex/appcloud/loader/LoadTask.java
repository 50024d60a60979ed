/*
 * load() runs fetch on the shared AsyncTask thread pool and posts the result back through a
 * main-looper Handler. The result is dropped if cancel() was called or the activity is flagged
 * destroyed. fetch checks the memory cache by URL, then the disk file from
 * BitmapCacheManager.getCachePath, then downloads. download reports percentages to the optional
 * progress Handler, and decode downsamples by powers of two unless original is set. cancelled is
 * volatile because the UI thread sets it while the worker reads it.
 */
package com.obvanex.appcloud.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.BitmapCacheManager;
import com.obvanex.appcloud.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载任务的基类: 在工作线程中依次从内存缓存、磁盘缓存、网络取得图片，
 * 结果放入内存缓存(cache为true时下载的文件也存入磁盘缓存)，在界面线程中交给子类回调
 */
public abstract class LoadTask {

	// 进度消息: arg1为百分比，obj为tag
	public static final int PROGRESS = 1;

	protected final AppcloudActivity activity;
	protected final Object tag;
	private final Handler progress;
	// true:原尺寸解码; false:按width×height缩小采样
	private final boolean original;
	private final int width;
	private final int height;
	// 下载的文件是否存入磁盘缓存
	private final boolean cache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	LoadTask(AppcloudActivity activity, Object tag, Handler progress, boolean original, int width, int height,
			boolean cache) {
		this.activity = activity;
		this.tag = tag;
		this.progress = progress;
		this.original = original;
		this.width = width;
		this.height = height;
		this.cache = cache;
	}

	/**
	 * 描述:开始加载(用第一个地址)，结果在界面线程中回调
	 */
	public void load(String... urls) {
		// Only the first address is used. Calling with no arguments throws
		// ArrayIndexOutOfBoundsException on the calling thread.
		final String url = urls[0];
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the UI thread at delivery time, so a cancel made after fetch
						// finished still suppresses the callback.
						if (!cancelled && !activity.destroyed) {
							onLoaded(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 描述:取消任务，之后不再回调结果
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * 描述:界面线程中交出结果(失败为null)
	 */
	protected abstract void onLoaded(Bitmap bitmap);

	private Bitmap fetch(String url) {
		if (url == null) {
			return null;
		}
		BitmapCacheManager cacheManager = BitmapCacheManager.getInstance(activity);
		Bitmap bitmap = cacheManager.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		byte[] data = null;
		File file = new File(BitmapCacheManager.getCachePath(url));
		try {
			if (file.isFile()) {
				data = FileUtil.readAll(new FileInputStream(file));
			} else {
				data = download(url);
				if (data != null && cache) {
					// Writing to a ".part" file and then renaming means a half-written file is
					// never picked up by the isFile check on a later load.
					File part = new File(file.getPath() + ".part");
					try (FileOutputStream out = new FileOutputStream(part)) {
						out.write(data);
					}
					part.renameTo(file);
				}
			}
		} catch (Exception e) {
			// If the download succeeded but writing the cache file failed, data still holds the
			// bytes and the image is still decoded.
			Log.w("LoadTask", url + ": " + e);
		}
		// A task cancelled during fetch skips decoding and caching.
		if (data == null || cancelled) {
			return null;
		}
		bitmap = decode(data);
		if (bitmap != null) {
			cacheManager.put(url, bitmap);
		}
		return bitmap;
	}

	private byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			int percent = -1;
			while ((n = in.read(buf)) > 0) {
				if (cancelled) {
					return null;
				}
				out.write(buf, 0, n);
				// A message is sent only when the integer percent changes: with length 10000, 4096
				// bytes gives 40. Unknown length (≤ 0) sends none.
				if (progress != null && length > 0 && out.size() * 100 / length != percent) {
					percent = out.size() * 100 / length;
					Message.obtain(progress, PROGRESS, percent, 0, tag).sendToTarget();
				}
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (!original) {
			opts.inJustDecodeBounds = true;
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Doubles sample while one more halving still meets both targets. Decoding 2000×1500
			// for 400×300: 2 (1000×750) and 4 (500×375) pass, 8 fails at 250 < 400, so the sample
			// is 4. A width or height ≤ 0 keeps 1.
			while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
					&& opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * 图片加载回调(界面线程)
	 */
	public interface ImageLoadCallback {
		/**
		 * result is Object: ImageLoadTask passes a Bitmap or null, and SmsRequestTask passes the
		 * server response String with the code as tag.
		 */
		void onLoaded(Object result, Object tag);
	}
}
