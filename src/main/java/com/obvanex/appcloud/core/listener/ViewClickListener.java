package com.obvanex.appcloud.core.listener;

// TODO issue 4
public interface ViewClickListener {
	void onViewClick(int viewId);
}
