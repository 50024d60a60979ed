package com.obvanex.appcloud.core.layout.registry;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.LayoutButton;

import java.util.List;

// TODO issue 4
public class LayoutRegistry {
	private static final LayoutRegistry instance = new LayoutRegistry();
	public static LayoutRegistry getInstance() { return instance; }
	public void register(AppcloudActivity activity, List<LayoutButton> buttons) {}
}
