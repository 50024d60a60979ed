/*
 * Lays out a UTF-8 text file as screen pages and draws them. openBook reads the whole file into
 * buf. pageDown fills lines forward from bufEnd one paragraph at a time, and pageUp walks backward
 * from bufBegin to find where the previous page starts. Paragraphs end at '\n'. breakLines wraps
 * each paragraph to the measured width, and bytes() turns wrapped lines back into byte counts, so
 * positions stay byte offsets into buf. drawPage only renders the cached lines, so a page must be
 * laid out by openBook, nextPage or prePage before it is drawn.
 */
package com.obvanex.appcloud.ebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.obvanex.appcloud.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子书分页: 把UTF-8文本按屏幕宽高与页边距排成页并画出。
 * bufBegin/bufEnd 是当前页在文件中的字节位置(含bufBegin，不含bufEnd)。
 */
public class BookPager {

	private static final Charset CHARSET = Charset.forName("UTF-8");

	// 左右与上下页边距
	public int marginWidth;
	public int marginHeight;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint();
	private final int fontSize;
	private final int lineHeight;
	// 每页行数与每行可用宽度
	private final int lineCount;
	private final float visibleWidth;

	private byte[] buf = new byte[0];
	private int bufBegin = 0;
	private int bufEnd = 0;
	// 当前页各行
	private List<String> lines = new ArrayList<String>();
	private Bitmap background;

	public BookPager(int width, int height) {
		// Margins are one twenty-fourth of each dimension; a 480×800 screen gives 20 and 33
		// (integer division).
		marginWidth = width / 24;
		marginHeight = height / 24;
		fontSize = Math.max(width / 20, 12);
		lineHeight = fontSize + fontSize / 3;
		// On 480×800: (800 - 66) / 32 = 22 lines. The floor of 1 guarantees pageDown takes at
		// least one line per page, so paging always advances.
		lineCount = Math.max((height - marginHeight * 2) / lineHeight, 1);
		visibleWidth = width - marginWidth * 2;
		paint.setTextSize(fontSize);
		paint.setColor(Color.rgb(0x1c, 0x1c, 0x1c));
		// Quarter-alpha black at x=0 fades to transparent at marginWidth and is clamped past it;
		// drawTurnedPage uses it as the spine shadow.
		shadowPaint.setShader(new LinearGradient(0, 0, marginWidth, 0, 0x40000000, 0, Shader.TileMode.CLAMP));
	}

	/**
	 * 描述:打开书，从bufBegin排出当前页
	 */
	public void openBook(File file) {
		try {
			// On a read failure the book becomes empty: pageDown yields no lines and isLastPage is
			// true. bufBegin is left as it was, so setBufBegin before openBook resumes at a saved
			// offset.
			buf = FileUtil.readAll(new FileInputStream(file));
		} catch (IOException e) {
			buf = new byte[0];
		}
		// pageDown starts from bufEnd, so this makes the first page begin at bufBegin.
		bufEnd = bufBegin;
		lines = pageDown();
	}

	/**
	 * 描述:画当前页的文字
	 */
	public void drawPage(Canvas canvas) {
		// drawText takes a baseline y, so the first baseline sits one font size below the top
		// margin.
		int y = marginHeight + fontSize;
		for (String line : lines) {
			canvas.drawText(line, marginWidth, y, paint);
			y += lineHeight;
		}
	}

	/**
	 * 描述:画翻过一页后的当前页: 文字与书脊处翻过去那页的阴影
	 */
	public void drawTurnedPage(Canvas canvas) {
		drawPage(canvas);
		canvas.drawRect(0, 0, marginWidth, canvas.getHeight(), shadowPaint);
	}

	public Bitmap getBackground() {
		return background;
	}

	public void setBackground(Bitmap bg) {
		background = bg;
	}

	public int getBufBegin() {
		return bufBegin;
	}

	public void setBufBegin(int begin) {
		bufBegin = begin;
	}

	public void setBufEnd(int end) {
		bufEnd = end;
	}

