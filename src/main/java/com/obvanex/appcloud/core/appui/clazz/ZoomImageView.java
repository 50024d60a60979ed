/*
 * ImageView subclass whose only code is the inflation constructor, which passes the context and
 * attributes to ImageView.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片浏览器中的大图(picture_gallery_item)
 */
public class ZoomImageView extends ImageView {

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
