/*
 * Base for image list adapters. It holds the JSON data, the item size and a map of in-flight image
 * loads keyed by address, kept in submission order. submitTask evicts and cancels the oldest loads
 * past a cap. release cancels all of them.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.widget.BaseAdapter;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.loader.LoadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 图片列表适配器的基类: 数据(JSON数组)、项的尺寸，以及进行中的图片加载任务
 * (按地址登记，超过上限时取消最早的任务)
 */
public abstract class BaseImageAdapter extends BaseAdapter {

	protected AppcloudActivity context;
	protected JSONArray data;
	protected int itemWidth;
	protected int itemHeight;
	// 进行中的任务，按提交的先后
	private final LinkedHashMap<String, LoadTask> tasks = new LinkedHashMap<String, LoadTask>();

	public BaseImageAdapter(AppcloudActivity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// No data counts as zero items.
		return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position; subclasses read the JSON themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	public boolean isTaskPending(String key) {
		return tasks.containsKey(key);
	}

	/**
	 * 描述:登记已开始的任务，进行中的任务多于max个时取消最早的
	 */
	public void submitTask(String key, LoadTask task, int max) {
		// Re-putting an existing key keeps its old place in a LinkedHashMap. With max 2 and
		// pending A, B, submitting C evicts and cancels A. With max 0 the new task itself is
		// cancelled.
		tasks.put(key, task);
		List<LoadTask> oldest = new ArrayList<LoadTask>();
		Iterator<Map.Entry<String, LoadTask>> it = tasks.entrySet().iterator();
		while (tasks.size() > max && it.hasNext()) {
			oldest.add(it.next().getValue());
			it.remove();
		}
		// Cancelled only after the map is updated, so cancel callbacks see the final map.
		for (LoadTask old : oldest) {
			old.cancel();
		}
	}

	public void removeTask(String key) {
		tasks.remove(key);
	}

	/**
	 * 描述:取消全部任务
	 */
	public void release() {
		// Copied and cleared first, so callbacks from cancel that call removeTask do not change
		// the map while it is being walked.
		List<LoadTask> all = new ArrayList<LoadTask>(tasks.values());
		tasks.clear();
		for (LoadTask task : all) {
			task.cancel();
		}
	}
}
