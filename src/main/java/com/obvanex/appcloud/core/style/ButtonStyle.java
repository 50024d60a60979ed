package com.obvanex.appcloud.core.style;

// TODO issue 4
public class ButtonStyle {
	public int viewId;
	public String attrs;
	public String extra;
}
