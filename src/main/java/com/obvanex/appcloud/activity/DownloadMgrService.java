/*
 * A bound service that manages song downloads using two static lists: the download items and the
 * running SongDownloadTask instances. The items are persisted to a data file, which onCreate reads
 * back to restart every unfinished item. Each task reports changes to taskHandler, which rebuilds
 * that item's notification and forwards the item's index to an optional callback handler set by
 * the bound UI. The add, start, pause and delete calls find items and tasks with equals. cleanUp
 * cancels all tasks and writes the item list back to disk. Because both lists are static, they
 * outlive any single service instance.
 */
package com.obvanex.appcloud.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obvanex.appcloud.task.SongDownloadTask;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.beans.SongBean;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;
import com.obvanex.appcloud.util.AppConfig;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.FileUtil;
import com.obvanex.appcloud.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadMgrService extends Service {
	// 是否取消下载
	private boolean cancelled = false;
	// 下载项列表
	private static List<DownloadItem> downloadSongs = new ArrayList<DownloadItem>();
	/**
	 * Running tasks. An entry is removed when its task completes, when cancelTask runs or when
	 * cleanUp clears the list.
	 */
	private static List<SongDownloadTask> downloadTasks= new ArrayList<SongDownloadTask>();
	private NotificationManager notificationManager = null;
	// 本地Binder
	private IBinder binder = new LocalBinder();
	/**
	 * The service itself serves as the Context for system services, files, toasts and
	 * notifications.
	 */
	private Context appContext = DownloadMgrService.this;
	/**
	 * Null until setCallbackHandler is called, and list-change messages are skipped while it is
	 * null. Message 0x0 means an item was added at the front; message 0x1 carries the changed
	 * item's index in arg1.
	 */
	private Handler callbackHandler = null;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("DownloadMgrService", "onBind");
		return binder;
	}

	/**
	 * Returned from onBind so that clients in the same process can call this service instance
	 * directly.
	 */
	public final class LocalBinder extends Binder {
		// 返回服务，供外部调用
		public DownloadMgrService getService() {
			return DownloadMgrService.this;
		}
	}

	@Override
	public void onCreate() {
		Log.i("DownloadMgrService", "onCreate");
		notificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
		@SuppressWarnings("unchecked")
		List<DownloadItem> items = (List<DownloadItem>) FileUtil.readObject(StorageUtil.getPath(appContext, StorageUtil.TYPE_DATA),
				"download_song_list");
		// When the saved list cannot be read, the current static list is kept as it is.
		if (items != null) {
			downloadSongs = items;
		}
		Log.i("DownloadMgrService", "items:" + downloadSongs.size());
		for (DownloadItem item : downloadSongs) {
			// Each restored item is initialised with the context before its status is checked and
			// its task restarted.
			item.init(appContext);
			// 状态0表示下载完成
			if (item.getStatus() == 0) {
				continue;
			}
			//启动下载未完成的Task
			startTask(item);
		}
		super.onCreate();
	}

	/**
	 * 通过handler机制实现主界面与后台下载线程的交互
	 * */
	private Handler taskHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled; its obj is the changed DownloadItem.
			switch(msg.what){
			case 0:
				//线程取消则不做任何UI展示和处理
				if(!isCancelled()){
					DownloadItem changedItem=(DownloadItem)msg.obj;
					// The item is found by equals in the static list, and an item no longer in the
					// list is ignored, so no notification is raised for it.
					int index=DownloadMgrService.this.downloadSongs.indexOf(changedItem);
	    			if(index<0){
	    				return ;
	    			}
	        		if(!downloadSongs.isEmpty()){  
	        			DownloadItem item=DownloadMgrService.this.downloadSongs.get(index);
	        			Notification notification=new Notification();
						RemoteViews rv=new RemoteViews(appContext.getPackageName(),R.layout.download_notification_layout);
						rv.setTextViewText(R.id.download_notification_item_name, item.getSinger()+"-"+item.getTitle());
						// The percent uses integer arithmetic: downloaded*100/total. For example,
						// 3500000 of 7000000 gives 50%. A zero total shows 0% instead of dividing
						// by zero.
						if(item.getTotalSize()!=0)
			        		rv.setTextViewText(R.id.download_notification_item_tv, item.getDownloadedSize()*100/item.getTotalSize()+"%");
			        	else{
			        		rv.setTextViewText(R.id.download_notification_item_tv, "0%");
			        	}
						rv.setProgressBar(R.id.download_notification_progressBar1, (int)item.getTotalSize(),(int) item.getDownloadedSize(), false);
						// Status codes used here: 0 done, 1 paused, 2 downloading, 3 failed. Any
						// other value leaves the control text as the layout sets it.
						switch(item.getStatus()){
				        	case 0:
				        		rv.setTextViewText(R.id.download_notification_btn_control, "下载完成");
								break;
				        	case 1:
				        		rv.setTextViewText(R.id.download_notification_btn_control, "暂停中");
								break;
				        	case 2:
				        		rv.setTextViewText(R.id.download_notification_btn_control, "下载中");
								break;
				        	case 3:
			        			rv.setTextViewText(R.id.download_notification_btn_control, "下载失败");
								break;
			        		}
						Intent intent = new Intent();
						// Tapping the notification opens AppMain, resolved from the package name
						// plus the class's simple name. The flags reuse an instance already on
						// top.
						intent.setComponent(new ComponentName(appContext.getPackageName(),appContext.getPackageName()+"."+AppMain.class.getSimpleName()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("target", AppConstants.CLOUD_D);
						AppConfig config = AppConfig.getInstance(appContext);
						// The page to open is the configured root_path followed by the download
						// manager page and the app id.
						intent.putExtra(AppConstants.INTENT_TYPE_APPCLOUD_PATH, config.getProperties().get("root_path")
								+"downloadmgr?appid="+config.getAppId());
						notification.contentIntent= PendingIntent.getActivity(appContext, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentView = rv;
						notification.icon= R.drawable.icon;
						notification.when = 0;
						notification.flags=Notification.FLAG_AUTO_CANCEL;
						// The item's hashCode is used as the notification id, so repeated updates
						// for one item replace the same notification.
						notificationManager.notify(item.hashCode(), notification);	
	        		}
	        		if(DownloadMgrService.this.callbackHandler!=null){
	        			Message notifyTaskAdapterDataSetChanged = DownloadMgrService.this.callbackHandler.obtainMessage(0x1,index, 0);
	        			DownloadMgrService.this.callbackHandler.sendMessage(notifyTaskAdapterDataSetChanged);
	        		}
				}
				break;
			}
		}
	};
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("DownloadMgrService", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownloadMgrService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("DownloadMgrService", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i("DownloadMgrService", "onDestroy");
		// cleanUp cancels the tasks and saves the list before the service goes away.
		cleanUp();
		super.onDestroy();
	}

	/**
	 * 启动新下载任务
	 * 
	 * @param item
	 *            下载项
	 */
	
	private void startTask(SongBean item) {
		// The completion callback removes the finished task, so findTask stops seeing it and the
		// item can be started again.
		SongDownloadTask task=new SongDownloadTask(item, appContext, taskHandler, new SongDownloadTask.OnCompleteCallback() {
			@Override
			public void onComplete(SongDownloadTask completedTask) {
				downloadTasks.remove(completedTask);//任务完成即清除线程
				Log.i("DownloadMgrService", "OnCompleteCallback remove:" + completedTask.getSong().getTitle());
			}
		});
		downloadTasks.add(task);
		task.execute();
	}

	/**
	 * 方法描述：继续下载暂停或失败的下载项
	 * 
	 * @param item
	 *            下载项
	 */
	public final void startDownload(DownloadItem item) {
		// A new task is started only when none is running for this item, so repeated calls don't
		// create parallel tasks.
		if (findTask(item) == null) {
			startTask(item);
		}
	}

	/**
	 * 方法描述：暂停下载项(停止其任务)
	 * 
	 * @param item
	 *            下载项
	 */
	public final void pauseDownload(DownloadItem item) {
		// cancelTask ignores null. Pausing an item with no running task therefore still sets
		// status 1 and refreshes its notification through taskHandler.
		cancelTask(findTask(item));
		item.setStatus(1);
		taskHandler.obtainMessage(0, item).sendToTarget();
	}

	/**
	 * 方法描述：取消下载任务
	 * 
	 * @return void 返回类型
	 */
	public static void cleanUp() {
		// Every non-null task is cancelled with interruption allowed, then the list is emptied.
		for (int i = 0; i < downloadTasks.size(); i++) {
			if (downloadTasks.get(i) != null){
				downloadTasks.get(i).cancel(true);
			}
		}
		downloadTasks.clear();
		if(downloadSongs!=null){
			// The method is static, so it uses AppConstants.appContext for the path; this file is
			// the one onCreate reads back.
			FileUtil.writeObject(downloadSongs, StorageUtil.getPath(
					AppConstants.appContext, StorageUtil.TYPE_DATA),
					"download_song_list");//清理缓存前先保存数据
		}
		Log.i("DownloadMgrService", "cleanUp");
	}

	/**
	 * 方法描述：设置是否取消
	 * 
	 * @param cancelled
	 * @return void 返回类型
	 */
	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * 方法描述：是否取消
	 * 
	 * @return boolean 返回类型
	 */
	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 方法描述：添加下载
	 * 
	 * @param item
	 *            下载项
	 * @param showMessage
	 *            是否显示添加下载提示
	 * @return void 返回类型
	 */

	public final void addDownload(SongBean item, boolean showMessage) {
		if (item != null) {
			// 查找待下载目标
			SongBean existing = findSong(item);
			if(existing!=null){
				// An already finished item, or one with status 2 and a running task, only gets a
				// toast. Other existing items, such as paused or failed ones, are restarted in the
				// else branch below.
				if (existing.getStatus() == 0) {
					Toast.makeText(DownloadMgrService.this.appContext, R.string.already_loaded,
							Toast.LENGTH_SHORT).show();
					return ;
				}else if(findTask(existing)!=null && existing.getStatus()==2){
					Toast.makeText(DownloadMgrService.this.appContext, R.string.in_downloading_list,
							Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			// 如果集合里没有找到目标则添加新的下载目标
			if (existing == null)
			{
				// 添加新的下载项
				startTask(item); // 开始下载任务
				// New items go to the front of the list and must be DownloadItem instances, or the
				// cast throws ClassCastException.
				DownloadMgrService.this.downloadSongs.add(0, (DownloadItem) item);
				if(DownloadMgrService.this.callbackHandler!=null){
			    	Message notifyTaskAdapterDataSetChanged = DownloadMgrService.this.callbackHandler.obtainMessage(0x0,null);
			    	DownloadMgrService.this.callbackHandler.sendMessage(notifyTaskAdapterDataSetChanged);
				}
			} else {
				// 直接开始下载任务
				startTask(existing);
			}
			// 显示消息
			if (showMessage) {
				Toast.makeText(DownloadMgrService.this.appContext, R.string.add_downloading_list,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 方法描述：查找当前下载项的任务项
	 * 
	 * @param item
	 *            添加下载的下载项
	 * @return SongDownloadTask 任务项
	 */
	public static SongDownloadTask findTask(SongBean item) {
		for (int i = 0; i < downloadTasks.size(); i++) {
			// Returns the first task whose song equals the item, or null when none matches.
			if (downloadTasks.get(i).getSong().equals(item)){
				return downloadTasks.get(i);
			}
		}
		return null;
	}

	/**
	 * 方法描述：停止下载项
	 * 
	 * @param task
	 *            下载任务
	 * @return void 返回类型
	 */
	public static void cancelTask(SongDownloadTask task) {
		if (task != null) {
			task.cancel(true);
			// The task is removed right away, so findTask returns null for it afterwards.
			downloadTasks.remove(task);
			Log.i("DownloadMgrService", "cancel Task: " + task.getSong().getTitle());
		}

	}

	/**
	 * 方法描述：删除下载项
	 * 
	 * @param item
	 *            下载项
	 * @return void 返回类型
	 */
	public final void deleteDownload(SongBean item) {
		// 查找下载目标
		SongBean song = findSong(item);
		// The method deletes the item's file, cancels any running task for it, then removes it
		// from the list and logs whether the removal succeeded.
		if (song != null) {
			// 删除文件
			song.deleteFile(appContext);
			// 停止下载片段
			SongDownloadTask task = findTask(song);
			// 如果任务不为空则停止下载
			if (task != null) {
				DownloadMgrService.cancelTask(task);
			}
			Log.i("DownloadMgrService", "delete, remove item: " + downloadSongs.remove(song));
		}
	}

	/**
	 * Linear search by equals. It returns the stored instance rather than the argument, so status
	 * checks use the list's copy.
	 */
	private static SongBean findSong(SongBean item){
		List<DownloadItem> songs= DownloadMgrService.downloadSongs;
		for(int i=0;i<songs.size();i++){
			if(songs.get(i).equals(item)){
				return songs.get(i);
			}
		}
		return null;
	}
	
	public final void setCallbackHandler(Handler callback){
		this.callbackHandler=callback;
	}

	/**
	 * Returns the live static list rather than a copy, so callers see and change the same items.
	 */
	public static List<DownloadItem> getDownloadSongs() {
		return downloadSongs;
	}
	
	
}
