/*
 * Gallery that tracks a download percent per image and shows it on the matching item, and can show
 * a net error text on the selected item. Progress arrives as messages on the handler returned by
 * getHandler. Each message is stored in mapLoadPercent under its tag object and written to the
 * item view that carries that tag. Both features use the same textview_percent view in each item.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.loader.LoadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片浏览器的大图画廊: 记录各图片(按JSON项)的下载百分比并显示在项上，
 * 超时时在当前项上显示"net error"
 */
public class PictureGallery extends Gallery {

	private static final String NET_ERROR = "net error";

	private final Map<Object, Integer> mapLoadPercent = new HashMap<Object, Integer>();
	// 接收图片下载进度(getHandler()交给加载任务)
	private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The percent is stored even when no item with this tag is on screen, so
			// getMapLoadPercent still has it later.
			if (msg.what == LoadTask.PROGRESS) {
				mapLoadPercent.put(msg.obj, msg.arg1);
				View item = findViewWithTag(msg.obj);
				TextView percent = item == null ? null : (TextView) item.findViewById(R.id.textview_percent);
				if (percent != null && percent.getVisibility() == View.VISIBLE) {
					percent.setText(msg.arg1 + "%");
					// At 100 the label is hidden, and later messages no longer touch it because
					// only a visible label is updated.
					if (msg.arg1 == 100) {
						percent.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	public PictureGallery(Context context) {
		super(context);
	}

	@Override
	public Handler getHandler() {
		return progressHandler;
	}

	public Map<Object, Integer> getMapLoadPercent() {
		return mapLoadPercent;
	}

	public boolean isNetErrorShowing() {
		TextView text = selectedText();
		return text != null && text.getVisibility() == View.VISIBLE && NET_ERROR.contentEquals(text.getText());
	}

	public void showNetError() {
		TextView text = selectedText();
		if (text != null) {
			text.setText(NET_ERROR);
			text.setVisibility(View.VISIBLE);
		}
	}

	private TextView selectedText() {
		View item = getSelectedView();
		return item == null ? null : (TextView) item.findViewById(R.id.textview_percent);
	}
}
