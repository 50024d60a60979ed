package com.umeng.socialize.sso;

import android.app.Activity;

// TODO issue 9
public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity) {}
}
