/*
 * Region indices 0 to 4 used as slots in LayoutCore's region array.
 */
package com.obvanex.appcloud.core.layout;

/**
 * 页面布局中的区域
 */
public final class LayoutPosition {

	public static final int TITLE = 0;
	public static final int CONTENT = 1;
	public static final int AUDIO_MINI = 2;
	public static final int AUDIO_PLAYER = 3;
	public static final int FOOTER = 4;
}
