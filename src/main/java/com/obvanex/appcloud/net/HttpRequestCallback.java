package com.obvanex.appcloud.net;

// TODO issue 9
public interface HttpRequestCallback {
	void onResult(String result);
}
