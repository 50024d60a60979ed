/*
 * A lazily created, process-wide play queue of DownloadItem objects. addSong skips duplicates
 * using DownloadItem's equality through indexOf, prefers the matching entry from
 * DownloadMgrService's download list, and appends. appendMode lets a caller make the next
 * non-append add start a fresh list, after which adds append again. The static getters return null
 * for a null item.
 */
package com.obvanex.appcloud.multimedia;

import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表(单例): 播放器按列表中的位置播放歌曲
 */
public final class PlaylistManager {

	private static PlaylistManager instance;
	private final List<DownloadItem> songs = new ArrayList<DownloadItem>();
	// false: 下一首以非追加方式加入的歌曲开始新的列表
	private boolean appendMode = true;
	// 主界面关闭时播放到的位置
	private int currentIndex = -1;

	public static PlaylistManager getInstance() {
		if (instance == null) {
			instance = new PlaylistManager();
		}
		return instance;
	}

	public static List<DownloadItem> getSongList() {
		// Returns the live list, so changes made by callers change the queue itself.
		return getInstance().songs;
	}

	public void setAppendMode(boolean append) {
		appendMode = append;
	}

	/**
	 * 描述:加入一首歌曲；列表中已有(地址相同)时返回列表中的那一项
	 * @param add 追加；为false且不是追加模式时，先清空列表
	 */
	public DownloadItem addSong(String singer, String name, String url, String songId, String category, String target,
			String lyricUrl, String imageUrl, String urlPrefix, String param, String nodeHome, String nodeSongLrc,
			String nodeReview, boolean add) {
		// After setAppendMode(false), the first addSong with add=false clears the list and turns
		// appendMode back on. A second add=false call therefore appends.
		if (!add && !appendMode) {
			songs.clear();
			appendMode = true;
		}
		DownloadItem item = new DownloadItem(singer, name, url, songId, category, target, lyricUrl, imageUrl,
				urlPrefix, param, nodeHome, nodeSongLrc, nodeReview);
		// A duplicate returns the item already queued and adds nothing, so callers should use the
		// returned item.
		int index = songs.indexOf(item);
		if (index >= 0) {
			return songs.get(index);
		}
		// 下载列表中已有的歌曲用下载项(下载完成的播放本地文件)
		index = DownloadMgrService.getDownloadSongs().indexOf(item);
		// The download list's own instance is queued, so progress and state updates on it are seen
		// through the play queue.
		if (index >= 0) {
			item = DownloadMgrService.getDownloadSongs().get(index);
		}
		songs.add(item);
		return item;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public static String getSinger(DownloadItem item) {
		return item == null ? null : item.getSinger();
	}

	public static String getName(DownloadItem item) {
		return item == null ? null : item.getTitle();
	}

	public static String getSongId(DownloadItem item) {
		return item == null ? null : item.songId;
	}

	public static String getCategory(DownloadItem item) {
		return item == null ? null : item.category;
	}

	public static String getImageUrl(DownloadItem item) {
		return item == null ? null : item.imageUrl;
	}
}
