/*
 * Process-wide, lazily created registry of each activity's layout buttons. Lists are copied both
 * on register and on get, so callers never share the stored list. The WeakHashMap lets an entry go
 * once its activity is otherwise unreachable, and registering again replaces the earlier list.
 */
package com.obvanex.appcloud.core.layout.registry;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.LayoutButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 各页面的布局按钮登记
 */
public class LayoutRegistry {

	private static LayoutRegistry instance;
	private final Map<AppcloudActivity, List<LayoutButton>> buttons = new WeakHashMap<AppcloudActivity, List<LayoutButton>>();

	public static synchronized LayoutRegistry getInstance() {
		if (instance == null) {
			instance = new LayoutRegistry();
		}
		return instance;
	}

	/**
	 * 描述:登记页面当前的按钮(保存副本)
	 */
	public synchronized void register(AppcloudActivity activity, List<LayoutButton> list) {
		buttons.put(activity, new ArrayList<LayoutButton>(list));
	}

	/**
	 * 描述:页面登记的按钮
	 */
	public synchronized List<LayoutButton> getButtons(AppcloudActivity activity) {
		List<LayoutButton> list = buttons.get(activity);
		return list == null ? new ArrayList<LayoutButton>() : new ArrayList<LayoutButton>(list);
	}
}
