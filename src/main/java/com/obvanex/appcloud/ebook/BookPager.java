package com.obvanex.appcloud.ebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;

// TODO issue 8
public class BookPager {
	public int marginWidth;
	public int marginHeight;
	public BookPager(int width, int height) {}
	public void openBook(File file) {}
	public void drawPage(Canvas canvas) {}
	public void drawTurnedPage(Canvas canvas) {}
	public Bitmap getBackground() { return null; }
	public void setBackground(Bitmap bg) {}
	public int getBufBegin() { return 0; }
	public void setBufBegin(int begin) {}
	public void setBufEnd(int end) {}
	public boolean isLastPage() { return false; }
	public void nextPage() {}
	public void prePage() {}
}
