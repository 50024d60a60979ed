/*
 * Posts the pairs as a form to params[0] and reuses LoadTask.ImageLoadCallback, with the server
 * response as result and the code string as tag.
 */
package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.LoadTask;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 短信验证码: 把参数(手机号、模板与验证码)以表单POST到执行时给出的地址；
 * 服务器应答后回调onLoaded(应答内容, 验证码)，发送失败时不回调
 */
public class SmsRequestTask extends AsyncTask<String, Void, String> {

	private final String code;
	private final List<NameValuePair> pairs;
	private final LoadTask.ImageLoadCallback callback;

	public SmsRequestTask(AppcloudActivity activity, String code, List<NameValuePair> pairs,
			LoadTask.ImageLoadCallback callback) {
		this.code = code;
		this.pairs = pairs;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		return NetworkUtil.request(params[0], NetworkUtil.form(pairs));
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result, from a network error or non-200 status, never reaches the callback, so
		// the caller gets no failure signal.
		if (result != null) {
			callback.onLoaded(result, code);
		}
	}
}
