/*
 * Draws a page turn. onDraw paints nextBitmap at rest and curBitmap shifted horizontally by moveX.
 * The caller feeds touches to startTouch and moveTouch, then reads isNextTurn and isTurnFinished
 * on release to decide whether to change page. setScreen must be called first, because screenWidth
 * sets both the half-screen direction split and the quarter-screen finish threshold.
 */
package com.obvanex.appcloud.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 翻页视图: 按下右半屏向后翻、左半屏向前翻，页面随手指拖动;
 * 拖过四分之一屏宽算翻完。滑动手势同时交给阅读页(它的书末页)。
 */
public class PageWidget extends View {

	private int screenWidth;
	// 翻起的页与下面的页
	private Bitmap curBitmap;
	private Bitmap nextBitmap;
	private float downX;
	// 翻起的页随手指移动的距离
	private float moveX;
	private boolean nextTurn = true;
	private boolean turnFinished = false;
	private GestureDetector gestureDetector;

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A gesture detector exists only when the hosting context implements OnGestureListener;
		// otherwise dispatchTouchEvent skips it.
		if (context instanceof GestureDetector.OnGestureListener) {
			gestureDetector = new GestureDetector(context, (GestureDetector.OnGestureListener) context);
		}
	}

	public void setScreen(int w, int h) {
		screenWidth = w;
	}

	/**
	 * 描述:设置翻起的页与下面的页，页面放平
	 */
	public void setBitmaps(Bitmap cur, Bitmap next) {
		curBitmap = cur;
		nextBitmap = next;
		moveX = 0;
		invalidate();
	}

	public void startTouch(MotionEvent e) {
		downX = e.getX();
		moveX = 0;
		nextTurn = downX > screenWidth / 2;
		turnFinished = false;
	}

	public void moveTouch(MotionEvent e) {
		// A forward turn ignores rightward drags (moveX ≤ 0) and a backward turn ignores leftward
		// ones (moveX ≥ 0).
		float dx = e.getX() - downX;
		// 只随翻页方向移动
		moveX = nextTurn ? Math.min(dx, 0) : Math.max(dx, 0);
		// On a 480-pixel screen the drag must exceed 120 pixels.
		turnFinished = Math.abs(moveX) > screenWidth / 4;
		invalidate();
	}

	public boolean isNextTurn() {
		return nextTurn;
	}

	public boolean isTurnFinished() {
		return turnFinished;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (nextBitmap != null) {
			canvas.drawBitmap(nextBitmap, 0, 0, null);
		}
		// At moveX 0 the top page is not drawn at all and only the page below shows.
		if (curBitmap != null && moveX != 0) {
			canvas.drawBitmap(curBitmap, moveX, 0, null);
		}
	}
}
