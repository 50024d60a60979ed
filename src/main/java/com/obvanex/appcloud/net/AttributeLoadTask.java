/*
 * GETs the address in params[0] through NetworkUtil.request and wraps the body in a UiAttribute
 * with its url and content. The attribute is saved through AttributeCache on the worker thread,
 * and (attr, 200) or (null, 0) reaches the callback on the UI thread. A cancelled task reports
 * CODE_CANCELED from onCancelled instead, so each execution produces one callback.
 */
package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.beans.UiAttribute;
import com.obvanex.appcloud.util.AttributeCache;

/**
 * 从服务器加载节点属性，成功后写入属性缓存
 */
public class AttributeLoadTask extends AsyncTask<String, Void, UiAttribute> {

	public static final int CODE_CANCELED = -1;

	private final AppcloudActivity activity;
	private final Callback callback;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask orders those calls so the
	 * value is visible.
	 */
	private int code;

	public AttributeLoadTask(AppcloudActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected UiAttribute doInBackground(String... params) {
		String content = NetworkUtil.request(params[0], null);
		if (content == null) {
			code = 0;
			return null;
		}
		code = 200;
		UiAttribute attr = new UiAttribute();
		attr.setUrl(params[0]);
		attr.setContent(content);
		AttributeCache.getInstance(activity).saveAttributes(attr);
		return attr;
	}

	@Override
	protected void onPostExecute(UiAttribute attr) {
		callback.onLoaded(attr, code);
	}

	@Override
	protected void onCancelled() {
		callback.onLoaded(null, CODE_CANCELED);
	}

	public interface Callback {
		void onLoaded(UiAttribute attr, int code);
	}
}
