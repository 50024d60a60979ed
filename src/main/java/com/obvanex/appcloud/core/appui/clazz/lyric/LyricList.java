package com.obvanex.appcloud.core.appui.clazz.lyric;

import java.util.ArrayList;
import java.util.List;

// TODO issue 5
public final class LyricList {
	public final List<LyricLine> lines = new ArrayList<LyricLine>();
	public LyricList(LyricView view) {}
	public void load(DownloadItem item) {}
	public int indexAt(long ms) { return -1; }
}
