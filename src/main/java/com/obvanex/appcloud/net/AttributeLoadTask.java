package com.obvanex.appcloud.net;

import android.os.AsyncTask;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.beans.UiAttribute;
import com.obvanex.appcloud.util.AttributeCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器加载节点属性，成功后写入属性缓存
 */
public class AttributeLoadTask extends AsyncTask<String, Void, UiAttribute> {

	public static final int CODE_CANCELED = -1;

	private final AppcloudActivity activity;
	private final Callback callback;
	private int code;

	public AttributeLoadTask(AppcloudActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected UiAttribute doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			code = conn.getResponseCode();
			if (code != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			UiAttribute attr = new UiAttribute();
			attr.setUrl(params[0]);
			attr.setContent(out.toString("UTF-8"));
			AttributeCache.getInstance(activity).saveAttributes(attr);
			return attr;
		} catch (Exception e) {
			code = 0;
			return null;
		}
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
