/*
 * Builds an AlertDialog from a JSON string holding a title, a message and a buttons array. The
 * first three array entries become the positive, negative and neutral buttons. Each click
 * dismisses the dialog and hands that button's href to the activity's schemaProcesser.
 */
package com.obvanex.appcloud.core.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面对话框: {title, message, buttons:[{text, href}]}，最多三个按钮，点击后关闭并打开按钮的链接
 */
public class ShowDialog {

	private final AppcloudActivity activity;

	public ShowDialog(AppcloudActivity activity) {
		this.activity = activity;
	}

	/**
	 * 描述:显示对话框(在界面线程调用)
	 */
	public void show(String json) {
		JSONObject object = JsonUtil.parseObject(json);
		// Nothing is shown when the JSON yields no object or the activity is finishing.
		if (object == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(object.optString("title"));
		builder.setMessage(object.optString("message"));
		JSONArray buttons = object.optJSONArray("buttons");
		int count = buttons == null ? 0 : Math.min(buttons.length(), 3);
		for (int i = 0; i < count; i++) {
			JSONObject button = buttons.optJSONObject(i);
			// A non-object entry is skipped but keeps its slot, so entry 1 still becomes the
			// negative button.
			if (button == null) {
				continue;
			}
			final String href = button.optString("href");
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					activity.schemaProcesser.handleHref(href);
				}
			};
			String text = button.optString("text");
			if (i == 0) {
				builder.setPositiveButton(text, listener);
			} else if (i == 1) {
				builder.setNegativeButton(text, listener);
			} else {
				builder.setNeutralButton(text, listener);
			}
		}
		builder.show();
	}
}
