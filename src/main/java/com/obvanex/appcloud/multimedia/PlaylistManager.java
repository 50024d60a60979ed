package com.obvanex.appcloud.multimedia;

import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

import java.util.ArrayList;
import java.util.List;

// TODO issue 5
public final class PlaylistManager {
	private static final PlaylistManager instance = new PlaylistManager();
	private static final List<DownloadItem> songs = new ArrayList<DownloadItem>();
	public static PlaylistManager getInstance() { return instance; }
	public static List<DownloadItem> getSongList() { return songs; }
	public void setAppendMode(boolean append) {}
	public DownloadItem addSong(String singer, String name, String url, String songId, String category, String target,
			String lyricUrl, String imageUrl, String urlPrefix, String param, String nodeHome, String nodeSongLrc,
			String nodeReview, boolean add) { return null; }
	public int getCurrentIndex() { return -1; }
	public void setCurrentIndex(int index) {}
	public static String getSinger(DownloadItem item) { return null; }
	public static String getName(DownloadItem item) { return null; }
	public static String getSongId(DownloadItem item) { return null; }
	public static String getCategory(DownloadItem item) { return null; }
	public static String getImageUrl(DownloadItem item) { return null; }
}
