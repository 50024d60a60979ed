/*
 * Receives HttpRequestTask's response body on the UI thread, from onPostExecute.
 */
package com.obvanex.appcloud.net;

/**
 * HttpRequestTask的结果回调: 响应内容，失败时为null
 */
public interface HttpRequestCallback {
	void onResult(String result);
}
