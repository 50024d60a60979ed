/*
 * Shows a short message that closes by itself. With an Activity context, it shows an untitled
 * Dialog holding a padded TextView and posts the dismissal to the main looper after the given
 * milliseconds. Any other context gets a long Toast instead, and the time is ignored.
 */
package com.obvanex.appcloud.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONObject;

/**
 * 自动关闭的提示
 */
public final class TipDialog {

	private final Context context;

	public TipDialog(Context context) {
		this.context = context;
	}

	/**
	 * 描述:页面提示 {message:'内容', time:毫秒}
	 */
	public void show(String json) {
		JSONObject object = JsonUtil.parseObject(json);
		if (object != null) {
			// Missing fields fall back to an empty message and 2000 ms.
			show(JsonUtil.getString(object, "message", ""), JsonUtil.getInt(object, "time", 2000));
		}
	}

	/**
	 * 描述:显示提示，ms毫秒后关闭
	 */
	public void show(String message, int ms) {
		if (!(context instanceof Activity)) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(context);
		text.setPadding(30, 30, 30, 30);
		text.setText(message);
		dialog.setContentView(text);
		dialog.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The check skips dismiss when the dialog has already been closed.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, ms);
	}
}
