/*
 * Single eagerly created instance that holds an activity and a flag string in public fields set
 * from outside.
 */
package com.obvanex.appcloud.core.state;

import com.obvanex.appcloud.activity.AppcloudActivity;

/**
 * 等待返回值的页面及其回调函数名
 */
public final class ResultHolder {

	private static final ResultHolder instance = new ResultHolder();
	public AppcloudActivity activity;
	public String flag;

	public static ResultHolder getInstance() {
		return instance;
	}
}
