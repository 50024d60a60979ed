package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the Umeng social SDK's CustomPlatform (not the real SDK): an app-defined share platform.
 */
public class CustomPlatform {
	public SocializeListeners.OnCustomPlatformClickListener mClickListener;

	public CustomPlatform(String keyword, String showWord, int icon) {
	}
}
