package com.obvanex.appcloud.core.appui.clazz.lyric;

// TODO issue 5
public final class LyricLine {
	public long getDuration() { return 0; }
	public String getText() { return ""; }
}
