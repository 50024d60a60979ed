package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.apache.http.NameValuePair;

import java.util.List;

// TODO issue 9
public class HttpRequestTask extends AsyncTask<String, Void, String> {
	public HttpRequestTask(AppcloudActivity activity, List<NameValuePair> pairs, HttpRequestCallback callback) {}
	@Override protected String doInBackground(String... params) { return null; }
}
