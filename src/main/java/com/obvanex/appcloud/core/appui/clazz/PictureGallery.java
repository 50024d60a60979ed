package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.widget.Gallery;

import java.util.HashMap;
import java.util.Map;

// TODO issue 7
public class PictureGallery extends Gallery {
	public PictureGallery(Context context) { super(context); }
	public Map<Object, Integer> getMapLoadPercent() { return new HashMap<Object, Integer>(); }
	public boolean isNetErrorShowing() { return false; }
	public void showNetError() {}
}
