/*
 * Ordered list of ActivityEventListener objects. fire calls each one with the given activity in
 * registration order, so a listener registered twice runs twice.
 */
package com.obvanex.appcloud.core.control.event;

import com.obvanex.appcloud.activity.AppcloudActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动事件的监听器表
 */
public final class ActivityEvents {

	private final List<ActivityEventListener> listeners = new ArrayList<ActivityEventListener>();

	public void register(ActivityEventListener listener) {
		listeners.add(listener);
	}

	public void fire(AppcloudActivity activity) {
		for (ActivityEventListener listener : listeners) {
			listener.onEvent(activity);
		}
	}
}
