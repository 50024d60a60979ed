package com.obvanex.appcloud.loader;

import android.os.Handler;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONObject;

// TODO issue 7
public class ImageLoadTask extends LoadTask {
	public ImageLoadTask(AppcloudActivity activity, JSONObject tag, boolean original, int width, int height, boolean cache, ImageLoadCallback callback) {}
	public ImageLoadTask(AppcloudActivity activity, String url, boolean original, int width, int height, boolean cache, ImageLoadCallback callback) {}
	public ImageLoadTask(AppcloudActivity activity, JSONObject tag, Handler progress, boolean original, int width, int height, boolean cache, ImageLoadCallback callback) {}
	@Override public void load(String... urls) {}
}
