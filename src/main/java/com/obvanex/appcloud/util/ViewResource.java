package com.obvanex.appcloud.util;

/**
 * 视图命令操作的视图资源(页面布局)
 */
public interface ViewResource {
}
