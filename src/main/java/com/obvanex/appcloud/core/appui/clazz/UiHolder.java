/*
 * Groups three helpers built from one activity: a loading dialog, share dialogs and a button bar.
 * LoadingBar does all its work inside runOnUiThread, so it can be called from any thread. Dialogs
 * builds a send intent and opens the system chooser.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.obvanex.appcloud.activity.AppcloudActivity;

/**
 * 页面的加载提示、对话框与标题按钮栏
 */
public final class UiHolder {

	public final LoadingBar loadingBar;
	public final Dialogs dialogs;
	public final ButtonBar buttonBar;

	public UiHolder(AppcloudActivity activity) {
		loadingBar = new LoadingBar(activity);
		dialogs = new Dialogs(activity);
		buttonBar = new ButtonBar(activity);
	}

	/**
	 * 加载提示
	 */
	public static final class LoadingBar {
		private final AppcloudActivity activity;
		/**
		 * Set by showLoadingBar and cleared by hideLoadingBar, and only read or written inside
		 * UI-thread runnables.
		 */
		private ProgressDialog dialog;

		LoadingBar(AppcloudActivity activity) {
			this.activity = activity;
		}

		public void showLoadingBar() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A second show while a dialog is up does nothing, so a single hide closes it.
					if (dialog == null) {
						dialog = ProgressDialog.show(activity, null, "加载中...", true);
					}
				}
			});
		}

		public void hideLoadingBar() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
		}
	}

	/**
	 * 对话框
	 */
	public static final class Dialogs {
		private final AppcloudActivity activity;

		Dialogs(AppcloudActivity activity) {
			this.activity = activity;
		}

		/**
		 * 描述:系统分享(文字)
		 */
		public void showShareDialog(String title, String message) {
			showShareDialog(title, message, null);
		}

		/**
		 * 描述:系统分享(文字与图片)
		 */
		public void showShareDialog(String title, String message, String imageUri) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, message);
			if (imageUri != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
			} else {
				intent.setType("text/plain");
			}
			activity.startActivity(Intent.createChooser(intent, title));
		}
	}
}
