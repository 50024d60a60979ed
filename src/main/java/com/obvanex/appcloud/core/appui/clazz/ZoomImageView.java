package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可放大的图片(图片浏览器中双击放大一倍，再双击还原)
 */
public class ZoomImageView extends ImageView {

	private ScaleType normalType;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 描述:以视图中心放大一倍或还原
	 */
	void toggleZoom() {
		if (getScaleType() == ScaleType.MATRIX && normalType != null) {
			setScaleType(normalType);
			normalType = null;
		} else {
			Matrix matrix = new Matrix(getImageMatrix());
			matrix.postScale(2, 2, getWidth() / 2f, getHeight() / 2f);
			normalType = getScaleType();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
	}
}
