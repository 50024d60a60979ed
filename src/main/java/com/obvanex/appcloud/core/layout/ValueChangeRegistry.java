/*
 * Notifies listeners on the main thread when a layout opens a new URL, calling each listener once
 * for every parameter name parsed from that URL's query. The copy-on-write list lets listeners be
 * added while a notification loop is running.
 */
package com.obvanex.appcloud.core.layout;

import android.os.Handler;
import android.os.Looper;

import com.obvanex.appcloud.util.QueryParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 值变化登记: 布局中打开的地址变化时，按其查询串的每个参数通知监听者(联动按钮)
 */
public class ValueChangeRegistry {

	private final List<ValueChangeListener> listeners = new CopyOnWriteArrayList<ValueChangeListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addListener(ValueChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * 描述:地址变化，在界面线程中按参数名通知
	 */
	public void valueChanged(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Names come from the parsed map's key set, so a name repeated in the query is
				// reported only once.
				for (String name : QueryParser.parse(url).keySet()) {
					for (ValueChangeListener listener : listeners) {
						listener.onValueChanged(url, name);
					}
				}
			}
		});
	}

	public interface ValueChangeListener {
		void onValueChanged(String url, String attrName);
	}
}
