package com.obvanex.appcloud.core.layout;

// TODO issue 4
public class ValueChangeRegistry {
	public void addListener(ValueChangeListener listener) {}
	public interface ValueChangeListener { void onValueChanged(String id, String attrName); }
}
