package com.obvanex.appcloud.loader;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONObject;

// TODO issue 7
public class ThumbLoadTask extends LoadTask {
	public ThumbLoadTask(AppcloudActivity activity, JSONObject tag, boolean original, int width, int height, boolean cache, ThumbLoadCallback callback) {}
	@Override public void load(String... urls) {}
	public interface ThumbLoadCallback { void onLoaded(int code, Object result, Object tag); }
}
