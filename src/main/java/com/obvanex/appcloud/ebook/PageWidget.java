package com.obvanex.appcloud.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// TODO issue 8
public class PageWidget extends View {
	public PageWidget(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setScreen(int w, int h) {}
	public void setBitmaps(Bitmap a, Bitmap b) {}
	public void startTouch(MotionEvent e) {}
	public void moveTouch(MotionEvent e) {}
	public boolean isNextTurn() { return true; }
	public boolean isTurnFinished() { return true; }
}
