/*
 * Shows the downloads held by DownloadMgrService, each row with a progress bar and an action
 * button, plus an edit mode for deleting several downloads at once. The constructor inflates the
 * layout, wires the select-all box and the confirm and cancel buttons, and binds DownloadAdapter
 * to the list. Other code drives updates through the Handler from getHandler: message 0 re-reads
 * the task list, and message 1 only redraws rows. Row checkboxes write into selectedMap by
 * position, and the confirm button reads it to delete. show adds the view to the content area, and
 * release removes it and drops the handler.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadManagerView extends BaseDownloadView {

	private DownloadAdapter adapter;
	private List<DownloadItem> tasks = null;
	private volatile boolean editMode = false;
	/**
	 * Maps row position to checked state, and refreshList refills it with false for every row
	 * while in edit mode. It is static, so one map is shared by every instance of this view.
	 */
	static HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

	DownloadMgrService downloadService = null;
	private View rootView;
	private ListView listView;
	private LayoutInflater inflater;
	private CheckBox selectAllBox;
	private Button cancelButton;
	private Button enterButton;

	public DownloadManagerView(AppcloudActivity context,
			DownloadMgrService downloadService) {
		super(context);
		this.downloadService = downloadService;
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.downloader_layout, null);
		listView = (ListView) rootView.findViewById(R.id.listview);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
		enterButton = (Button) rootView.findViewById(R.id.btn_enter);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

		adapter = new DownloadAdapter();
		refreshList();
		// 全选
		selectAllBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copies the select-all state onto every entry already in selectedMap; outside
				// edit mode the map may be empty, and then nothing changes.
				if (selectAllBox.isChecked()) {
					for (Map.Entry<Integer, Boolean> entry : selectedMap
							.entrySet()) {
						entry.setValue(true);
						adapter.notifyDataSetChanged();
					}
				} else {
					for (Map.Entry<Integer, Boolean> entry : selectedMap
							.entrySet()) {
						entry.setValue(false);
						adapter.notifyDataSetChanged();
					}

				}

			}

		});

		// 进入编辑结束编辑
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In edit mode the button confirms: selected downloads are deleted, then
				// setEditMode below leaves edit mode. Outside edit mode it only enters edit mode.
				if (editMode) {
					int i = 0;

					for (Map.Entry<Integer, Boolean> entry : selectedMap
							.entrySet()) {

						if (entry.getValue()) {

							try {
								// Subtracting i, the number of downloads deleted so far, turns the
								// original row position into the current index, provided each
								// deleteDownload shortens the shared list. For example, with rows
								// 1 and 3 visited in that order, row 1 is read at index 1 and row
								// 3 at index 2.
								DownloadItem songItem = DownloadMgrService
										.getDownloadSongs().get(
												entry.getKey() - i);
								// 在删除正在下载歌曲的hashmap坐标 必须做处理!!!
								downloadService.deleteDownload(songItem);
								if (songItem != null) {
									i++;
								}
							} catch (IndexOutOfBoundsException e) {

							} catch (UnsupportedOperationException e) {

							} catch (Exception e) {

							}
						}
					}
				}

				setEditMode();
			}

		});

		// 取消
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setEditMode(); // 退出编辑
			}
		});

		listView.setAdapter(adapter);

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 always reloads; message 1 is ignored in edit mode, so rows are not redrawn
			// while the user is picking them.
			switch (msg.what) {
			case 0:
				refreshList();
				break;
			case 1:
				if (!editMode) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * The list is re-read on every call. In edit mode the selection is reset: select-all is
	 * unchecked and each row gets a false entry, so 4 tasks give keys 0 to 3.
	 */
	private void refreshList() {
		tasks = DownloadMgrService.getDownloadSongs();
		if (editMode) {
			selectAllBox.setChecked(false);
			selectedMap.clear();
			for (int i = 0; i < tasks.size(); i++) {
				selectedMap.put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void toggleEditMode() {
		setEditMode();
	}

	private void setEditMode() {
		// The flag flips before refreshList so that entering edit mode rebuilds selectedMap for
		// the current rows; the new state is also passed to the service.
		editMode = !editMode;
		downloadService.setCancelled(editMode);
		refreshList();
		if (editMode) {// 可编辑
			cancelButton.setVisibility(View.VISIBLE);
			enterButton.setVisibility(View.VISIBLE);
			selectAllBox.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
			enterButton.setVisibility(View.GONE);
			selectAllBox.setVisibility(View.GONE);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void show() {
		activity.layoutManager.addView(
				com.obvanex.appcloud.core.layout.LayoutPosition.CONTENT, -1,
				rootView);
	}

	public void release() {
		// Pending messages are removed before the handler is dropped; after this, getHandler
		// returns null.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler = null;
		activity.layoutManager.removeView(
				com.obvanex.appcloud.core.layout.LayoutPosition.CONTENT,
				rootView);
	}

	final class DownloadItemHolder {
		TextView titleView;
		TextView nameView;
		ProgressBar progressBar;
		Button actionButton;
		LinearLayout checkboxLayout;
		CheckBox checkBox;
	}

	public final class DownloadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tasks == null ? 0 : tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks == null ? null : tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DownloadItemHolder holder = null;
			if (convertView == null) {
				holder = new DownloadItemHolder();
				convertView = inflater.inflate(R.layout.download_mgr_item, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.download_item_tv);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.download_item_cb);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.download_progressBar1);
				holder.actionButton = (Button) convertView
						.findViewById(R.id.download_btn_control);
				holder.checkboxLayout = (LinearLayout) convertView
						.findViewById(R.id.download_layout_checkbox);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.download_item_name);

				convertView.setTag(holder);
			} else {
				holder = (DownloadItemHolder) convertView.getTag();
			}
			final DownloadItem task = tasks.get(position);
			String persent = "0%";
			// A total of zero keeps "0%" and avoids dividing by zero. Integer division truncates,
			// so 999 of 1000 gives 100*999/1000 = 99%.
			if (task.getTotalSize() != 0) {
				persent = (100 * task.getDownloadedSize() / task.getTotalSize()) + "%";
			}
			holder.titleView.setText(persent);
			holder.progressBar.setMax((int) task.getTotalSize());
			holder.progressBar.setProgress((int) task.getDownloadedSize());
			final int status = task.getStatus();
			// Status picks the button label, and status 3 also appends a failure note to the
			// percentage. Any other value keeps the label of the recycled row.
			switch (status) {
			case 1:
				holder.actionButton.setText(R.string.download_go_on);
				break;
			case 2:
				holder.actionButton.setText(R.string.download_cancel);
				break;
			case 0:
				holder.actionButton.setText(R.string.download_play);
				break;
			case 3:
				holder.titleView.setText(persent + "(下载失败)");
				holder.actionButton.setText(R.string.download_go_on);
				break;
			}
			holder.nameView.setText(task.getSinger() + "-" + task.getTitle());

			if (editMode) {
				boolean checked = false;
				try {
					// A position with no map entry makes the unboxing throw; the exception is
					// caught and the box stays unchecked.
					checked = selectedMap.get(position);
				} catch (Exception e) {
				}

				// 复用的行: 先去掉上一位置的监听，免得它改写上一位置的选择
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(checked);
			}

			holder.checkboxLayout
					.setVisibility(editMode ? View.VISIBLE : View.GONE);
			// Tapping the checkbox area flips this holder's checkbox, which fires the listener
			// below and records the choice.
			holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
				DownloadItemHolder vh;
				int position;

				public View.OnClickListener setVH(DownloadItemHolder vh, int position) {
					this.vh = vh;
					this.position = position;
					return this;
				}

				@Override
				public void onClick(View v) {

					vh.checkBox.setChecked(!vh.checkBox.isChecked());
				}
			}.setVH(holder, position));

			// The listener is attached after setChecked above, so restoring the stored state does
			// not write back into selectedMap.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							selectedMap.put(position, isChecked);
						}
					});

			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the status captured at bind time: 1 and 3 start the download, 2 pauses
					// it, and 0 does nothing.
					switch (status) {
					case 3:
					case 1:

						downloadService.startDownload(task);

						break;
					case 2:
						downloadService.pauseDownload(task);
						break;
					case 0:

						break;
					}

				}
			});
			return convertView;
		}
	}

}
