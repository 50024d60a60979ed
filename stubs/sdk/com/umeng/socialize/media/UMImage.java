package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

// TODO issue 9
public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {}
}
