package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.AppConfig;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
		try {
			String target = AppConfig.getInstance(activity).getProperties().get(params[0]);
			StringBuilder url = new StringBuilder(target != null ? target : params[0]);
			char separator = url.indexOf("?") < 0 ? '?' : '&';
			for (NameValuePair pair : pairs) {
				url.append(separator).append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				separator = '&';
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onResult(result);
	}
}
