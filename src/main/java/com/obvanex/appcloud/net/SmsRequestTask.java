package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.LoadTask;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : pairs) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				result.write(buf, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			callback.onLoaded(result, code);
		}
	}
}
