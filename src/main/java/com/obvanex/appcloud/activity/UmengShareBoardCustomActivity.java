/*
 * A bottom share sheet built entirely in code with four platform cells per row. The WeChat and
 * Moments cells appear only when the weixin_id extra is non-empty. A cell tap returns RESULT_OK
 * with the platform index in the choice extra. A tap outside the sheet just finishes, leaving the
 * result unset. Every close path goes through the overridden finish, which adds a slide-out
 * animation.
 */
package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.api.UmengShare_API;
import com.obvanex.appcloud.util.BitmapUtil;

/**
 * 分享面板: 从底部弹出各分享平台，返回所选平台(int extra "choice" = UmengShare_API.CHOICE_SHARE_*)；
 * 没有微信appid(extra "weixin_id")时不显示微信与朋友圈，点面板外关闭
 */
public class UmengShareBoardCustomActivity extends Activity implements View.OnClickListener {

	// 下标即UmengShare_API.CHOICE_SHARE_*
	private static final String[] PLATFORMS = { "微信", "朋友圈", "QQ空间", "新浪微博", "腾讯微博", "人人网", "更多" };
	/**
	 * With WeChat present all 7 cells give rows of 4 and 3; without it the 5 cells give rows of 4
	 * and 1.
	 */
	private static final int COLUMNS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isEmpty treats both a missing extra (null) and an empty string as no WeChat ID.
		boolean weixin = !TextUtils.isEmpty(getIntent().getStringExtra("weixin_id"));
		LinearLayout board = new LinearLayout(this);
		board.setOrientation(LinearLayout.VERTICAL);
		board.setBackgroundColor(0xff333333);
		// Being clickable, the sheet consumes taps on its own empty space, so they do not reach
		// the root listener that closes the page.
		board.setClickable(true);
		LinearLayout row = null;
		int count = 0;
		for (int choice = 0; choice < PLATFORMS.length; choice++) {
			if (!weixin && (choice == UmengShare_API.CHOICE_SHARE_WEIXIN || choice == UmengShare_API.CHOICE_SHARE_FRIENDS)) {
				continue;
			}
			// Post-increment tests the count before this cell, so a new row starts at cells 0, 4,
			// 8 and so on.
			if (count++ % COLUMNS == 0) {
				row = new LinearLayout(this);
				row.setWeightSum(COLUMNS);
				board.addView(row);
			}
			TextView item = new TextView(this);
			item.setText(PLATFORMS[choice]);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, BitmapUtil.dp(20), 0, BitmapUtil.dp(20));
			// The tag stores the platform array index, not the visible position: without WeChat
			// the first cell still carries 2.
			item.setTag(choice);
			item.setOnClickListener(this);
			// Zero width with weight 1 out of a weight sum of 4 gives each cell a quarter of the
			// row, even in a short last row.
			row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		FrameLayout root = new FrameLayout(this);
		root.addView(board, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("choice", (Integer) v.getTag());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, so the slide-out runs for cell taps, outside taps and the
		// back key alike.
		overridePendingTransition(0, R.anim.umeng_socialize_slide_out_from_bottom);
	}
}
