package com.obvanex.appcloud.core.appui.clazz;

/**
 * 可另外加入网页的脚本接口(各API目前都不提供)
 */
public interface JsInterface {
}
