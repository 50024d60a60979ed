package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.LoadTask;

import org.apache.http.NameValuePair;

import java.util.List;

// TODO issue 9
public class SmsRequestTask extends AsyncTask<String, Void, String> {
	public SmsRequestTask(AppcloudActivity activity, String code, List<NameValuePair> pairs, LoadTask.ImageLoadCallback callback) {}
	@Override protected String doInBackground(String... params) { return null; }
}
