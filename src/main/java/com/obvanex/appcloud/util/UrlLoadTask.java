/*
 * Normalizes a URL off the main thread and hands it to a callback. With no network the task
 * cancels itself in onPreExecute and reports null at once; otherwise doInBackground returns null
 * for a null or too-short URL, or else the normalized URL, and onPostExecute passes that on.
 */
package com.obvanex.appcloud.util;

import android.content.Context;
import android.os.AsyncTask;

import com.obvanex.appcloud.net.NetworkUtil;

/**
 * 加载URL任务类
 */
public final class UrlLoadTask extends AsyncTask {

	// 上下文
	private Context context;
	// 加载页面的Url地址
	private String url;
	// 结构监听器
	private LoadCallback listener;

	/**
	 * 构造方法
	 * @param cxt     上下文
	 * @param cb
	 */
	public UrlLoadTask(Context cxt, LoadCallback cb) {
		listener = cb;
		this.context = cxt;
	}

	/**
	 * (描述: 将要执行前的预处理工作)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		// 判断网络是否连接
		if (!NetworkUtil.isConnected(context)) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the null
			// delivered here is the only callback.
			cancel(true);
			deliverResult(null);
		} else {
			super.onPreExecute();
		}
	}

	/**
	 * (描述: 此方法在工作线程中执行)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		this.url = (String) params[0];
		// Example: "  ab  " trims to two characters and yields null.
		if ((this.url == null) || (this.url.trim().length() < 4)) {
			return null;
		}
		this.url = AppConstants.normalizeUrl((String) params[0]);
		return this.url;
	}

	/**
	 * (描述: 在工作线程执行完成之后此方法会被调用)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	/**
	 * 
	 * 描述:处理加载结果
	 * @param result
	 */
	private void deliverResult(String result) {
		// There is no null check, so a callback must be passed to the constructor.
		listener.onResult(result);
	}

	// 结果监听回调
    public static interface LoadCallback {
        public abstract void onResult(String murl);
	}
}
