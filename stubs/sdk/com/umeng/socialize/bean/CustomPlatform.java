package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

// TODO issue 9
public class CustomPlatform {
	public SocializeListeners.OnCustomPlatformClickListener mClickListener;
	public CustomPlatform(String keyword, String showWord, int icon) {}
}
