package com.obvanex.appcloud.core.appui.clazz;

import android.widget.BaseAdapter;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.LoadTask;

import org.json.JSONArray;

// TODO issue 7
public abstract class BaseImageAdapter extends BaseAdapter {
	protected AppcloudActivity context;
	protected JSONArray data;
	protected int itemWidth;
	protected int itemHeight;
	public BaseImageAdapter(AppcloudActivity context) { this.context = context; }
	@Override public int getCount() { return data == null ? 0 : data.length(); }
	@Override public Object getItem(int position) { return position; }
	@Override public long getItemId(int position) { return position; }
	public void setData(JSONArray data) { this.data = data; notifyDataSetChanged(); }
	public void setItemSize(int w, int h) { itemWidth = w; itemHeight = h; }
	public boolean isTaskPending(String key) { return false; }
	public void submitTask(String key, LoadTask task, int max) {}
	public void removeTask(String key) {}
	public void release() {}
}
