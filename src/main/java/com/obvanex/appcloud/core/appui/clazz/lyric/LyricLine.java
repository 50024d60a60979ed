/*
 * One parsed LRC line: its start time in ms, its text, and the duration to the next line, which
 * LyricList fills in.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

/**
 * 歌词的一行: 开始时间、到下一行的时长(毫秒)与文字
 */
public final class LyricLine {

	final long time;
	long duration;
	private final String text;

	LyricLine(long time, String text) {
		this.time = time;
		this.text = text;
	}

	public long getDuration() {
		return duration;
	}

	public String getText() {
		return text;
	}
}
