package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// TODO issue 7
public class ZoomImageView extends ImageView {
	public ZoomImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
