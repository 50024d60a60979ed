/*
 * Callback that receives an activity, called by ActivityEvents.fire for each registration.
 */
package com.obvanex.appcloud.core.control.event;

import com.obvanex.appcloud.activity.AppcloudActivity;

/**
 * 活动事件监听(活动销毁时通知)
 */
public interface ActivityEventListener {

	void onEvent(AppcloudActivity activity);
}