	public boolean isLastPage() {
		return bufEnd >= buf.length;
	}

	/**
	 * 描述:下一页，已是最后一页时不动
	 */
	public void nextPage() {
		if (isLastPage()) {
			return;
		}
		bufBegin = bufEnd;
		lines = pageDown();
	}

	/**
	 * 描述:上一页，已是第一页时不动
	 */
	public void prePage() {
		if (bufBegin <= 0) {
			return;
		}
		// pageUp only moves bufBegin back and counts lines. The page is then laid out forward
		// again from there, so lines and bufEnd match what nextPage would produce.
		pageUp();
		bufEnd = bufBegin;
		lines = pageDown();
	}

	/**
	 * 从bufEnd起按段落排满一页，bufEnd移到页尾
	 */
	private List<String> pageDown() {
		List<String> page = new ArrayList<String>();
		while (page.size() < lineCount && bufEnd < buf.length) {
			int paraStart = bufEnd;
			int paraEnd = paraStart;
			// Post-increment leaves paraEnd just past the '\n', so the newline belongs to this
			// paragraph. The last paragraph without a newline stops at buf.length.
			while (paraEnd < buf.length && buf[paraEnd++] != '\n') {
			}
			List<String> paraLines = breakLines(text(paraStart, paraEnd));
			// Takes only as many wrapped lines as the page still has room for.
			int taken = Math.min(paraLines.size(), lineCount - page.size());
			page.addAll(paraLines.subList(0, taken));
			if (taken < paraLines.size()) {
				// 段落没排完，下页从没排的字开始
				bufEnd = paraStart + bytes(paraLines.subList(0, taken));
			} else {
				bufEnd = paraEnd;
			}
		}
		return page;
	}

	/**
	 * 从bufBegin往前按段落排满一页，bufBegin移到那页页首
	 */
	private void pageUp() {
		int count = 0;
		while (count < lineCount && bufBegin > 0) {
			int paraEnd = bufBegin;
			// Starting one byte before bufBegin keeps the newline that ends the previous paragraph
			// inside it. The scan then stops just after the preceding '\n', or at 0.
			int paraStart = paraEnd - 1;
			while (paraStart > 0 && buf[paraStart - 1] != '\n') {
				paraStart--;
			}
			List<String> paraLines = breakLines(text(paraStart, paraEnd));
			// With 22 lines per page, 20 already counted and a paragraph of 5 wrapped lines,
			// dropped is 3 and count reaches 22. bufBegin lands after the bytes of those first 3
			// lines, so the page starts mid-paragraph.
			int dropped = Math.max(paraLines.size() - (lineCount - count), 0);
			count += paraLines.size() - dropped;
			bufBegin = paraStart + bytes(paraLines.subList(0, dropped));
		}
	}

	// 段落文字，去掉行尾的换行
	private String text(int start, int end) {
		// Strips trailing '\n' and '\r' so CRLF line endings are not drawn.
		while (end > start && (buf[end - 1] == '\n' || buf[end - 1] == '\r')) {
			end--;
		}
		return new String(buf, start, end - start, CHARSET);
	}

	// 按可用宽度折行，空段落占一行
	private List<String> breakLines(String text) {
		List<String> result = new ArrayList<String>();
		do {
			// breakText gives the count of characters that fit. The minimum of 1 makes progress
			// even when a single glyph is wider than the line. For an empty paragraph n is 0, so
			// one "" line is added and the loop ends.
			int n = Math.min(Math.max(paint.breakText(text, true, visibleWidth, null), 1), text.length());
			result.add(text.substring(0, n));
			text = text.substring(n);
		} while (text.length() > 0);
		return result;
	}

	/**
	 * Sums the UTF-8 lengths of wrapped lines taken from one paragraph, giving the byte offset in
	 * buf where the rest of that paragraph begins.
	 */
	private static int bytes(List<String> lines) {
		int n = 0;
		for (String line : lines) {
			n += line.getBytes(CHARSET).length;
		}
		return n;
	}
}
