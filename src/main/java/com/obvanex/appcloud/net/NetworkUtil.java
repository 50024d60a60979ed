/*
 * Static HTTP helpers built on HttpURLConnection with 10-second connect and read timeouts. request
 * sends a GET, or a URL-encoded POST when form is non-null, and returns the UTF-8 body only for
 * status 200. form and encode build the query string or body that HttpRequestTask and
 * SmsRequestTask pass in.
 */
package com.obvanex.appcloud.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvanex.appcloud.util.FileUtil;

import org.apache.http.NameValuePair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网络状态与HTTP请求
 */
public final class NetworkUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 描述:GET(form为null)或以表单POST，返回200时的响应内容，否则为null(在工作线程中调用)
	 */
	public static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The body is written before getResponseCode, because reading the response is what
			// completes the request.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			String body = new String(FileUtil.readAll(conn.getInputStream()), "UTF-8");
			conn.disconnect();
			return body;
		} catch (Exception e) {
			// Timeouts, bad addresses and I/O errors all return null, just like a non-200 status,
			// so callers cannot tell them apart.
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	/**
	 * 描述:参数编码为表单 a=1&b=2
	 */
	public static String form(List<NameValuePair> pairs) {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			// URLEncoder turns spaces into '+': name "a b" with a null value becomes "a+b=".
			form.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
		}
		return form.toString();
	}

	/**
	 * 描述:URL编码，null为""
	 */
	public static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
