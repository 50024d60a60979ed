/*
 * A serializable song record with its links and download status; identity is its URL, which also
 * names the downloaded file.
 */
package com.obvanex.appcloud.core.appui.beans;

import android.content.Context;

import com.obvanex.appcloud.util.StorageUtil;
import com.obvanex.appcloud.util.StringUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 歌曲信息与下载状态(0 已下载, 1 暂停, 2 下载中, 3 失败)
 */
public class SongBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String singer;
	public String title;
	public String url;
	public String songId;
	public String category;
	public String target;
	public String lyricUrl;
	public String imageUrl;
	public String urlPrefix;
	public String param;
	public String nodeHome;
	public String nodeSongLrc;
	public String nodeReview;
	// 新歌曲未下载
	protected int status = 1;

	public String getSinger() {
		return singer;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getLyric() {
		return lyricUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 描述:下载到本地的文件路径
	 */
	public String getLocalPath(Context context) {
		// The file name is the digest of the URL plus .mp3 in the song directory, so equal URLs
		// share one local path.
		return new File(StorageUtil.getPath(context, StorageUtil.TYPE_SONG), StringUtil.digest(url) + ".mp3").getAbsolutePath();
	}

	public void deleteFile(Context context) {
		// The result of delete is ignored, so a missing file is not an error.
		new File(getLocalPath(context)).delete();
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only the URL; a song with a null URL equals no other song, not even
		// itself.
		return o instanceof SongBean && url != null && url.equals(((SongBean) o).url);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal URLs give equal hashes, and a null URL hashes to 0.
		return url == null ? 0 : url.hashCode();
	}
}
