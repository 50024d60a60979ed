package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng social SDK's UMImage (not the real SDK): the picture of a share.
 */
public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}
}
