package com.obvanex.appcloud.core.appui;

import com.obvanex.appcloud.activity.AppcloudActivity;

import org.json.JSONObject;

// TODO issue 7
public class GalleryManager {
	public Previewer previewer;
	public GalleryManager(AppcloudActivity activity) {}
	public void setStyle(String json) {}
	public JSONObject getPictureInfo() { return new JSONObject(); }
	public JSONObject getCurrentPicture() { return null; }
	public void preview() {}
	public void hidePreview() {}
	public void recycle() {}
	public void release() {}
	public void showPicture(int position) {}
	public static class Previewer {
		public String getViewPicTitle() { return ""; }
		public boolean getisPlaying() { return false; }
		public void pausePreview() {}
	}
}
