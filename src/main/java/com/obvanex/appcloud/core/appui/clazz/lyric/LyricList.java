/*
 * Loads a song's LRC text on a worker thread, parses it into time-sorted LyricLine objects and
 * finds the line for a playback time. load resets lines to NONE, then downloads and parses off the
 * main thread. The result is posted to the main looper, where it replaces lines and redraws the
 * LyricView. NONE is checked by identity, so indexAt gives -1 until real lines arrive.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvanex.appcloud.net.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌曲的LRC歌词: 从歌曲的歌词地址加载，按播放时间找当前行
 */
public final class LyricList {

	// [分:秒.百分秒]
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	// 没有歌词时的一行空白(LyricView加载前画第0行)
	private static final List<LyricLine> NONE = Collections.singletonList(new LyricLine(0, ""));

	public List<LyricLine> lines = NONE;
	private final LyricView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// 正在加载歌词的歌曲
	private DownloadItem item;

	public LyricList(LyricView view) {
		this.view = view;
	}

	/**
	 * 描述:在工作线程中下载歌曲的歌词，完成后在界面线程换上并重画
	 */
	public void load(final DownloadItem item) {
		this.item = item;
		lines = NONE;
		final String url = item.getLyric();
		// A null or empty lyric URL leaves the blank NONE list in place.
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final List<LyricLine> loaded = parse(download(url));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 下载期间换了歌曲时不用
						if (LyricList.this.item == item && !loaded.isEmpty()) {
							lines = loaded;
							view.invalidate();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 描述:ms时刻所在的行，在第一行之前或没有歌词时为-1
	 */
	public int indexAt(long ms) {
		int index = -1;
		if (lines != NONE) {
			// Lines are sorted, so the loop stops at the first start later than ms. With starts 0,
			// 5000 and 9000, ms 6000 gives index 1.
			for (int i = 0; i < lines.size() && lines.get(i).time <= ms; i++) {
				index = i;
			}
		}
		return index;
	}

	private static String download(String url) {
		String text = NetworkUtil.request(url, null);
		if (text == null) {
			Log.w("LyricList", "lyric not loaded: " + url);
			return "";
		}
		return text;
	}

	/**
	 * 描述:解析LRC，一行可有多个时间标签，[ti:]等信息标签略过，按时间排序
	 */
	private static List<LyricLine> parse(String lrc) {
		List<LyricLine> result = new ArrayList<LyricLine>();
		for (String row : lrc.split("\r?\n")) {
			Matcher m = TIME_TAG.matcher(row);
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			// Only tags that follow one another from the start of the row count.
			// "[00:12.50][01:03]Hi" gives 12500 ms and 63000 ms, each with the text Hi. Rows with
			// [ti:...] tags, or with text before the first tag, give no lines.
			while (m.find() && m.start() == end) {
				times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
				end = m.end();
			}
			for (long time : times) {
				result.add(new LyricLine(time, row.substring(end).trim()));
			}
		}
		Collections.sort(result, new Comparator<LyricLine>() {
			@Override
			public int compare(LyricLine a, LyricLine b) {
				return Long.compare(a.time, b.time);
			}
		});
		// Each duration is the gap to the next start; the last line keeps duration 0.
		for (int i = 0; i + 1 < result.size(); i++) {
			result.get(i).duration = result.get(i + 1).time - result.get(i).time;
		}
		return result;
	}
}
