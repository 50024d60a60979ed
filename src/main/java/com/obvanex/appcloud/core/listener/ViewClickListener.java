/*
 * Callback that receives the viewId of a clicked button.
 */
package com.obvanex.appcloud.core.listener;

/**
 * 按钮点击监听: 传出被点击按钮的viewId
 */
public interface ViewClickListener {
	void onViewClick(int viewId);
}
