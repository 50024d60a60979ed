/*
 * A command whose execute receives the target view resource and a string argument.
 */
package com.obvanex.appcloud.util;

/**
 * 在界面线程中对视图资源执行的命令
 */
public abstract class ViewCommand {

	public abstract void execute(ViewResource res, String obj);
}
