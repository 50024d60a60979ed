/*
 * Song entry for the play and download lists that adds total and downloaded byte counts to the
 * fields inherited from SongBean. The constructor copies all thirteen strings into the inherited
 * fields. init reconciles the inherited status with the local file after a list is restored.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

import android.content.Context;

import com.obvanex.appcloud.core.appui.beans.SongBean;

import java.io.File;

/**
 * 播放列表与下载列表中的歌曲项(含下载大小)
 */
public class DownloadItem extends SongBean {

	private static final long serialVersionUID = 1L;

	private long totalSize;
	private long downloadedSize;

	public DownloadItem(String singer, String title, String url, String songId, String category,
			String target, String lyricUrl, String imageUrl, String urlPrefix, String param,
			String nodeHome, String nodeSongLrc, String nodeReview) {
		this.singer = singer;
		this.title = title;
		this.url = url;
		this.songId = songId;
		this.category = category;
		this.target = target;
		this.lyricUrl = lyricUrl;
		this.imageUrl = imageUrl;
		this.urlPrefix = urlPrefix;
		this.param = param;
		this.nodeHome = nodeHome;
		this.nodeSongLrc = nodeSongLrc;
		this.nodeReview = nodeReview;
	}

	/**
	 * 描述:恢复列表后按本地文件校正下载状态
	 */
	public void init(Context context) {
		File file = new File(getLocalPath(context));
		// Example: status 0 with no file becomes 1 with downloadedSize 0. Status 0 with the file
		// present stays 0 and keeps its downloadedSize. Any nonzero status takes the file length,
		// or 0 when the file is missing.
		if (status == 0 && !file.exists()) {
			status = 1;
		}
		if (status != 0) {
			downloadedSize = file.exists() ? file.length() : 0;
		}
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
}
