/*
 * Sends a GET on a worker thread and hands the body, or null, to HttpRequestCallback on the UI
 * thread. AppConfig's properties map can redirect a given address before the request is made.
 */
package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.AppConfig;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 把参数以查询串GET到执行时给出的地址，回调响应内容(失败为null)。
 * 配置文件中以该地址为键的一行把请求改指到它的值(如把QQ用户信息地址指到本机)
 */
public class HttpRequestTask extends AsyncTask<String, Void, String> {

	private final AppcloudActivity activity;
	private final List<NameValuePair> pairs;
	private final HttpRequestCallback callback;

	public HttpRequestTask(AppcloudActivity activity, List<NameValuePair> pairs, HttpRequestCallback callback) {
		this.activity = activity;
		this.pairs = pairs;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Lookup uses the exact address string as the key; with no matching entry the address is
		// used as given.
		String target = AppConfig.getInstance(activity).getProperties().get(params[0]);
		String url = target != null ? target : params[0];
		// An address without '?' gets '?', and one that already has a query gets '&'. With an
		// empty pairs list a bare separator is left at the end. form null makes request send a
		// GET.
		return NetworkUtil.request(url + (url.indexOf('?') < 0 ? '?' : '&') + NetworkUtil.form(pairs), null);
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onResult(result);
	}
}
