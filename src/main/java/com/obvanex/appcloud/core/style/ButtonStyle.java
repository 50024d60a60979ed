package com.obvanex.appcloud.core.style;

/**
 * 按钮样式: 编号、联动属性(查询串，如"type=pop")与附加数据
 */
public class ButtonStyle {
	// 按钮编号
	public int viewId;
	// 联动属性
	public String attrs;
	// 附加数据(原样交还网页)
	public String extra;
}
