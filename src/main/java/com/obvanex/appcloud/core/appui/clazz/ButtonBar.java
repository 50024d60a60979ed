/*
 * A three-row title area: a centered title, a row of equal-width buttons filled through
 * LayoutButtonAdapter, and a toolbar row of link buttons. Both setters may be called from any
 * thread and rebuild their row on the UI thread. getButton looks buttons up through the layout
 * registry, not through these rows.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.LayoutButton;
import com.obvanex.appcloud.core.layout.registry.LayoutRegistry;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标题按钮栏: 标题、可选中的按钮(联动选中)与工具栏按钮三行
 */
public final class ButtonBar extends LinearLayout {

	private final AppcloudActivity activity;
	private final TextView title;
	private final LinearLayout buttonRow;
	private final LinearLayout toolbarRow;
	private final LayoutButtonAdapter adapter;

	public ButtonBar(AppcloudActivity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setBackgroundColor(0xFF333333);
		title = new TextView(activity);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		int pad = BitmapUtil.dp(8);
		title.setPadding(pad, pad, pad, pad);
		// Hidden until a title entry arrives.
		title.setVisibility(GONE);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		buttonRow = new LinearLayout(activity);
		addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toolbarRow = new LinearLayout(activity);
		addView(toolbarRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adapter = new LayoutButtonAdapter(activity);
	}

	/**
	 * 描述:工具栏按钮(点击打开其链接)
	 */
	public void setToolbar(final JSONArray array) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call replaces the whole toolbar row.
				toolbarRow.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					LayoutButton btn = new LayoutButton(activity);
					// optJSONObject gives null for entries that are not objects, so parse receives
					// null for them.
					btn.parse(array.optJSONObject(i));
					btn.build();
					toolbarRow.addView(btn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
			}
		});
	}

	/**
	 * 描述:context为title的项设置标题，其它项替换按钮；只有标题时按钮不变
	 */
	public void setButtons(final JSONArray array) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONArray buttons = new JSONArray();
				boolean hasTitle = false;
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					// The title item updates text and visibility but never becomes a button.
					if (json != null && AppConstants.TITLE_CONTEXT.equals(json.optString("context"))) {
						hasTitle = true;
						title.setText(json.optString("text"));
						title.setVisibility(VISIBLE);
					} else {
						buttons.put(json);
					}
				}
				// An array with only a title keeps the current buttons; any other array, even an
				// empty one, replaces them.
				if (hasTitle && buttons.length() == 0) {
					return;
				}
				adapter.setData(buttons);
				buttonRow.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					// Each button comes from the adapter with no recycled view and takes an equal
					// share of the row width.
					buttonRow.addView(adapter.getView(i, null, buttonRow), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
			}
		});
	}

	/**
	 * 描述:按viewId取按钮(没有viewId时取选中的按钮)，返回其JSON与active；没有时为""
	 */
	public String getButton(JSONObject key) {
		// Returns the first registered button of this page that matches: by viewId when the key
		// has one, otherwise the first active button. With no match the result is an empty string.
		for (LayoutButton btn : LayoutRegistry.getInstance().getButtons(activity)) {
			if (key.has("viewId") ? btn.style.viewId == key.optInt("viewId") : btn.isActive()) {
				return btn.toJson();
			}
		}
		return "";
	}
}
