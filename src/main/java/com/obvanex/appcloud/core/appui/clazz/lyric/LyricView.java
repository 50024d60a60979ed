/*
 * Draws a scrollable lyric list: the current line in a highlight colour at vertical offset
 * scrollY, with earlier lines stacked above and later lines below at a fixed line height, up to
 * the padding limits. updateForTime selects the current line for a playback time and returns that
 * line's duration. setLyric loads a new DownloadItem and recentres the list, and touch drags move
 * scrollY within bounds. When a drag ends off centre, a Timer thread recentres scrollY after two
 * seconds and posts a redraw.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.util.BitmapUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LyricView extends TextView {
	/**
	 * Static, so all instances share one list. Each constructor replaces it with a new LyricList
	 * bound to the newest view.
	 */
	public static LyricList lyrics;
	private static final 
	int lineHeight = BitmapUtil.dp(32);
	private float centerX;
	private int width, height, bottomLimit;
	/**
	 * scrollY is written by the reset timer thread as well as the UI thread.
	 */
	volatile float centerY, scrollY;
	public String text = "test";
	/**
	 * -1 means no line is current, and onDraw then draws no lyric text.
	 */
	public volatile int currentIndex = 0;
	private float lastTouchY = 0;
	private float scrollDelta = 0;
	private Timer scrollTimer = null;

	private Paint linePaint;
	private Paint activePaint;
	private TimerTask resetTask = null;

	public LyricView(Context context, AttributeSet att) {
		super(context, att);
		initPaints();
	}

	public LyricView(Context context) {
		super(context);
		initPaints();
	}

	public LyricView(Context context, AttributeSet att, int style) {
		super(context, att, style);
		initPaints();
	}

	private void initPaints() {
		this.setFocusable(true);
		lyrics = new LyricList(this);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setTextSize(22);
		linePaint.setColor(Color.WHITE);
		linePaint.setTypeface(Typeface.SERIF);

		activePaint = new Paint();
		activePaint.setAntiAlias(true);
		activePaint.setColor(0xFF69BFA2);
		activePaint.setTextSize(22);
		activePaint.setTypeface(Typeface.SANS_SERIF);

	}

	public final void setLyric(DownloadItem item) {
		// Recomputes currentIndex for time -1 and cancels any pending recentring before the new
		// lyric is loaded.
		updateForTime(-1);
		cancelResetTimer();
		scrollY = centerY;
		if (item != null)
			lyrics.load(item);

	}

	private long duration;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(getResources().getColor(R.color.playlist_bg));
		Rect r = new Rect();
		this.getLocalVisibleRect(r);
		// A vertical gradient spanning the visible rect, mirrored beyond its ends, shades the
		// non-current lines.
		LinearGradient gradient = new LinearGradient(
				r.right / 2,
				r.top,
				r.right / 2,
				r.bottom,
				new int[] {
						13093835,
						516410315,
						1019726795,
						-926430261,
						1355271115,
						516410315,
						1019726795
				}, null, Shader.TileMode.MIRROR

		);
		linePaint.setShader(gradient);

		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setTextSize(BitmapUtil.dp(14));
		if(currentIndex != -1){
			activePaint.setTextAlign(Paint.Align.CENTER);
			activePaint.setTextSize(BitmapUtil.dp(16));
			// 就在中间
			canvas.drawText(lyrics.lines.get(currentIndex).getText(), centerX,
					scrollY, activePaint);
	
			float y = scrollY;
			// Earlier lines are drawn upward one lineHeight at a time from scrollY, e.g. 32 dp,
			// then 64 dp above. Drawing stops at the first line that would sit above the top
			// padding.
			for (int i = currentIndex - 1; i >= 0; i--) {
				if ((y -= lineHeight) < getPaddingTop())
					break;
				canvas.drawText(lyrics.lines.get(i).getText(), centerX, y, linePaint);
			}
	
			y = scrollY;
			// Later lines are drawn downward. They stop past bottomLimit minus the bottom padding,
			// which is the height less twice the bottom padding.
			for (int i = currentIndex + 1; i < lyrics.lines.size(); i++) {
				if ((y += lineHeight) > bottomLimit - getPaddingBottom())
					break;
				canvas.drawText(lyrics.lines.get(i).getText(), centerX, y, linePaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		this.width = width;
		this.height = height;
		centerX = width * 0.5f;
		bottomLimit = height - getPaddingBottom();
		// centerY is the middle of the padded area; e.g. height 400, top padding 20 and bottom
		// padding 40 give 170 + 20 = 190.
		centerY = ((height - getPaddingBottom() - getPaddingTop()) * 0.5f)
				+ getPaddingTop();
		scrollY = centerY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float y = ev.getY();
		@SuppressWarnings("unused")
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Releasing off centre schedules a recentre after 2000 ms on a new Timer thread. run
			// executes off the UI thread, which is why it calls postInvalidate.
			if (scrollY != centerY) {

				cancelResetTimer();
				scrollTimer = new Timer();

				resetTask = new TimerTask() {
					public void run() {
						scrollY = centerY;
						postInvalidate();

					}
				};
				scrollTimer.schedule(resetTask, 2000);
			}
			scrollDelta = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollDelta = y - lastTouchY;
			lastTouchY = y;
			if (currentIndex >= 0) {
				// Dragging down is allowed while currentIndex times lineHeight plus half the
				// height exceeds scrollY measured from the top padding. Dragging up is allowed
				// while the remaining lines times lineHeight plus half the height exceed the space
				// below scrollY. An accepted move cancels any pending recentre.
				int upMaxY = currentIndex * lineHeight; // Coordinates of the
														// current thing
				int downMinY = (lyrics.lines.size() - currentIndex)
						* lineHeight; // Coordinates of thing under it. 

				if ((scrollDelta > 0 && upMaxY + height / 2 > scrollY
						- this.getPaddingTop())
						|| (scrollDelta < 0 && downMinY + height / 2 > height
								- getPaddingBottom() - scrollY)) {
					cancelResetTimer();
					scrollY += scrollDelta;
				}
				invalidate();
			}
			break;

		}
		// Every event is consumed, so the view keeps receiving MOVE and UP after a DOWN.
		return true;
	}

	public final void cancelResetTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
		if (resetTask != null) {
			resetTask.cancel();
			resetTask = null;
		}
	}

	/**
	 * Returns -1 when no line is current; otherwise returns the current line's duration, which is
	 * also kept in duration.
	 */
	public final long updateForTime(long msecs) {
		this.currentIndex = lyrics.indexAt(msecs);
		
		long result;
		if (currentIndex == -1)
			result = -1;
		else {
			LyricLine line = lyrics.lines.get(currentIndex);
			Log.i("lyric", "index:"+currentIndex+" duration:" + line.getDuration());
			result = line.getDuration();
			duration = result;
		}

		return result;
	}

}
